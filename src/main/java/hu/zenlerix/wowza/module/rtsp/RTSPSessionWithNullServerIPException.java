package hu.zenlerix.wowza.module.rtsp;

/**
 * Indicates a problem with the saved RTSPSessionData object.
 * The getServerIP call returned null value.
 * Without server IP the stream cannot be closed at the database.
 */
public class RTSPSessionWithNullServerIPException extends Exception
{
	public RTSPSessionWithNullServerIPException()
	{
		super();
	}
}
