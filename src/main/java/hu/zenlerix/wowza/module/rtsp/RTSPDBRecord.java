/*
 * Holds one database operation for an RTSP session. It is either the insert written when play
 * starts or the update that sets the end time on a still-open row. The long constructor sets type
 * INSERT and every descriptive field; the short one sets type UPDATE and only the table, end time,
 * session ID and server IP. getSQL prepares the matching parameterised statement on a given
 * connection. getSQLStatement renders the same operation as text with the values written inline.
 * All other fields are inherited from DBRecord.
 */
package hu.zenlerix.wowza.module.rtsp;

import hu.zenlerix.wowza.module.DBRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Class that models a db record related to an RTSP session
 */
public class RTSPDBRecord extends DBRecord
{
	/**
	 * In an insert this is a stored column value. In an update, together with the server IP, it
	 * selects the row to close.
	 */
	private final String mRTSPSessionId;
	
	public RTSPDBRecord(String pMysqlTableName,
			String pVsqSessionId, String pVsqDomain, String pVsqRecordingFeedId,
			String sessionId,
			long startTime, String userId, String wowzaAppId, String sessionType, 
				String wowzaLocalStreamName, String wowzaRemoteStreamName,
				String streamingType,  String serverIP, String clientIP, String url, String referrer, String clientPlayer)
	{
		mTableName = pMysqlTableName;
		mVsqSessionId = pVsqSessionId; 
		mVsqDomain = pVsqDomain; 
		mVsqRecordingFeedId = pVsqRecordingFeedId;
		mDbOperType = Type.INSERT;
		mStartTime = startTime;
		mUserID = userId;
		mWowzaAppID = wowzaAppId;
		mSessionType = sessionType;
		mWowzaLocalStreamName = wowzaLocalStreamName;
		mWowzaRemoteStreamName = wowzaRemoteStreamName;
		mStreamingType = streamingType;
		mClientIP = clientIP;
		mURL = url;
		mReferrer = referrer;
		mRTSPSessionId = sessionId;
		mServerIP = serverIP;
		mClientPlayer = clientPlayer;
	}

	/**
	 * Fields not set here keep whatever DBRecord gives them; only the ones bound by the update
	 * statement are needed.
	 */
	public RTSPDBRecord(String pMysqlTableName, long endTime, String rtspSessionId, String serverIP)
	{
		mTableName = pMysqlTableName;
		mDbOperType = Type.UPDATE;
		mEndTime = endTime;
		mRTSPSessionId = rtspSessionId;
		mServerIP = serverIP;
	}
	
	private String getInsertStatement()
	{
		// The column order must match the parameter indexes in getSQL: 16 columns, 16
		// placeholders, with the RTSP session ID at index 6.
		return new StringBuilder("INSERT INTO ")
				.append(mTableName).append(" (")
				.append(COL_VSQ_SESSION_ID).append(", ")
				.append(COL_VSQ_DOMAIN).append(", ")
				.append(COL_VSQ_RECORDING_FEED_ID).append(", ")
				.append(COL_START_TIME).append(", ")
				.append(COL_USER_ID).append(", ")
				.append(COL_RTSP_SESSION_ID).append(", ")
				.append(COL_WOWZA_APP_ID).append(", ")
				.append(COL_SESSION_TYPE).append(", ")
				.append(COL_WOWZA_LOCAL_STREAM_NAME).append(", ")
				.append(COL_WOWZA_REMOTE_STREAM_NAME).append(", ")
				.append(COL_STREAMING_TYPE).append(", ")
				.append(COL_SERVER_IP).append(", ")
				.append(COL_CLIENT_IP).append(", ")
				.append(COL_URL).append(", ")
				.append(COL_REFERRER).append(", ")
				.append(COL_CLIENT_PLAYER).append(") ")
				.append("VALUES ").append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
	}

	private String getUpdateStatement()
	{
		// The update matches only this session's rows on this server that are still open and
		// started no later than the end time. For example, after pause, replay and a second pause,
		// only the second row is updated, because the first already has an end time.
		return new StringBuilder("UPDATE ")
			.append(mTableName).append(" SET ")
			.append(COL_END_TIME).append("=? WHERE ")
			.append(COL_RTSP_SESSION_ID).append("=? AND ")
			.append(COL_SERVER_IP).append("=? AND ")
			.append(COL_END_TIME).append(" IS NULL AND ")
			.append(COL_START_TIME).append(" <= ?").toString();
	}

	@Override
	public PreparedStatement getSQL(Connection conn) throws SQLException
	{
		PreparedStatement ps = null;
		// With any type other than INSERT or UPDATE, ps stays null and null is returned.
		switch(mDbOperType)
		{
		case INSERT:
			ps = conn.prepareStatement(getInsertStatement());
			ps.setString(1, mVsqSessionId);
			ps.setString(2, mVsqDomain);
			ps.setString(3, mVsqRecordingFeedId);
			// The stored epoch milliseconds become an SQL timestamp.
			ps.setTimestamp(4, new Timestamp(mStartTime));
			ps.setString(5, mUserID);
			ps.setString(6, mRTSPSessionId);
			ps.setString(7, mWowzaAppID);
			ps.setString(8, mSessionType);
			ps.setString(9, mWowzaLocalStreamName);
			ps.setString(10, mWowzaRemoteStreamName);
			ps.setString(11, mStreamingType);
			ps.setString(12, mServerIP);
			ps.setString(13, mClientIP);
			ps.setString(14, mURL);
			ps.setString(15, mReferrer);
			ps.setString(16, mClientPlayer);
			break;
		case UPDATE:
			ps = conn.prepareStatement(getUpdateStatement());
			ps.setTimestamp(1, new Timestamp(mEndTime));
			ps.setString(2, mRTSPSessionId);
			ps.setString(3, mServerIP);
			// The end time is bound twice: once as the new value and once as the upper limit on
			// the start time. A row that started after this end time is left unchanged.
			ps.setTimestamp(4, new Timestamp(mEndTime));
			break;
		default:
			break;
		}
		
		return ps;
	}

	@Override
	public String getSQLStatement()
	{
		switch(mDbOperType)
		{
		// This builds the same column list as getInsertStatement, but each value is placed inline
		// between single quotes in place of a placeholder.
		case INSERT:
			return new StringBuilder("INSERT INTO ")
			.append(mTableName).append(" (")
			.append(COL_VSQ_SESSION_ID).append(", ")
			.append(COL_VSQ_DOMAIN).append(", ")
			.append(COL_VSQ_RECORDING_FEED_ID).append(", ")
			.append(COL_START_TIME).append(", ")
			.append(COL_USER_ID).append(", ")
			.append(COL_RTSP_SESSION_ID).append(", ")
			.append(COL_WOWZA_APP_ID).append(", ")
			.append(COL_SESSION_TYPE).append(", ")
			.append(COL_WOWZA_LOCAL_STREAM_NAME).append(", ")
			.append(COL_WOWZA_REMOTE_STREAM_NAME).append(", ")
			.append(COL_STREAMING_TYPE).append(", ")
			.append(COL_SERVER_IP).append(", ")
			.append(COL_CLIENT_IP).append(", ")
			.append(COL_URL).append(", ")
			.append(COL_REFERRER).append(", ")
			.append(COL_CLIENT_PLAYER).append(") ")
			.append("VALUES ").append("('").append(mVsqSessionId).append("', '").append(mVsqDomain).append("', '").append(mVsqRecordingFeedId).append("', '").append(new Timestamp(mStartTime)).append("', '").append(mUserID).append("', '")
			.append(mRTSPSessionId).append("', '").append(mWowzaAppID).append("', '").append(mSessionType).append("', '").append(mWowzaLocalStreamName).append("', '")
			.append(mWowzaRemoteStreamName).append("', '").append(mStreamingType).append("', '").append(mServerIP).append("', '").append(mClientIP).append("', '")
			.append(mURL).append("', '").append(mReferrer).append("', '").append(mClientPlayer).append("')").toString();
		case UPDATE:
			return new StringBuilder("UPDATE ")
			.append(mTableName).append(" SET ")
			.append(COL_END_TIME).append("='").append(new Timestamp(mEndTime)).append("' WHERE ")
			.append(COL_RTSP_SESSION_ID).append("='").append(mRTSPSessionId).append("' AND ")
			.append(COL_SERVER_IP).append("='").append(mServerIP).append("' AND ")
			.append(COL_END_TIME).append(" IS NULL AND ")
			.append(COL_START_TIME).append(" <= '").append(new Timestamp(mEndTime)).append("'").toString();
		default:
			// This fixed text is returned for any type that is neither INSERT nor UPDATE.
			return "???";
		}
	}

}
