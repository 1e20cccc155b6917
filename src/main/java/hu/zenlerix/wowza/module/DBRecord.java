/*
 * Base type for one row of streaming statistics: subclasses fill the protected fields and build
 * their own INSERT or UPDATE through getSQL, while DBRecordWriterWorkerThread only checks
 * mTableName, runs the statement and logs getSQLStatement. It holds no connection and does no I/O
 * itself.
 */
package hu.zenlerix.wowza.module;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class DBRecord {
	
	/**
	 * Whether the record creates a row or changes an existing one; isInsert reports it.
	 */
	public enum Type {
		INSERT, UPDATE
	};
	
					/**
					 * Lowercase column identifiers of the statistics table.
					 */
					public static final String COL_VSQ_SESSION_ID = "vsqsessionid";
					public static final String COL_VSQ_DOMAIN = "vsqdomain";
					public static final String COL_VSQ_RECORDING_FEED_ID = "vsqrecordingfeed";
					public static final String COL_START_TIME = "starttime";
					public static final String COL_END_TIME = "endtime";
					public static final String COL_USER_ID = "vsquserid";
					public static final String COL_HTTP_SESSION_ID = "httpsessionid";
					public static final String COL_RTSP_SESSION_ID = "rtspsessionid";
					public static final String COL_WOWZA_CLIENT_ID = "wowzaclientid";
					public static final String COL_WOWZA_APP_ID = "wowzaappid";
					public static final String COL_SESSION_TYPE = "sessiontype";
					public static final String COL_WOWZA_LOCAL_STREAM_NAME = "wowzalocalstreamname";
					public static final String COL_WOWZA_REMOTE_STREAM_NAME = "wowzaremotestreamname";
					public static final String COL_STREAMING_TYPE = "streamingtype";
					public static final String COL_SERVER_IP = "serverip";
					public static final String COL_CLIENT_IP = "clientip";
					public static final String COL_URL = "url";
					public static final String COL_REFERRER = "referrer";
					public static final String COL_CLIENT_PLAYER = "clientplayer";
					public static final String COL_ENCODE = "encoder";
					
					/**
					 * Target table; DBRecordWriterWorkerThread.exec reads it directly and drops
					 * the record without touching the database when it is null.
					 */
					public String mTableName;
					/**
					 * When this is null, isInsert returns false, the same as for UPDATE.
					 */
					protected Type mDbOperType;
					
					protected String mVsqSessionId;
					protected String mVsqDomain;
					protected String mVsqRecordingFeedId;
					
					protected long mStartTime;
					protected long mEndTime;
					
					protected String mServerIP;
					protected String mUserID;
					protected String mWowzaAppID;
					protected String mSessionType;
					protected String mWowzaLocalStreamName;
					protected String mWowzaRemoteStreamName;
					protected String mStreamingType;
					protected String mClientIP;
					
					protected String mURL;
					protected String mReferrer;
					protected String mClientPlayer;
	
	/**
	 * Builds the statement on a connection the writer has opened with auto-commit off; the writer
	 * runs it with executeUpdate, commits only when exactly one row changes, and closes it
	 * afterwards.
	 */
	public abstract PreparedStatement getSQL(Connection pConnection) throws SQLException;
	/**
	 * Statement text; the writer uses it only in its log lines for success, row-count mismatch and
	 * SQL errors.
	 */
	public abstract String getSQLStatement();
	
	public boolean isInsert() {
		if (mDbOperType == Type.INSERT) return true;
		return false; 
	}
	
}
