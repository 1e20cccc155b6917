/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.IClient;
import com.wowza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.vhost.IVHost;

import java.util.Map;

/** An HTTP session of the cupertino protocol (1). */
public class HTTPStreamerSessionCupertino extends IHTTPStreamerSession
{
    public HTTPStreamerSessionCupertino(IVHost vhost, IApplicationInstance appInstance, String sessionId, IMediaStream stream, IClient client,
            int sessionType, String serverIp, int serverPort, String ipAddress, String uri, String queryStr, Map<String, String> httpHeaderMap)
    {
        super(vhost, appInstance, sessionId, stream, client, sessionType, 1, serverIp, serverPort, ipAddress, uri, queryStr, httpHeaderMap);
    }
}
