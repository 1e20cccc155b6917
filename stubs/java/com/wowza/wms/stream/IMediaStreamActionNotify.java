/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.stream;

/** The server calls these on each client listener of a stream. */
public interface IMediaStreamActionNotify
{
    void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset);
    void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);
    void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);
    void onPause(IMediaStream stream, boolean isPause, double location);
    void onSeek(IMediaStream stream, double location);
    void onStop(IMediaStream stream);
}
