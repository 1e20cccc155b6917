/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.stream;

import com.wowza.util.IOPerformanceCounter;
import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.application.WMSProperties;
import com.wowza.wms.client.IClient;
import com.wowza.wms.rtp.model.RTPStream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** A stream in an application instance: played or published by a client, or fed over RTP. */
public class IMediaStream
{
    private static final AtomicInteger smNextSrc = new AtomicInteger(1);

    private final IApplicationInstance mAppInstance;
    private final IClient mClient;
    private final RTPStream mRTPStream;
    private final String mName;
    private final String mQueryStr;
    private final int mSrc = smNextSrc.getAndIncrement();
    private final WMSProperties mProperties = new WMSProperties();
    private final IOPerformanceCounter mMediaIOPerformance = new IOPerformanceCounter();
    private final List<IMediaStreamActionNotify> mClientListeners = new CopyOnWriteArrayList<IMediaStreamActionNotify>();

    /**
     * IMediaStream is an interface in the server, and there the server creates each stream. Here
     * the caller builds the stream and chooses its client, RTP stream, name and query; either of
     * the first two may be null.
     */
    public IMediaStream(IApplicationInstance appInstance, IClient client, RTPStream rtpStream, String name, String queryStr)
    {
        mAppInstance = appInstance;
        mClient = client;
        mRTPStream = rtpStream;
        mName = name;
        mQueryStr = queryStr;
    }

    public IClient getClient()
    {
        return mClient;
    }

    /** A stream without a client gets -1. */
    public int getClientId()
    {
        return mClient == null ? -1 : mClient.getClientId();
    }

    public RTPStream getRTPStream()
    {
        return mRTPStream;
    }

    public WMSProperties getProperties()
    {
        return mProperties;
    }

    public void addClientListener(IMediaStreamActionNotify listener)
    {
        mClientListeners.add(listener);
    }

    public void removeClientListener(IMediaStreamActionNotify listener)
    {
        mClientListeners.remove(listener);
    }

    public List<IMediaStreamActionNotify> getClientListeners()
    {
        return mClientListeners;
    }

    public String getName()
    {
        return mName;
    }

    /** application/instance/stream */
    public String getContextStr()
    {
        return mAppInstance.getApplication().getName() + "/" + mAppInstance.getName() + "/" + mName;
    }

    public String getQueryStr()
    {
        return mQueryStr;
    }

    public String getStreamType()
    {
        return mClient == null ? "rtp" : mClient.getStreamType();
    }

    public int getSrc()
    {
        return mSrc;
    }

    public IOPerformanceCounter getMediaIOPerformance()
    {
        return mMediaIOPerformance;
    }
}
