/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.rtp.model;

import com.wowza.wms.rtsp.RTSPRequestMessage;
import com.wowza.wms.rtsp.RTSPResponseMessages;

/** The server calls these on each listener of an RTSP session as the requests arrive. */
public interface IRTSPActionNotify
{
    void onAnnounce(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onDescribe(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onGetParameter(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onOptions(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onPause(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onPlay(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onRecord(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onRedirect(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onSetParameter(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onSetup(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
    void onTeardown(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp);
}
