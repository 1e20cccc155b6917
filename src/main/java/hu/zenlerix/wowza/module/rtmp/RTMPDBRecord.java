package hu.zenlerix.wowza.module.rtmp;

import hu.zenlerix.wowza.module.DBRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * {@link DBRecord} implementáció RTMP streamek esetére
 *
 */
public class RTMPDBRecord extends DBRecord {
	
	
	private static final Logger logger = Logger.getLogger(RTMPDBRecord.class);
	
	
	/**
	 * Match key for the closing UPDATE together with the server IP. It is the RTMP counterpart of
	 * the HTTP session ID.
	 */
	private final String mWowzaClientId;
	
	/** Bekódolt streamet használ-e? TRUE -> igen */
	private boolean mEncode;
	

	/**
	 * A RTMPDBRecord példányosítása egy új RTMP kliens csatlakozása esetén.
	 * 
	 * @param pTableName
	 * 		RTMP logokat tartalmazó MySQL tábla neve
	 * @param pVsqSessionId
	 * 		Zenlerix azonosító a munkamenetre
	 * @param pVsqDomain
	 * 		Zenlerix domain
	 * @param pVsqRecordingFeedId
	 * 		Zenlerix recording feed azonosító
	 * @param wowzaClientId
	 * 		Kliens azonosítója
	 * @param startTime
	 * 		Az ügyfél csatlakozási ideje, mint kezdeti időpont
	 * @param userId
	 * 		Zenlerix felhasználó ID
	 * @param wowzaAppId
	 * 		Wowza Server alkalmazás ID
	 * @param sessionType
	 * 		Munkamenet típusa
	 * @param wowzaLocalStreamName
	 * 		Wowza Server lokális folyam név
	 * @param wowzaRemoteStreamName
	 * 		Wowza Server távoli folyam név
	 * @param streamingType
	 * 		Streaming típusa
	 * @param serverIP
	 * 		Kiszolgáló gép IP címe
	 * @param clientIP
	 * 		Kliens IP címe
	 * @param url
	 * 		Lekérdezett fájl URL-je
	 * @param referrer
	 * 		URL referrer
	 * @param player
	 * 		Lekérést kiszolgáló lejátszó
	 * @param pEncode
	 * 		Bekódolt streamet használ? -> TRUE ha igen
	 */
	public RTMPDBRecord(String pTableName, String pVsqSessionId, String pVsqDomain, String pVsqRecordingFeedId,
			String wowzaClientId, long startTime, String userId, String wowzaAppId, String sessionType,
			String wowzaLocalStreamName, String wowzaRemoteStreamName, String streamingType, String serverIP, String clientIP,
			String url, String referrer, String player, boolean pEncode) {
		// Opening record that fills all 17 INSERT columns, including the encode flag.
		mTableName = pTableName;
		mVsqSessionId = pVsqSessionId;
		mVsqDomain = pVsqDomain;
		mVsqRecordingFeedId = pVsqRecordingFeedId;
		mDbOperType = Type.INSERT;
		
		this.mWowzaClientId = wowzaClientId;
		this.mServerIP = serverIP;
		this.mStartTime = startTime; 
		this.mUserID = userId;
		this.mWowzaAppID = wowzaAppId;
		this.mSessionType = sessionType;
		this.mWowzaLocalStreamName = wowzaLocalStreamName;
		this.mWowzaRemoteStreamName = wowzaRemoteStreamName;
		this.mStreamingType = streamingType;
		this.mClientIP = clientIP;
		this.mURL = url;
		this.mReferrer = referrer;
		this.mClientPlayer = player;
		this.mEncode = pEncode;
	}
	
	
	/**
	 * A RTMPDBRecord példányosítása egy folyamatban lévő RTMP munkamenet lezárásakor. 
	 * 
	 * @param pMysqlTableName
	 * 		RTMP logokat tartalmazó MySQL tábla neve
	 * @param endTime
	 * 		RTMP munkamenet lezárásnak ideje
	 * @param wowzaClientId
	 * 		Az RTMP munkamenetet azonosító kliens azonosító
	 * @param serverIP
	 * 		Kiszolgáló gép IP címe
	 */
	public RTMPDBRecord(String pMysqlTableName, long endTime, String wowzaClientId, String serverIP) {
		// Closing record. mEncode stays false here, but the UPDATE never uses it.
		mTableName = pMysqlTableName;
		mDbOperType = Type.UPDATE;
		
		this.mEndTime = endTime;
		this.mWowzaClientId = wowzaClientId;
		this.mServerIP = serverIP;
	}
	
	
	/**
	 * Visszaadja az update statementet az adott sorhoz.
	 * 
	 * @return
	 * 		SQL UPDATE szöveg
	 */
	private String getUpdateStatement() {
		// Closes only an open row of this client on this server. The "IS NULL" test keeps an
		// existing end time. The start-time bound skips rows that began after the close time.
		return	"UPDATE " +
				mTableName +
				" SET " +
				COL_END_TIME + "=?" +
				" WHERE " +
				COL_WOWZA_CLIENT_ID + "=?" +
				" AND " +
				COL_SERVER_IP + "=?" +
				" AND " +
				COL_END_TIME +" IS NULL" +
				" AND " + 
				COL_START_TIME +" <= ?";
	}
	
	
	/**
	 * Visszaadja az SQL parancsot egy RTMP sor hozzáadására.
	 * 
	 * @return
	 * 		SQL INSERT szöveg
	 */
	private String getInsertStatement() {
		// Column order must match the 17 placeholders and the setter indexes in getSQL.
		return	"INSERT INTO " +
		 		mTableName + " (" +
		 		
		 		COL_VSQ_SESSION_ID				+ ", " +
		 		COL_VSQ_DOMAIN					+ ", " +
				COL_VSQ_RECORDING_FEED_ID		+ ", " +
		 		COL_START_TIME					+ ", " +
		 		COL_USER_ID						+ ", " +
		 		COL_WOWZA_CLIENT_ID				+ ", " +
		 		COL_WOWZA_APP_ID				+ ", " +
		 		COL_SESSION_TYPE				+ ", " +
		 		COL_WOWZA_LOCAL_STREAM_NAME		+ ", " +
		 		COL_WOWZA_REMOTE_STREAM_NAME	+ ", " +
		 		COL_STREAMING_TYPE				+ ", " +
		 		COL_SERVER_IP					+ ", " +
		 		COL_CLIENT_IP					+ ", " +
		 		COL_URL							+ ", " +
		 		COL_REFERRER					+ ", " +
		 		COL_CLIENT_PLAYER				+ ", " +
		 		COL_ENCODE						+ ") " +
		 		
		 		"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
	
	
	/**
	 * Visszaadja {@link PreparedStatement} formájában a mentés parancsot.
	 * 
	 * @param conn
	 * 		Az adatbázis kapcsolat objektum
	 * @return
	 * 		A PreparedStatement az SQL parancs
	 * @throws SQLException
	 * 		Adatbázis hiba esetén.
	 */
	@Override
	public PreparedStatement getSQL(Connection conn) throws SQLException {
		// Stays null for any operation type other than INSERT or UPDATE.
		PreparedStatement ps = null;
		switch (mDbOperType) {
		case INSERT:
			ps = conn.prepareStatement(this.getInsertStatement());
			ps.setString(1, mVsqSessionId);
			ps.setString(2, mVsqDomain);
			ps.setString(3, mVsqRecordingFeedId);
			ps.setTimestamp(4, new Timestamp(mStartTime));
			ps.setString(5, mUserID);
			ps.setString(6, mWowzaClientId);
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
			// The boolean is stored as 1 or 0.
			ps.setInt(17, ((mEncode) ? 1 : 0));
			
			break;
		case UPDATE:
			ps = conn.prepareStatement(this.getUpdateStatement());
			// The end time is bound twice: here as the new value, and at index 4 as the upper
			// bound on start time.
			ps.setTimestamp(1, new Timestamp(mEndTime));
			ps.setString(2, mWowzaClientId);
			ps.setString(3, mServerIP);
			ps.setTimestamp(4, new Timestamp(mEndTime));
			break;
		default:
			break;
		}
		
		return ps;
	}
	
	
	/**
	 * Visszaad egy sima SQL parancsot, amit a MySQL adatbázis szerver végrehajthat.
	 * 	
	 * @return
	 * 		Az SQL parancs szövegesen
	 */
	@Override
	public String getSQLStatement() {
		// Literal-text form of the same statements, with the encode flag written as '1' or '0'.
		// Keep it in step with getSQL.
		switch (mDbOperType) {
		case INSERT:
			return				"INSERT INTO " +
						 		mTableName + " (" +
						 		
						 		COL_VSQ_SESSION_ID				+ ", " +
						 		COL_VSQ_DOMAIN					+ ", " +
								COL_VSQ_RECORDING_FEED_ID		+ ", " +
						 		COL_START_TIME					+ ", " +
						 		COL_USER_ID						+ ", " +
						 		COL_WOWZA_CLIENT_ID				+ ", " +
						 		COL_WOWZA_APP_ID				+ ", " +
						 		COL_SESSION_TYPE				+ ", " +
						 		COL_WOWZA_LOCAL_STREAM_NAME		+ ", " +
						 		COL_WOWZA_REMOTE_STREAM_NAME	+ ", " +
						 		COL_STREAMING_TYPE				+ ", " +
						 		COL_SERVER_IP					+ ", " +
						 		COL_CLIENT_IP					+ ", " +
						 		COL_URL							+ ", " +
						 		COL_REFERRER					+ ", " +
						 		COL_CLIENT_PLAYER				+ ", " +
						 		COL_ENCODE						+ ") " +
						 					
						 		"VALUES ('" +
						 		mVsqSessionId					+ "', '" +
						 		mVsqDomain						+ "', '" +
								mVsqRecordingFeedId				+ "', '" +
						 		new Timestamp(mStartTime)		+ "', '" +
						 		mUserID							+ "', '" +
						 		mWowzaClientId					+ "', '" +
						 		mWowzaAppID						+ "', '" +
						 		mSessionType					+ "', '" +
						 		mWowzaLocalStreamName			+ "', '" +
						 		mWowzaRemoteStreamName			+ "', '" +
						 		mStreamingType					+ "', '" +
						 		mServerIP						+ "', '" +
						 		mClientIP						+ "', '" +
						 		mURL							+ "', '" +
						 		mReferrer						+ "', '" +
						 		mClientPlayer					+ "', '" +
						 		((mEncode) ? 1 : 0)				+ "')";
		 	
		case UPDATE:
			return				"UPDATE " +
								mTableName +
								" SET " +
								COL_END_TIME + "='" + new Timestamp(mEndTime) + "'" +
								" WHERE " +
								COL_WOWZA_CLIENT_ID + "='" + mWowzaClientId + "'" +
								" AND " +
								COL_SERVER_IP + "='" + mServerIP + "'" +
								" AND " +
								COL_END_TIME + " IS NULL" +
								" AND " +
								COL_START_TIME + " <= '" + new Timestamp(mEndTime) + "'";
		default:
			// Any other operation type yields the text "???" instead of SQL.
			return "???";
		}
	}
}
