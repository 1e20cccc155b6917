/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.httpstreamer.model;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.ConnectionHolder;
import com.wowza.wms.client.IClient;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.vhost.IVHost;

import java.util.Map;

/**
 * An HTTP streaming session of one stream, with the values of its first request. Session types:
 * 1 live, 2 vod, 3 livedvr; protocols: 0 smooth, 1 cupertino, 2 sanjose, 3 webm, 4 mpegdash,
 * 5 dvrchunks.
 */
public class IHTTPStreamerSession
{
    private final IVHost mVHost;
    private final IApplicationInstance mAppInstance;
    private final String mSessionId;
    private final IMediaStream mStream;
    private final ConnectionHolder mConnectionHolder;
    private final int mSessionType;
    private final int mSessionProtocol;
    private final String mServerIp;
    private final int mServerPort;
    private final String mIpAddress;
    private final String mUri;
    private final String mQueryStr;
    private final Map<String, String> mHTTPHeaderMap;

    /**
     * The server's IHTTPStreamerSession is an interface that the server implements, so no module
     * builds one. Here the caller fixes every value at construction, and none of them can change
     * afterwards.
     */
    public IHTTPStreamerSession(IVHost vhost, IApplicationInstance appInstance, String sessionId, IMediaStream stream, IClient client,
            int sessionType, int sessionProtocol, String serverIp, int serverPort, String ipAddress, String uri, String queryStr, Map<String, String> httpHeaderMap)
    {
        mVHost = vhost;
        mAppInstance = appInstance;
        mSessionId = sessionId;
        mStream = stream;
        mConnectionHolder = new ConnectionHolder(client);
        mSessionType = sessionType;
        mSessionProtocol = sessionProtocol;
        mServerIp = serverIp;
        mServerPort = serverPort;
        mIpAddress = ipAddress;
        mUri = uri;
        mQueryStr = queryStr;
        mHTTPHeaderMap = httpHeaderMap;
    }

    public IVHost getVHost()
    {
        return mVHost;
    }

    public IApplicationInstance getAppInstance()
    {
        return mAppInstance;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public IMediaStream getStream()
    {
        return mStream;
    }

    public String getStreamName()
    {
        return mStream.getName();
    }

    public ConnectionHolder getConnectionHolder()
    {
        return mConnectionHolder;
    }

    public int getSessionType()
    {
        return mSessionType;
    }

    public int getSessionProtocol()
    {
        return mSessionProtocol;
    }

    public String getServerIp()
    {
        return mServerIp;
    }

    public int getServerPort()
    {
        return mServerPort;
    }

    public String getIpAddress()
    {
        return mIpAddress;
    }

    public String getUri()
    {
        return mUri;
    }

    public String getQueryStr()
    {
        return mQueryStr;
    }

    public Map<String, String> getHTTPHeaderMap()
    {
        return mHTTPHeaderMap;
    }

    public String getUserAgent()
    {
        return mHTTPHeaderMap.get("user-agent");
    }

    public String getReferrer()
    {
        return mHTTPHeaderMap.get("referer");
    }

    /** The stand-in sends no media, so the position stays at the start. */
    public long getStreamPosition()
    {
        return 0;
    }
}
