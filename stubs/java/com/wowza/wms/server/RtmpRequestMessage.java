/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.server;

/** A request as the server received it. */
public class RtmpRequestMessage
{
    private final int mType;
    private final String mFcsCommand;
    private final int mClientId;

    public RtmpRequestMessage(int type, String fcsCommand, int clientId)
    {
        mType = type;
        mFcsCommand = fcsCommand;
        mClientId = clientId;
    }

    public int getType()
    {
        return mType;
    }

    public String getFcsCommand()
    {
        return mFcsCommand;
    }

    public int getClientId()
    {
        return mClientId;
    }
}
