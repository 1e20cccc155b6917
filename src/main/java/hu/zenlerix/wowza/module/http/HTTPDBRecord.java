package hu.zenlerix.wowza.module.http;

import hu.zenlerix.wowza.module.DBRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * DB rekord implementációja HTTP esetére.
 *
 */
public class HTTPDBRecord extends DBRecord {
	
	
	/**
	 * Match key for the closing UPDATE, used together with the server IP. Both constructors set
	 * it.
	 */
	private final String mHTTPSessionId;
	

	/**
	 * HTTPDBRecord példányosítása egy új HTTP kliens csatlakozása esetén.
	 * 
	 * @param pMysqlTableName
	 * 		MySQL tábla neve, amelybe logolunk
	 * @param pVsqSessionId
	 * 		Zenlerix session ID
	 * @param pVsqDomain
	 * 		Zenlerix domain
	 * @param pVsqRecordingFeedId
	 * 		Zenlerix recording feed azonosító
	 * @param httpSessionId
	 * 		HTTP session ID
	 * @param startTime
	 * 		Lekérdezés kezdőidőpontja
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
	 * @param pStreamingMethod
	 * 		Streaming módja
	 * @param serverIP
	 * 		Kiszolgáló gép IP címe
	 * @param clientIP
	 * 		Kliens IP címe
	 * @param url
	 * 		Lekérdezett fájl URL-je
	 * @param referrer
	 * 		URL HTTP referrere
	 * @param player
	 * 		Lekérést kiszolgáló lejátszó (HTTP User Agent)
	 */
	public HTTPDBRecord(String pMysqlTableName, String pVsqSessionId, String pVsqDomain, String pVsqRecordingFeedId, String httpSessionId,
			long startTime, String userId, String wowzaAppId, String sessionType, String wowzaLocalStreamName, String wowzaRemoteStreamName,
			String pStreamingMethod, String serverIP, String clientIP, String url, String referrer, String player) {
		// Opening record that fills every INSERT column. End time is not among the INSERT columns.
		// The closing UPDATE only matches rows whose end time is still NULL.
		mTableName = pMysqlTableName;
		mVsqSessionId = pVsqSessionId;
		mVsqDomain = pVsqDomain;
		mVsqRecordingFeedId = pVsqRecordingFeedId;
		mDbOperType = Type.INSERT;
		
		this.mHTTPSessionId = httpSessionId;
		this.mServerIP = serverIP;
		this.mStartTime = startTime; 
		this.mUserID = userId;
		this.mWowzaAppID = wowzaAppId;
		this.mSessionType = sessionType;
		this.mWowzaLocalStreamName = wowzaLocalStreamName;
		this.mWowzaRemoteStreamName = wowzaRemoteStreamName;
		this.mStreamingType = pStreamingMethod;
		this.mClientIP = clientIP;
		this.mURL = url;
		this.mReferrer = referrer;
		this.mClientPlayer = player;
	}
	
	
	/**
	 * HTTPDBRecord példányosítása egy meglévő session megszűnésekor.
	 * 
	 * @param pMysqlTableName
	 * 		A HTTP logokat tartalmazó MySQL tábla neve
	 * @param endTime
	 * 		A HTTP session befejeződésének időbélyegje
	 * @param httpSessionId
	 * 		A HTTP session azonosítója
	 * @param serverIP
	 * 		A HTTP logot kezelő kiszolgáló IP címe
	 */
	public HTTPDBRecord(String pMysqlTableName, long endTime, String httpSessionId, String serverIP) {
		// Closing record that carries only the table, the end time and the two match keys. The
		// other fields keep their defaults, and the UPDATE path never reads them.
		mTableName = pMysqlTableName;
		mDbOperType = Type.UPDATE;

		this.mEndTime = endTime;
		this.mHTTPSessionId = httpSessionId;
		this.mServerIP = serverIP;
	}

	
	/**
	 * Visszaad egy SQL UPDATE szöveget egy HTTP rekord befejeződésének mentéséhez.
	 * 
	 * @return
	 * 		SQL UPDATE szöveg
	 */
	private String getUpdateStatement() {
		// Closes only an open row of this session on this server. The "IS NULL" test stops a
		// repeated close from overwriting an existing end time. The start-time bound skips rows
		// that began after the close time.
		return	"UPDATE " +
				mTableName +
				" SET " +
				COL_END_TIME + "=?" +
				" WHERE " +
				COL_HTTP_SESSION_ID + "=?" +
				" AND " +
				COL_SERVER_IP + "=?" +
				" AND " +
				COL_END_TIME + " IS NULL" +
				" AND " + 
				COL_START_TIME +" <= ?";
	}
	
	
	/**
	 * Visszaad egy SQL INSERT szöveget egy rekord létrehozásához.
	 * 
	 * @return
	 * 		Az SQL INSERT szöveg
	 */
	private String getInsertStatement() {
		// Column order must match the 16 placeholders and the setter indexes in getSQL, so all
		// three change together.
		return	"INSERT INTO " +
		 		mTableName + " (" +
		 		
		 		COL_VSQ_SESSION_ID				+ ", " +
		 		COL_VSQ_DOMAIN					+ ", " +
				COL_VSQ_RECORDING_FEED_ID		+ ", " +
		 		COL_START_TIME					+ ", " +
		 		COL_USER_ID						+ ", " +
		 		COL_HTTP_SESSION_ID				+ ", " +
		 		COL_WOWZA_APP_ID				+ ", " +
		 		COL_SESSION_TYPE				+ ", " +
		 		COL_WOWZA_LOCAL_STREAM_NAME		+ ", " +
		 		COL_WOWZA_REMOTE_STREAM_NAME	+ ", " +
		 		COL_STREAMING_TYPE				+ ", " +
		 		COL_SERVER_IP					+ ", " +
		 		COL_CLIENT_IP					+ ", " +
		 		COL_URL							+ ", " +
		 		COL_REFERRER					+ ", " +
		 		COL_CLIENT_PLAYER				+ ") " +
		 		
		 		"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
		// Stays null for any operation type other than INSERT or UPDATE, so callers must handle a
		// null statement.
		PreparedStatement ps = null;
		switch (mDbOperType) {
		case INSERT:
			ps = conn.prepareStatement(getInsertStatement());
			ps.setString(1, mVsqSessionId);
			ps.setString(2, mVsqDomain);
			ps.setString(3, mVsqRecordingFeedId);
			// Converts the epoch milliseconds into a JDBC timestamp.
			ps.setTimestamp(4, new Timestamp(mStartTime));
			ps.setString(5, mUserID);
			ps.setString(6, mHTTPSessionId);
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
			// The end time is bound twice: here as the new value, and at index 4 as the upper
			// bound on start time.
			ps.setTimestamp(1, new Timestamp(mEndTime));
			ps.setString(2, mHTTPSessionId);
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
		// Literal-text form of the same statements. Its column list mirrors getSQL, so the two
		// must be changed together.
		switch (mDbOperType) {
		case INSERT:
			return	"INSERT INTO " +
			 		mTableName + " (" +
			 		
			 		COL_VSQ_SESSION_ID				+ ", " +
			 		COL_VSQ_DOMAIN					+ ", " +
					COL_VSQ_RECORDING_FEED_ID		+ ", " +
			 		COL_START_TIME					+ ", " +
			 		COL_USER_ID						+ ", " +
			 		COL_HTTP_SESSION_ID				+ ", " +
			 		COL_WOWZA_APP_ID				+ ", " +
			 		COL_SESSION_TYPE				+ ", " +
			 		COL_WOWZA_LOCAL_STREAM_NAME		+ ", " +
			 		COL_WOWZA_REMOTE_STREAM_NAME	+ ", " +
			 		COL_STREAMING_TYPE				+ ", " +
			 		COL_SERVER_IP					+ ", " +
			 		COL_CLIENT_IP					+ ", " +
			 		COL_URL							+ ", " +
			 		COL_REFERRER					+ ", " +
			 		COL_CLIENT_PLAYER				+ ") " +
			 		
			 		"VALUES ('" +
			 		mVsqSessionId					+ "', '" +
			 		mVsqDomain						+ "', '" +
					mVsqRecordingFeedId				+ "', '" +
			 		new Timestamp(mStartTime)		+ "', '" +
			 		mUserID							+ "', '" +
			 		mHTTPSessionId					+ "', '" +
			 		mWowzaAppID						+ "', '" +
			 		mSessionType					+ "', '" +
			 		mWowzaLocalStreamName			+ "', '" +
			 		mWowzaRemoteStreamName			+ "', '" +
			 		mStreamingType					+ "', '" +
			 		mServerIP						+ "', '" +
			 		mClientIP						+ "', '" +
			 		mURL							+ "', '" +
			 		mReferrer						+ "', '" +
			 		mClientPlayer					+ "')";
		 	
		case UPDATE:
			return	"UPDATE " +
					mTableName +
					" SET " +
					COL_END_TIME + "='" + new Timestamp(mEndTime) + "'" +
					" WHERE " +
					COL_HTTP_SESSION_ID + "='" + mHTTPSessionId + "'" +
					" AND " +
					COL_SERVER_IP + "='" + mServerIP + "'" +
					" AND " +
					COL_END_TIME + " IS NULL" +
					" AND " +
					COL_START_TIME + " <= '" + new Timestamp(mEndTime) + "'";
		// Any other operation type yields the text "???" instead of SQL.
		default:
			return "???";
		}
	}
}
