package hu.zenlerix.wowza.module.rtsp;

/**
 * Exception signaling that the rtsp notifier action and related properties could not be found in the RTPSession object
 */
public class NoRTSPNotifierSavedException extends Exception
{
	/**
	 * Thrown when the RTSP session's saved listener data is missing, so the session record cannot
	 * be closed.
	 */
	public NoRTSPNotifierSavedException()
	{
		super();
	}
	
	public NoRTSPNotifierSavedException(String txt)
	{
		super(txt);
	}

}
