/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.stream;

/** An application's listener for the streams created and destroyed in it. */
public interface IMediaStreamNotify
{
    void onMediaStreamCreate(IMediaStream stream);
    void onMediaStreamDestroy(IMediaStream stream);
}
