package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplication;
import com.wowza.wms.application.IApplicationInstance;

import hu.zenlerix.common.threading.ThreadPoolExecutor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: the stats module started as the server starts it, and the rows it wrote. */
public class StatsDb {

	/** The test database; -Dwowzastats.url points the tests elsewhere. */
	public static final String URL = System.getProperty("wowzastats.url", "jdbc:mysql://localhost:3306/wowzastats?user=wowza&password=wowza");
	public static final String TABLE = "wowzastats";

	/** An application with the stats properties, the ones given null left out. */
	public static IApplicationInstance app(String pURL, String pTable) {
		// The application name "stats" is what the rows carry as wowzaappid and in their URLs.
		IApplicationInstance app = new IApplicationInstance(new IApplication("stats"), "_definst_");
		if (pURL != null) app.getProperties().setProperty("WowzaStatsMySQLURL", pURL);
		if (pTable != null) app.getProperties().setProperty("WowzaStatsMySQLStatsTable", pTable);
		return app;
	}

	public static WowzaStats start(IApplicationInstance pApp) {
		WowzaStats stats = new WowzaStats();
		// onAppStart reads the properties, so app() must set them before this call.
		stats.onAppStart(pApp);
		return stats;
	}

	/** Ids that no other test or run uses. */
	public static String uniqueId(String pPrefix) {
		// E.g. "http" + 5123456789012 gives "http5123456789012".
		return pPrefix + System.nanoTime();
	}

	public static int uniqueClientId() {
		// Keeps the last nine digits so the id fits an int: 5123456789012 ns gives 456789012.
		return (int) (System.nanoTime() % 1000000000L);
	}

	/** Waits until the writer thread has run every record scheduled before (it runs them in order). */
	public static void drainWriter() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// smDBWriter is static and shared by every WowzaStats; this marker job runs only after
		// everything queued before it.
		WowzaStats.smDBWriter.scheduleJob(new ThreadPoolExecutor<DBRecord>() {
			public void exec(DBRecord pData) { done.countDown(); }
			public void handleExecException(Exception pEx) {}
			public void handleExecError(Error pError) {}
		}, null);
		// 60 s leaves room for a record that waits through the writer's 30 s retry sleep.
		assertTrue("the writer did not finish", done.await(60, TimeUnit.SECONDS));
	}

	/** The rows whose column holds the value, oldest first. */
	public static List<Map<String, Object>> rows(String pColumn, String pValue) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection conn = DriverManager.getConnection(URL);
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + TABLE + " WHERE " + pColumn + " = ? ORDER BY id")) {
			ps.setString(1, pValue);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
