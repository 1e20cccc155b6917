/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.mediacaster;

import com.wowza.wms.stream.IMediaStream;

/** A media caster: pulls a source into the server and publishes it as a stream. */
public class IMediaCaster
{
    private final IMediaStream mStream;

    public IMediaCaster(IMediaStream stream)
    {
        mStream = stream;
    }

    public IMediaStream getStream()
    {
        return mStream;
    }
}
