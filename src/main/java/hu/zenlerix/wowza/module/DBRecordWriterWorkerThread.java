/*
 * Writes one DBRecord per exec call to MySQL. exec checks that a URL and table are set, then makes
 * at most two attempts through executeDBOperation, pausing 30 seconds after a failed one, and
 * finally closes the connection. executeDBOperation opens the connection lazily through
 * getConnection with auto-commit off, runs the record's statement and commits or rolls back by the
 * update count.
 */
package hu.zenlerix.wowza.module;

import hu.zenlerix.common.threading.ThreadPoolExecutor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.apache.log4j.Logger;

public class DBRecordWriterWorkerThread implements ThreadPoolExecutor<DBRecord> {

	private static final Logger logger = Logger.getLogger(DBRecordWriterWorkerThread.class);
			
	private final String mMysqlURL;
	/**
	 * Opened on first use and reopened whenever found closed, so an attempt after a SQLException,
	 * which closes it, starts on a fresh connection.
	 */
	private Connection mConnection;
	
	public DBRecordWriterWorkerThread(String pURL) {
		mMysqlURL = pURL;
	}
	
	private Connection getConnection() throws SQLException, ClassNotFoundException {
		// If the driver class is absent, the ClassNotFoundException reaches executeDBOperation,
		// which logs it and returns false.
		Class.forName("com.mysql.jdbc.Driver");
		Connection conn = DriverManager.getConnection(mMysqlURL);
		conn.setAutoCommit(false);
		// The regex masks the password in the logged URL, e.g. ?user=a&password=abc&ssl=1 becomes
		// ?user=a&password=***&ssl=1.
		logger.debug("About to execute SQL statement on " + mMysqlURL.replaceAll("password=[^&]*", "password=***"));
		return conn;
	}
	
		
	public void exec(DBRecord pDBRecord) {
		if (mMysqlURL == null || pDBRecord.mTableName == null) return; 
		
		boolean dbWritingSuccess = false;
		// A second attempt happens only when executeDBOperation returned false, which happens only
		// after an exception.
		for (int retry = 0; !dbWritingSuccess && retry < 2; retry++) {
			dbWritingSuccess = executeDBOperation(pDBRecord);
			if (dbWritingSuccess) break;
			logger.info("Retrying DB operation in 30 seconds, retry count = " + retry);
			try {
				Thread.sleep(30 * 1000);
			} catch(InterruptedException ie) {
				// ignore
			}
		}
		// The connection served this record and its retry only, so it is closed once they are done.
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (SQLException sex) {
				// nothing to do
			}
		}
	}
	
	private boolean executeDBOperation(DBRecord pDBRecord) {
		boolean success = false;
		PreparedStatement ps = null;
		
		try {
			if (mConnection == null || mConnection.isClosed()) mConnection = getConnection();

			ps = pDBRecord.getSQL(mConnection);
			int count = ps.executeUpdate();
			// Exactly one changed row is success; any other count, e.g. 0 for an UPDATE matching
			// no row, rolls back, logs the first warning and still returns true, so exec does not
			// retry.
			if (count == 1) {
				logger.info("OK result for: " + pDBRecord.getSQLStatement());
				mConnection.commit();
				success = true;
			} else {
				SQLWarning warn = ps.getWarnings();

				logger.warn("Non OK (count = " + count + ", " + (warn == null ? "no warning" : warn.getMessage()) + ") result for: " + pDBRecord.getSQLStatement());
				mConnection.rollback();
				success = true;
			}
			
		} catch (ClassNotFoundException cnfe) {
			// logging exception. Data will be lost from DB but WowzaStats will continue working
			logger.error("Cannot set up connection to MySQL DB", cnfe);
			
		} catch (SQLException sex) {
			// Rolls back and closes the connection so the next attempt reopens it; success stays
			// false.
			logger.warn("SQL exception for statement: " + pDBRecord.getSQLStatement(), sex);
			if (mConnection != null) {
				try {
					mConnection.rollback();
					mConnection.close();
				} catch (SQLException fe) {
					// nothing to do
				}
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch(SQLException sex) {
					// nothing to do
				}
			}
			
		}
		return success;
	}
	
	/**
	 * Only logs; the record is neither retried nor requeued here.
	 */
	public void handleExecException(Exception pException) {
		logger.error("Unhandled exception",pException);
	}

	public void handleExecError(Error pError) {
		logger.error("Unhandled error", pError);
	}

}
