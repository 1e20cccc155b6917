/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.stream;

import com.wowza.wms.amf.AMFPacket;
import com.wowza.wms.media.model.MediaCodecInfoAudio;
import com.wowza.wms.media.model.MediaCodecInfoVideo;

/** A stream listener that is also told of metadata, raw pauses and codec info. */
public interface IMediaStreamActionNotify3 extends IMediaStreamActionNotify
{
    void onMetaData(IMediaStream stream, AMFPacket metaDataPacket);
    void onPauseRaw(IMediaStream stream, boolean isPause, double location);
    void onCodecInfoAudio(IMediaStream stream, MediaCodecInfoAudio codecInfoAudio);
    void onCodecInfoVideo(IMediaStream stream, MediaCodecInfoVideo codecInfoVideo);
}
