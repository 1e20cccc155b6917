/*
 * Checks the HTTP path of WowzaStats end to end against the test database: the inserted row's
 * values, its end time at destroy, start-up without a URL or table, null and unmatched callbacks,
 * and the mapping of HTTP session type and protocol codes to names through HTTPStats, which builds
 * a record without touching the database.
 */
package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtp.model.RTPStream;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.vhost.IVHost;

import hu.zenlerix.wowza.module.http.HTTPStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stats module's start-up and HTTP sessions, as the server calls it. */
public class WowzaStatsTest {

	private static IHTTPStreamerSession httpSession(IApplicationInstance pApp, String pId, int pType, int pProtocol) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user-agent", "TestPlayer/2.0");
		headers.put("referer", "http://example.org/watch");
		IMediaStream stream = new IMediaStream(pApp, null, null, "wowz://origin:1935/live/_definst_/cam1", null);
		return new IHTTPStreamerSession(new IVHost(), pApp, pId, stream, null, pType, pProtocol, "127.0.0.1", 1935, "127.0.0.20",
				"stats/cam1/manifest.mpd", "uid=42&sessionid=dom_sess_feed", headers);
	}

	@Test
	public void httpSessionIsInsertedWithItsValuesAndClosedAtDestroy() throws Exception {
		IApplicationInstance app = StatsDb.app(StatsDb.URL, StatsDb.TABLE);
		WowzaStats stats = StatsDb.start(app);
		String id = StatsDb.uniqueId("http");
		// Type 2 and protocol 4 are "vod" and "mpegdash" in the tables of the last test below.
		IHTTPStreamerSession session = httpSession(app, id, 2, 4);

		stats.onHTTPSessionCreate(session);
		StatsDb.drainWriter();
		List<Map<String, Object>> rows = StatsDb.rows("httpsessionid", id);
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("42", row.get("vsquserid"));
		assertEquals("dom", row.get("vsqdomain"));
		assertEquals("sess", row.get("vsqsessionid"));
		assertEquals("feed", row.get("vsqrecordingfeed"));
		assertEquals("stats", row.get("wowzaappid"));
		assertEquals("vod", row.get("sessiontype"));
		assertEquals("mpegdash", row.get("streamingtype"));
		assertEquals("cam1", row.get("wowzalocalstreamname"));
		// The remote name is the stream name up to its last slash, and the local name is what
		// follows.
		assertEquals("wowz://origin:1935/live/_definst_", row.get("wowzaremotestreamname"));
		assertEquals("127.0.0.1", row.get("serverip"));
		assertEquals("127.0.0.20", row.get("clientip"));
		assertEquals("http://127.0.0.1:1935/stats/cam1/manifest.mpd", row.get("url"));
		assertEquals("http://example.org/watch", row.get("referrer"));
		assertEquals("TestPlayer/2.0", row.get("clientplayer"));
		assertNotNull(row.get("starttime"));
		assertNull(row.get("endtime"));

		stats.onHTTPSessionDestroy(session);
		StatsDb.drainWriter();
		assertNotNull(StatsDb.rows("httpsessionid", id).get(0).get("endtime"));
	}

	@Test
	public void withoutTheURLOrTheTableNothingIsWritten() throws Exception {
		String noTable = StatsDb.uniqueId("http");
		String noURL = StatsDb.uniqueId("http");
		IApplicationInstance withoutTable = StatsDb.app(StatsDb.URL, null);
		IApplicationInstance withoutURL = StatsDb.app(null, StatsDb.TABLE);

		// Each start makes its own module, but all share the static writer, so one drain covers
		// both.
		StatsDb.start(withoutTable).onHTTPSessionCreate(httpSession(withoutTable, noTable, 1, 1));
		StatsDb.start(withoutURL).onHTTPSessionCreate(httpSession(withoutURL, noURL, 1, 1));
		StatsDb.drainWriter();

		assertTrue(StatsDb.rows("httpsessionid", noTable).isEmpty());
		assertTrue(StatsDb.rows("httpsessionid", noURL).isEmpty());
	}

	@Test
	public void nullSessionsAndMissingSavedDataAreIgnored() throws Exception {
		IApplicationInstance app = StatsDb.app(StatsDb.URL, StatsDb.TABLE);
		WowzaStats stats = StatsDb.start(app);
		// Each callback must take null without throwing.
		stats.onHTTPSessionCreate(null);
		stats.onHTTPSessionDestroy(null);
		stats.onRTPSessionCreate(null);
		stats.onRTPSessionDestroy(null);
		stats.onStreamCreate(null);
		stats.onStreamDestroy(null);
		// destroyed without a create: no listener or session data was saved
		stats.onRTPSessionDestroy(new RTPSession(app, StatsDb.uniqueId("rtsp"), new RTPStream(app, "cam1", true, "127.0.0.1"),
				"127.0.0.1", "127.0.0.21", "rtsp://127.0.0.1/stats/cam1", null, null, null));
		stats.onStreamDestroy(new IMediaStream(app, null, null, "cam1", null));
		// Nothing may be left on the shared writer's queue after these calls.
		assertEquals(0, WowzaStats.smDBWriter.getJobQueueSize());
	}

	@Test
	public void httpSessionTypeAndProtocolCodesMapToTheirNames() throws Exception {
		IApplicationInstance app = StatsDb.app(StatsDb.URL, StatsDb.TABLE);
		// The index is the code: 0 and 4 both give "unknown", so a code past the known ones does
		// too.
		String[] types = { "unknown", "live", "vod", "livedvr", "unknown" };
		for (int type = 0; type < types.length; type++)
			assertEquals(types[type], HTTPStats.onHTTPSessionCreate(httpSession(app, "h", type, 0), StatsDb.TABLE).mSessionType);
		// Codes 0 to 5 have names, and 6 gives "unknown".
		String[] protocols = { "smoothstreaming", "cupertino", "sanjose", "webmstreaming", "mpegdash", "dvrchunks", "unknown" };
		for (int protocol = 0; protocol < protocols.length; protocol++)
			assertEquals(protocols[protocol], HTTPStats.onHTTPSessionCreate(httpSession(app, "h", 1, protocol), StatsDb.TABLE).mStreamingType);
	}
}
