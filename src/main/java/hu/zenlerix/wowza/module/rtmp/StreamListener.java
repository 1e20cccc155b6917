package hu.zenlerix.wowza.module.rtmp;

import com.wowza.wms.amf.AMFPacket;
import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.IClient;
import com.wowza.wms.media.model.MediaCodecInfoAudio;
import com.wowza.wms.media.model.MediaCodecInfoVideo;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify3;

import hu.zenlerix.wowza.module.DBRecord;
import hu.zenlerix.wowza.module.DBRecordWriterWorkerThread;
import hu.zenlerix.wowza.module.NoParametersException;
import hu.zenlerix.wowza.module.URLParameterParser;
import hu.zenlerix.wowza.module.WowzaStats;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * This class is the implementation of the IMediaStreamActionNotify3 interface
 */
public class StreamListener implements IMediaStreamActionNotify3
{
	private static final Logger logger = Logger.getLogger(StreamListener.class);
	
	/**
	 * ID for the DB record
	 */
	private final long mID;
	/**
	 * Indicates if this is a listener for a live session
	 */
	private final boolean mIsLive;
	
	/**
	 * Indicates if start record was submitted (e.g. in case of unpublish-publish)
	 */
	private boolean mIsStartRecordWritten = false;

	/**
	 * The start time of the session
	 */
	private final long mSessionStartTime;

	/**
	 * ID of the Wowza client instance related to the session
	 */
	private String mWowzaClientID;
	
	/**
	 * IP of the Wowza server instance related to the session
	 */
	private String mServerIP;
	
	/**
	 * URL of the database and name of the table in the database that will contain the record
	 */
	private final String mMysqlURL;
	private final String mMysqlTable;

	/**
	 * Constructor
	 */
	public StreamListener(String mysqlURL, String pMysqlTable, long pID, long pStartTime, boolean pIsLive)
	{
		mMysqlTable = pMysqlTable;
		mMysqlURL = mysqlURL;
		mID = pID;
		mSessionStartTime = pStartTime;
		mIsLive = pIsLive;
		logger.info("New StreamListener instance created." );

	} // end constructor

	/**
	 * @return the unique ID of the Wowza client related to the session
	 */
	public String getWowzaClientID()
	{
		return mWowzaClientID;
	}

	/**
	 * @return the server IP of the Wowza server instance that has been used to record the session
	 */
	public String getServerIP()
	{
		return mServerIP;
	}

	/**
	 * @return the name of the table in the MySQL database that contains the record related to this session
	 */
	public String getTableName()
	{
		return mMysqlTable;
	}

	/**
	 * Handles onPlay and onPublish events with the passed in parameters.
	 * @param stream The MediaStream calling play or publish
	 * @param wowzaStreamName The name of the stream
	 * @param encode True if this is an encoded stream; false, otherwise
	 */	
	private void handlePlayOrPublish(IMediaStream stream, String wowzaStreamName, boolean encode)
	{
		// A second play or publish on the same listener writes no new start record until onStop
		// (or a live pause) clears this flag, so each session gets one INSERT.
		if(mIsStartRecordWritten) //a start record was already written for this session
		{
			return;
		}
		
		String clientPlayer = null;
		long now = System.currentTimeMillis();
		String userId = null;
		String vsqsessionid = null;
		String wowzaAppId = null;
		String vsqdomain = null;
		String vsqrecordingfeedid = null;
		String sessionType = mIsLive ? "live" : "vod";
		String clientIP = null;
		String streamingType = "rtmp";
		String url = null;
		String referrer = null;
		int clientID = -1;
		String serverIP = null;
		DBRecord record = null;
		IApplicationInstance appInstance = null;

		//try to get the app name; on failure it stays unknown
		try
		{
			try
			{
				// If the client lookup throws, the RTP stream's application instance is used
				// instead; a second failure is swallowed by the outer catch.
				appInstance = stream.getClient().getAppInstance();
			}
			catch (Exception ex)
			{
				//fall back to the application instance of the RTP stream
				appInstance = stream.getRTPStream().getAppInstance();
			}

			if(null != appInstance)
			{
				wowzaAppId = appInstance.getApplication().getName();
			}
		}
		catch (Exception e)
		{
		}

		// Without a client every client-derived field stays null and clientID stays -1, so the
		// record is stored with the client ID "-1".
		IClient client = stream.getClient();

		if(null != client)
		{
			clientPlayer = "Flash/" + client.getFlashVer();

			clientIP = client.getIp();

			clientID = client.getClientId();

			url = client.getUri() + stream.getContextStr().substring(stream.getContextStr().lastIndexOf("/"));

			try
			{
				URI uri = new URI(client.getUri());
				serverIP = uri.getHost();
			}
			catch (URISyntaxException use)
			{
				// The fallback cuts the text between "://" and the next "/", then drops everything
				// from the first ":", when there is a port. This assumes a path slash is present;
				// otherwise substring throws.
				serverIP = url.substring(url.indexOf("://") + 3, url.indexOf("/", url.indexOf("://") + 3));
				if (serverIP.indexOf(":") >= 0) serverIP = serverIP.substring(0, serverIP.indexOf(":"));
			}

			referrer = client.getPageUrl();

			// All four values are read from the same query string. Parameters that are absent are
			// left to the parser to report.
			userId = URLParameterParser.userIDParser(client.getQueryStr());

			vsqsessionid = URLParameterParser.vsqsessionIDParser(client.getQueryStr());
			vsqdomain = URLParameterParser.vsqdomainParser(client.getQueryStr());
			vsqrecordingfeedid = URLParameterParser.vsqrecordingfeedIDParser(client.getQueryStr());
		}

		//create a db record
		record = new RTMPDBRecord(mMysqlTable, vsqsessionid, vsqdomain, vsqrecordingfeedid,
				Integer.toString(clientID), now, userId, wowzaAppId, sessionType, 
				URLParameterParser.getLocalStreamName(wowzaStreamName), 
				URLParameterParser.getRemoteStreamName(wowzaStreamName),   
				streamingType, serverIP, clientIP, url, referrer, clientPlayer, encode);

		//submit the db record
		WowzaStats.smDBWriter.scheduleJob(new DBRecordWriterWorkerThread(mMysqlURL), record);
		// These are set only after the job has been scheduled. If anything above throws, the flag
		// stays false and the next play or publish tries again.
		mIsStartRecordWritten = true;
		// Stored as text so the getter matches the value written into the record.
		mWowzaClientID = Integer.toString(clientID);
		mServerIP = serverIP;
	}

	/**
	 * Called when a IMediaStream starts to play.
	 * @param stream The MediaStream calling play
	 * @param streamName The name of the stream
	 * @param playStart The start time for play
	 * @param playLen The length of time for play
	 * @param playReset The reset value for play
	 */
	public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset)
	{
		logger.debug( "onPlay: cid = " + stream.getClientId());
		// Play is recorded with encode set to false; publish passes true.
		handlePlayOrPublish(stream, streamName, false);
	}

	/**
	 * Called when the meta data for the IMediaStream is obtained.
	 * @param stream The MediaStream which meta data is coming from
	 * @param metaDataPacket The meta data packet
	 */
	public void onMetaData(IMediaStream stream, AMFPacket metaDataPacket)
	{
		logger.debug( "onMetaData By: cid = " + stream.getClientId());
	}

	/**
	 * Called when the IMediaStream is pause accoring to a raw event.
	 * @param stream The MediaStream that is paused
	 * @param isPause True if the stream is paused; false, otherwise
	 * @param location The location
	 */
	public void onPauseRaw(IMediaStream stream, boolean isPause, double location)
	{
		logger.debug( "onPauseRaw By: cid = " + stream.getClientId() + " | location: " + location
				+ " | isPause: " + isPause);
	}

	/**
	 * Called when a IMediaStream seeks.
	 * @param stream The MediaStream calling seek
	 * @param location The seek time
	 */
	public void onSeek(IMediaStream stream, double location)
	{
		logger.debug( "onSeek By: cid = " + stream.getClientId() + " | location: " + location);
	}

	/**
	 * Called when a IMediaStream stops.
	 * @param stream The MediaStream calling stop
	 */
	public void onStop(IMediaStream stream)
	{
		logger.debug( "onStop By: cid = " + stream.getClientId());
		
		// The flag is cleared first, so a later play or publish writes a fresh start record even
		// if closing this session fails below.
		try
		{
			mIsStartRecordWritten = false;
			// The closing record is built without removing this listener, so the same listener can
			// handle a later republish on this stream.
			DBRecord record = RTMPStats.onStreamDestroyWithoutRemove(stream);
			WowzaStats.smDBWriter.scheduleJob(new DBRecordWriterWorkerThread(mMysqlURL), record);
		}catch(NoRTMPNotifierSavedException e)
		{
			logger.error("onStop called on an RTMP session close but no saved stream listener instance is found. Cannot close session. Ignoring.");
		}catch(NoParametersException e)
		{
			logger.error("onStop called on an RTMP session with empty stream. Cannot close session. Ignoring.");
		}
	}

	/**
	 * Called when a IMediaStream stops publishing.
	 * @param stream The MediaStream that stopped publishing
	 * @param streamName The name of the stream
	 * @param isRecord True if it's a record stream; false, otherwise
	 * @param isAppend True if the append flag is set; false, otherwise
	 */
	public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
	{
		logger.debug( "onUnPublish: cid = " + stream.getClientId() + " | isRecord: " + isRecord
				+ " | isAppend: " + isAppend);
	}

	/**
	 * Called when a IMediaStream begins publishing.
	 * @param stream The MediaStream being published
	 * @param streamName The name of the stream
	 * @param isRecord True is a recorded stream; false, otherwise
	 * @param isAppend True is the append flag is set; false, otherwise
	 */
	public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
	{
		// The log text reads "onPlay", but this is the publish path.
		logger.debug("onPlay: cid = " + stream.getClientId());
		handlePlayOrPublish(stream, streamName, true);
	}

	/**
	 * Called when a IMediaStream pauses.
	 * @param stream The MediaStream
	 * @param isPause True if paused; false, otherwise
	 * @param location The pause time
	 */
	public void onPause(IMediaStream stream, boolean isPause, double location)
	{
		logger.debug("onPause: cid = " + stream.getClientId());
		// Pausing a live stream ends its session record and resuming it (isPause false) starts a
		// new one, as a new play; only a player pauses. A VOD pause is only logged.
		if(mIsLive) //pause on a live stream closes the RTMP session
		{
			if(isPause) onStop(stream);
			else handlePlayOrPublish(stream, stream.getName(), false);
		}
	}

	/**
	 * Called when the IMediaStream receives a CodecInfoAudio object.
	 * @param stream The MediaStream that receives the audio object
	 * @param codecInfoAudio The codec info audio object
	 */
	public void onCodecInfoAudio(IMediaStream stream, MediaCodecInfoAudio codecInfoAudio)
	{
		logger.debug( "onCodecInfoAudio: cid = " + stream.getClientId());
	}

	/**
	 * Called when the IMediaStream receives a CodecInfoVideo object.
	 * @param stream The MediaStream that receives the video object
	 * @param codecInfoVideo The codec info video object
	 */
	public void onCodecInfoVideo(IMediaStream stream, MediaCodecInfoVideo codecInfoVideo)
	{
		logger.debug( "onCodecInfoVideo: cid = " + stream.getClientId());
	}

} // end StreamListener
