/*
 * Creates RTSP sessions through WowzaStats.onRTPSessionCreate, then plays, pauses and destroys
 * them through the listener the module attaches. After draining the writer, it reads the rows
 * written under each session id. A live session gets a new row for each play after a pause; a VOD
 * session keeps one row open until destroy.
 */
package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtp.model.RTPStream;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stats module's RTSP sessions: the server calls the module, then the listener it attached. */
public class WowzaStatsRtspTest {

	private final IApplicationInstance mApp = StatsDb.app(StatsDb.URL, StatsDb.TABLE);
	private final WowzaStats mStats = StatsDb.start(mApp);

	private RTPSession session(String pId, boolean pLive) {
		return new RTPSession(mApp, pId, new RTPStream(mApp, "wowz://origin:1935/live/_definst_/cam2", pLive, "127.0.0.1"),
				"127.0.0.1", "127.0.0.30", "rtsp://127.0.0.1:1935/stats/cam2", "uid=7&sessionid=d_s_f", null, "RTSPPlayer");
	}

	private static IRTSPActionNotify listener(RTPSession pSession) {
		assertEquals(1, pSession.getActionListeners().size());
		return pSession.getActionListeners().get(0);
	}

	private static List<Map<String, Object>> rows(String pId) throws Exception {
		StatsDb.drainWriter();
		return StatsDb.rows("rtspsessionid", pId);
	}

	@Test
	public void livePauseClosesTheRowAndPlayOpensANewOne() throws Exception {
		String id = StatsDb.uniqueId("rtsp");
		RTPSession session = session(id, true);
		mStats.onRTPSessionCreate(session);
		// a client takes its time to send PLAY; the row still starts no later than PLAY
		Thread.sleep(1100);
		listener(session).onPlay(session, null, null);
		Map<String, Object> first = rows(id).get(0);
		assertEquals("live", first.get("sessiontype"));
		assertEquals("rtsp", first.get("streamingtype"));
		assertEquals("cam2", first.get("wowzalocalstreamname"));
		assertEquals("7", first.get("vsquserid"));
		assertNull(first.get("endtime"));

		listener(session).onPause(session, null, null);
		// A live pause must close the open row.
		assertNotNull(rows(id).get(0).get("endtime"));

		listener(session).onPlay(session, null, null);
		List<Map<String, Object>> rows = rows(id);
		// The play after the pause opens a second row instead of reopening the first.
		assertEquals(2, rows.size());
		assertNull(rows.get(1).get("endtime"));

		mStats.onRTPSessionDestroy(session);
		assertNotNull(rows(id).get(1).get("endtime"));
		assertTrue(session.getActionListeners().isEmpty());
		// Destroy must leave no application property under the session id.
		assertNull(mApp.getProperties().get(id));
	}

	@Test
	public void vodPauseLeavesTheRowOpen() throws Exception {
		String id = StatsDb.uniqueId("rtsp");
		RTPSession session = session(id, false);
		mStats.onRTPSessionCreate(session);
		listener(session).onPlay(session, null, null);
		listener(session).onPause(session, null, null);
		List<Map<String, Object>> rows = rows(id);
		assertEquals(1, rows.size());
		assertEquals("vod", rows.get(0).get("sessiontype"));
		// A VOD pause leaves the end time empty.
		assertNull(rows.get(0).get("endtime"));

		mStats.onRTPSessionDestroy(session);
		// Destroy closes the VOD row.
		assertNotNull(rows(id).get(0).get("endtime"));
	}
}
