/*
 * Runs DBRecordWriterWorkerThread.exec directly on the calling thread against the test database,
 * then checks the rows through StatsDb, the log through LogCapture, and the server's connection
 * count. It covers an update that matches two rows, connection release after a write, and the
 * retry after an SQL error.
 */
package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hu.zenlerix.LogCapture;
import hu.zenlerix.wowza.module.http.HTTPDBRecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The writer, run on the test's own thread with records as the modules build them. */
public class DBRecordWriterWorkerThreadTest {

	/**
	 * An insert record for the given table and session id, with the start time set to now and the
	 * other fields as fixed test values.
	 */
	private static HTTPDBRecord insert(String pTable, String pId) {
		return new HTTPDBRecord(pTable, null, null, null, pId, System.currentTimeMillis(), null, "stats", "live", "cam", null,
				"cupertino", "127.0.0.1", "127.0.0.50", "http://127.0.0.1/", null, null);
	}

	@Test
	public void anUpdateOfOtherThanOneRowIsRolledBackAndNotRetried() throws Exception {
		String id = StatsDb.uniqueId("http");
		new DBRecordWriterWorkerThread(StatsDb.URL).exec(insert(StatsDb.TABLE, id));
		// The same id is inserted twice, so the later update matches two rows.
		new DBRecordWriterWorkerThread(StatsDb.URL).exec(insert(StatsDb.TABLE, id));

		long start = System.currentTimeMillis();
		try (LogCapture log = new LogCapture()) {
			// This record updates the rows for the id; with two of them the count is 2, which must
			// be logged and not retried.
			new DBRecordWriterWorkerThread(StatsDb.URL).exec(new HTTPDBRecord(StatsDb.TABLE, System.currentTimeMillis() + 1000, id, "127.0.0.1"));
			assertEquals(1, log.count("Non OK (count = 2"));
			assertEquals(0, log.count("Retrying"));
		}
		// Under ten seconds, so no 30 s retry sleep happened.
		assertTrue(System.currentTimeMillis() - start < 10000);
		List<Map<String, Object>> rows = StatsDb.rows("httpsessionid", id);
		assertEquals(2, rows.size());
		// Neither row gets an end time: the update is rolled back.
		assertNull(rows.get(0).get("endtime"));
		assertNull(rows.get(1).get("endtime"));
	}

	@Test
	public void aWrittenRecordLeavesNoConnectionOpen() throws Exception {
		try (Connection conn = DriverManager.getConnection(StatsDb.URL); Statement st = conn.createStatement()) {
			int before = threadsConnected(st);
			new DBRecordWriterWorkerThread(StatsDb.URL).exec(insert(StatsDb.TABLE, StatsDb.uniqueId("http")));
			// the server counts a closed connection off a moment later
			for (int i = 0; i < 100 && threadsConnected(st) > before; i++)
				Thread.sleep(50);
			assertTrue(threadsConnected(st) <= before);
		}
	}

	private static int threadsConnected(Statement pStatement) throws Exception {
		try (ResultSet rs = pStatement.executeQuery("SHOW GLOBAL STATUS LIKE 'Threads_connected'")) {
			rs.next();
			// The status query gives the variable name in column 1 and its value in column 2.
			return rs.getInt(2);
		}
	}

	@Test
	public void anSQLErrorIsRetriedOnce() throws Exception {
		final DBRecordWriterWorkerThread writer = new DBRecordWriterWorkerThread(StatsDb.URL);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The table does not exist, so every attempt fails with an SQL error.
				writer.exec(insert("no_such_table", StatsDb.uniqueId("http")));
			}
		};
		try (LogCapture log = new LogCapture()) {
			thread.start();
			// an interrupt ends the writer's 30 s sleep early
			while (thread.isAlive()) {
				thread.interrupt();
				thread.join(50);
			}
			assertEquals(2, log.count("SQL exception for statement"));
			assertEquals(2, log.count("Retrying DB operation"));
		}
		assertFalse(thread.isAlive());
	}
}
