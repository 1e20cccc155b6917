/*
 * Pairs the listener attached to one RTSP session with the server IP read at creation; RTSPStats
 * stores it in application properties, keyed by session ID.
 */
package hu.zenlerix.wowza.module.rtsp;

public class RTSPSessionData
{
	private final RTPSessionListenter mRtspSessionListener;
	private final String mServerIP;
	
	public RTSPSessionData(RTPSessionListenter rtpSessionListenter, String serverIp)
	{
		mRtspSessionListener = rtpSessionListenter;
		mServerIP = serverIp;
	}
	
	public RTPSessionListenter getRtspSessionListener()
	{
		return mRtspSessionListener;
	}

	public String getServerIP()
	{
		return mServerIP;
	}

}
