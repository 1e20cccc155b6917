/*
 * Writes the database rows that mark when an RTSP session starts playing and when a live session
 * pauses. onPlay builds an insert record from the session's stream, application and query-string
 * parameters and schedules it on the shared WowzaStats.smDBWriter. onPause on a live stream asks
 * RTSPStats for an update record that closes the open row. A flag shared by the two methods allows
 * only one insert per play/pause cycle. One instance is attached to each session and kept in its
 * RTSPSessionData; the other RTSP actions are ignored.
 */
package hu.zenlerix.wowza.module.rtsp;

import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtsp.RTSPRequestMessage;
import com.wowza.wms.rtsp.RTSPResponseMessages;

import hu.zenlerix.wowza.module.DBRecord;
import hu.zenlerix.wowza.module.DBRecordWriterWorkerThread;
import hu.zenlerix.wowza.module.NoParametersException;
import hu.zenlerix.wowza.module.URLParameterParser;
import hu.zenlerix.wowza.module.WowzaStats;

import org.apache.log4j.Logger;

class RTPSessionListenter implements IRTSPActionNotify
{
	private final Logger logger = Logger.getLogger(RTPSessionListenter.class);
	private final String mMysqlURL;
	private final String mMysqlTable;
	/**
	 * Set after onPlay schedules its insert and cleared by a live onPause. While it is true,
	 * repeated PLAY requests return early, so each cycle produces one start row.
	 */
	private boolean mIsStartRecordWritten = false;
	
	public RTPSessionListenter(String mysqlURL, String pMysqlTable)
	{
		mMysqlURL = mysqlURL;
		mMysqlTable = pMysqlTable;
	}
	
	@Override
	public void onTeardown(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}
	
	@Override
	public void onSetup(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onRedirect(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onPlay(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
		try
		{
			if(mIsStartRecordWritten)
			{
				return;
			}
			
			// Takes the seconds the session has already run from the current time, which gives the
			// session's start. For example, 2.5 s running gives now - 2500 ms.
			long start_time = System.currentTimeMillis() - ((long)(1000 * rtpSession.getTimeRunningSeconds()));
			// This one stream name is later split by URLParameterParser into the local and remote
			// stream-name columns.
			String wowzaStreamName = rtpSession.getRTSPStream().getStreamName();
			String sessionType = rtpSession.getRTSPStream().isLive() ? "live" : "vod";
			
			// by default, appName is the application name of the RTSP stream
		    String appName = rtpSession.getRTSPStream().getAppInstance().getApplication().getName();
		    // The session's own application name replaces the stream's only when both the app
		    // instance and its application are non-null.
		    if (rtpSession.getAppInstance() != null && rtpSession.getAppInstance().getApplication() != null)
			{
		        appName = rtpSession.getAppInstance().getApplication().getName();
			}
			
			// All four values come from the same session query string, one parser per parameter.
			String userID = URLParameterParser.userIDParser(rtpSession.getQueryStr());
			String vsqsessionid = URLParameterParser.vsqsessionIDParser(rtpSession.getQueryStr());
			String vsqdomain = URLParameterParser.vsqdomainParser(rtpSession.getQueryStr());
			String vsqrecordingfeedid = URLParameterParser.vsqrecordingfeedIDParser(rtpSession.getQueryStr());

			String streamingType = "rtsp";

			//create db record
			DBRecord record = new RTSPDBRecord(mMysqlTable, vsqsessionid, vsqdomain, vsqrecordingfeedid,
					rtpSession.getSessionId(),
					start_time,
					userID,
					appName,
					sessionType,
					URLParameterParser.getLocalStreamName(wowzaStreamName),
					URLParameterParser.getRemoteStreamName(wowzaStreamName),
					streamingType, 
					rtpSession.getServerIp(),
					rtpSession.getIp(),
					rtpSession.getUri(),
					rtpSession.getReferrer(),
					rtpSession.getUserAgent());

			//submit to worker thread to persist the record
			WowzaStats.smDBWriter.scheduleJob(new DBRecordWriterWorkerThread(mMysqlURL), record);
			
			// The flag is set only after scheduleJob returns. If any earlier step throws, it stays
			// false and the next PLAY tries the insert again.
			mIsStartRecordWritten = true;
		}
		catch (Exception e)
		{
			// Every exception is caught here, so a failed insert is only logged and never reaches
			// the caller of onPlay.
			logger.error(new StringBuilder("Unhandled exception").append(e.toString()).toString(), e);
		}
	}

	@Override
	public void onPause(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
		// pause on a live session closes the session record
		logger.debug( "onPause called on an RTSP session.");
		
		// A pause on a VOD session does nothing here.
		if(rtspSession.getRTSPStream().isLive())
		{
			try
			{
				// The flag is cleared before the destroy call. Even when that call throws, the
				// next PLAY writes a new start row.
				mIsStartRecordWritten = false;
				// The WithoutRemove variant keeps the stored session data and this listener
				// attached, so a later PLAY on the same session still reaches onPlay.
				DBRecord record = RTSPStats.onRTPSessionDestroyWithoutRemove(rtspSession, mMysqlTable);
				WowzaStats.smDBWriter.scheduleJob(new DBRecordWriterWorkerThread(mMysqlURL), record);
			}
			catch (NoRTSPNotifierSavedException e)
			{
				logger.warn( "onPause called on an RTSP session close for live session but no saved stream listener instance is found. Cannot close session. Ignoring.");
			}
			catch (NoParametersException e)
			{
				logger.warn("onPause called on an RTSP live session with empty stream. Cannot close session. Ignoring.");
			}
			catch (RTSPSessionWithNullServerIPException e)
			{
				logger.warn("onPause called on an RTSP live session with null serverIP. Cannot close session. Ignoring.");
			}
		}
		
	}

	@Override
	public void onAnnounce(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onDescribe(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onGetParameter(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onOptions(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onRecord(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

	@Override
	public void onSetParameter(RTPSession rtspSession, RTSPRequestMessage req, RTSPResponseMessages resp)
	{
	}

}
