/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.rtp.model;

import com.wowza.wms.application.IApplicationInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An RTSP session, with the values of its request and the listeners added to it. */
public class RTPSession
{
    private final long mStartTime = System.currentTimeMillis();
    private final IApplicationInstance mAppInstance;
    private final String mSessionId;
    private final RTPStream mRTSPStream;
    private final String mServerIp;
    private final String mIp;
    private final String mUri;
    private final String mQueryStr;
    private final String mReferrer;
    private final String mUserAgent;
    private final List<IRTSPActionNotify> mActionListeners = new CopyOnWriteArrayList<IRTSPActionNotify>();

    public RTPSession(IApplicationInstance appInstance, String sessionId, RTPStream rtspStream, String serverIp, String ip, String uri, String queryStr, String referrer, String userAgent)
    {
        mAppInstance = appInstance;
        mSessionId = sessionId;
        mRTSPStream = rtspStream;
        mServerIp = serverIp;
        mIp = ip;
        mUri = uri;
        mQueryStr = queryStr;
        mReferrer = referrer;
        mUserAgent = userAgent;
    }

    public IApplicationInstance getAppInstance()
    {
        return mAppInstance;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public RTPStream getRTSPStream()
    {
        return mRTSPStream;
    }

    public String getServerIp()
    {
        return mServerIp;
    }

    public String getIp()
    {
        return mIp;
    }

    public String getUri()
    {
        return mUri;
    }

    public String getQueryStr()
    {
        return mQueryStr;
    }

    public String getReferrer()
    {
        return mReferrer;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    /** Seconds since the session was created. */
    public double getTimeRunningSeconds()
    {
        return (System.currentTimeMillis() - mStartTime) / 1000.0;
    }

    public void addActionListener(IRTSPActionNotify listener)
    {
        mActionListeners.add(listener);
    }

    public void removeActionListener(IRTSPActionNotify listener)
    {
        mActionListeners.remove(listener);
    }

    public List<IRTSPActionNotify> getActionListeners()
    {
        return mActionListeners;
    }
}
