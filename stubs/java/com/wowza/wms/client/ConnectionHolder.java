/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.client;

/** Holds the client behind an HTTP session, if it has one. */
public class ConnectionHolder
{
    private final IClient mClient;

    public ConnectionHolder(IClient client)
    {
        mClient = client;
    }

    public IClient getClient()
    {
        return mClient;
    }
}
