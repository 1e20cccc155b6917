/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.client;

import com.wowza.wms.application.IApplication;
import com.wowza.wms.application.IApplicationInstance;

/** A connected client, with the values it connected with. */
public class IClient
{
    private final int mClientId;
    private final IApplicationInstance mAppInstance;
    private final String mUri;
    private final String mIp;
    private final String mQueryStr;
    private final String mFlashVer;
    private final String mPageUrl;
    private final String mReferrer;

    /**
     * In the server IClient is an interface; here it is a class filled once from these arguments.
     */
    public IClient(int clientId, IApplicationInstance appInstance, String uri, String ip, String queryStr, String flashVer, String pageUrl, String referrer)
    {
        mClientId = clientId;
        mAppInstance = appInstance;
        mUri = uri;
        mIp = ip;
        mQueryStr = queryStr;
        mFlashVer = flashVer;
        mPageUrl = pageUrl;
        mReferrer = referrer;
    }

    public int getClientId()
    {
        return mClientId;
    }

    public IApplicationInstance getAppInstance()
    {
        return mAppInstance;
    }

    public IApplication getApplication()
    {
        return mAppInstance.getApplication();
    }

    public String getUri()
    {
        return mUri;
    }

    public String getIp()
    {
        return mIp;
    }

    public String getQueryStr()
    {
        return mQueryStr;
    }

    public String getFlashVer()
    {
        return mFlashVer;
    }

    public String getPageUrl()
    {
        return mPageUrl;
    }

    public String getReferrer()
    {
        return mReferrer;
    }

    /** The stand-in has one protocol code, 0, for every client. */
    public int getProtocol()
    {
        return 0;
    }

    public boolean isSecure()
    {
        return mUri.startsWith("rtmps") || mUri.startsWith("https");
    }

    /** Only an edge server re-streams from an origin; the stand-in is none. */
    public String getRepeaterOriginUrl()
    {
        return null;
    }

    public String getStreamType()
    {
        return "default";
    }
}
