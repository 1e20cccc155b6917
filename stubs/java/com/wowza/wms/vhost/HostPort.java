/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.vhost;

/** The address and port that a request came in on. */
public class HostPort
{
    private final String mHost;
    private final int mPort;

    public HostPort(String host, int port)
    {
        mHost = host;
        mPort = port;
    }

    @Override
    public String toString()
    {
        return mHost + ":" + mPort;
    }
}
