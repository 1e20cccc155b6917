/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.vhost;

import com.wowza.wms.server.RtmpRequestMessage;

/** Asked by the virtual host whether an HTTP streaming request may be served. */
public interface IVHostHTTPStreamerRequestValidator
{
    boolean validateHTTPStreamerRequest(RtmpRequestMessage request, HostPort hostPort, String path);
}
