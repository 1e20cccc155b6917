/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.mediacaster;

import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamPlay;

/** An application's listener for its media casters (re-streamed sources). */
public interface IMediaCasterNotify2
{
    void onMediaCasterCreate(IMediaCaster caster);
    void onMediaCasterDestroy(IMediaCaster caster);
    void onRegisterPlayer(IMediaCaster caster, IMediaStreamPlay play);
    void onUnRegisterPlayer(IMediaCaster caster, IMediaStreamPlay play);
    void onSetSourceStream(IMediaCaster caster, IMediaStream stream);
    void onConnectStart(IMediaCaster caster);
    void onConnectSuccess(IMediaCaster caster);
    void onConnectFailure(IMediaCaster caster);
    void onStreamStart(IMediaCaster caster);
    void onStreamStop(IMediaCaster caster);
}
