/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.rtp.model;

import com.wowza.wms.application.IApplicationInstance;

/**
 * The stream behind an RTSP session. The stand-in runs on one host, so every address it reports
 * is that host.
 */
public class RTPStream
{
    private final IApplicationInstance mAppInstance;
    private final String mStreamName;
    private final boolean mLive;
    private final String mHost;

    public RTPStream(IApplicationInstance appInstance, String streamName, boolean live, String host)
    {
        mAppInstance = appInstance;
        mStreamName = streamName;
        mLive = live;
        mHost = host;
    }

    public IApplicationInstance getAppInstance()
    {
        return mAppInstance;
    }

    public String getStreamName()
    {
        return mStreamName;
    }

    public boolean isLive()
    {
        return mLive;
    }

    public String getHost()
    {
        return mHost;
    }

    public String getOutHost()
    {
        return mHost;
    }

    public String getRTSPBindIpAddress()
    {
        return mHost;
    }

    public String getRTSPConnectionIpAddress()
    {
        return mHost;
    }

    public String getRTSPOriginIpAddress()
    {
        return mHost;
    }

    /** The stand-in carries RTP over the RTSP connection (interleaved), mode 1. */
    public int getTransportMode()
    {
        return 1;
    }

    public String getMediaCasterType()
    {
        return "rtp";
    }

    public String getRTSPSessionName()
    {
        return mStreamName;
    }
}
