/*
 * Starts WowzaStats on an application that points at the test database, creates RTMP streams
 * through onStreamCreate, and calls the listener the module attaches as the server would. Writes
 * go through the shared writer thread, so each read drains it first; unique client ids keep each
 * test's rows apart in the shared table.
 */
package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.IClient;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stats module's RTMP streams: the server calls the module, then the listener it attached. */
public class WowzaStatsRtmpTest {

	private final IApplicationInstance mApp = StatsDb.app(StatsDb.URL, StatsDb.TABLE);
	private final WowzaStats mStats = StatsDb.start(mApp);

	/**
	 * The client's query gives vsquserid 9, its flash version fills clientplayer, and the isLive
	 * property, set only when asked, makes the session live.
	 */
	private IMediaStream stream(String pUri, int pClientId, boolean pLive) {
		IClient client = new IClient(pClientId, mApp, pUri, "127.0.0.40", "uid=9&sessionid=d_s_f", "WIN 32,0,0,465",
				"http://example.org/page", "http://example.org/player.swf");
		IMediaStream stream = new IMediaStream(mApp, client, null, "cam3", null);
		if (pLive) stream.getProperties().setProperty("isLive", true);
		mStats.onStreamCreate(stream);
		return stream;
	}

	/**
	 * Fails unless onStreamCreate attached exactly one listener.
	 */
	private static IMediaStreamActionNotify listener(IMediaStream pStream) {
		assertEquals(1, pStream.getClientListeners().size());
		return pStream.getClientListeners().get(0);
	}

	/**
	 * Drains the writer first, since rows are written on its thread.
	 */
	private static List<Map<String, Object>> rows(int pClientId) throws Exception {
		StatsDb.drainWriter();
		return StatsDb.rows("wowzaclientid", Integer.toString(pClientId));
	}

	@Test
	public void playInsertsOneRowThatStopClosesAndDestroyDetaches() throws Exception {
		int clientId = StatsDb.uniqueClientId();
		IMediaStream stream = stream("rtmp://127.0.0.1:1935/stats/_definst_", clientId, false);
		listener(stream).onPlay(stream, "cam3", 0, -1, 1);
		// a second play before stop, and a pause of a VOD stream, change nothing
		listener(stream).onPlay(stream, "cam3", 0, -1, 1);
		listener(stream).onPause(stream, true, 5);
		List<Map<String, Object>> rows = rows(clientId);
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		// A play writes encoder 0; the publish in the next test writes 1.
		assertEquals(0, ((Number) row.get("encoder")).intValue());
		assertEquals("vod", row.get("sessiontype"));
		assertEquals("rtmp", row.get("streamingtype"));
		assertEquals("127.0.0.1", row.get("serverip"));
		// The URL joins the client's URI and the stream name.
		assertEquals("rtmp://127.0.0.1:1935/stats/_definst_/cam3", row.get("url"));
		// "Flash/" is put before the client's flash version string.
		assertEquals("Flash/WIN 32,0,0,465", row.get("clientplayer"));
		assertEquals("9", row.get("vsquserid"));
		assertNull(row.get("endtime"));

		listener(stream).onStop(stream);
		// Stop must fill in the end time of the open row.
		assertNotNull(rows(clientId).get(0).get("endtime"));

		mStats.onStreamDestroy(stream);
		assertTrue(stream.getClientListeners().isEmpty());
	}

	@Test
	public void publishWritesEncoderOneAndALivePauseClosesIt() throws Exception {
		int clientId = StatsDb.uniqueClientId();
		IMediaStream stream = stream("rtmp://127.0.0.1:1935/stats/_definst_", clientId, true);
		listener(stream).onPublish(stream, "cam3", false, false);
		Map<String, Object> row = rows(clientId).get(0);
		assertEquals(1, ((Number) row.get("encoder")).intValue());
		assertEquals("live", row.get("sessiontype"));

		// For a live stream a pause closes the row, unlike the VOD pause in the test above.
		listener(stream).onPause(stream, true, 0);
		assertNotNull(rows(clientId).get(0).get("endtime"));
	}

	@Test
	public void aLivePlayResumedAfterAPauseGetsANewRow() throws Exception {
		int clientId = StatsDb.uniqueClientId();
		IMediaStream stream = stream("rtmp://127.0.0.1:1935/stats/_definst_", clientId, true);
		listener(stream).onPlay(stream, "cam3", -2, -1, 1);
		listener(stream).onPause(stream, true, 0);
		// A pause with false resumes; for a live stream the resume must open a second row.
		listener(stream).onPause(stream, false, 0);
		List<Map<String, Object>> rows = rows(clientId);
		assertEquals(2, rows.size());
		assertNotNull(rows.get(0).get("endtime"));
		assertEquals(0, ((Number) rows.get(1).get("encoder")).intValue());
		assertNull(rows.get(1).get("endtime"));
	}

	@Test
	public void destroyClosesAnOpenRow() throws Exception {
		int clientId = StatsDb.uniqueClientId();
		IMediaStream stream = stream("rtmp://127.0.0.1:1935/stats/_definst_", clientId, true);
		listener(stream).onPublish(stream, "cam3", false, false);
		// Destroying a stream that has an open row must close that row.
		mStats.onStreamDestroy(stream);
		assertNotNull(rows(clientId).get(0).get("endtime"));
	}

	@Test
	public void streamsOfOtherClientsGetNoListener() throws Exception {
		// An http URI and a null client both leave the stream without a listener.
		assertTrue(stream("http://127.0.0.1:1935/stats/_definst_", StatsDb.uniqueClientId(), false).getClientListeners().isEmpty());
		IMediaStream noClient = new IMediaStream(mApp, null, null, "cam3", null);
		mStats.onStreamCreate(noClient);
		assertTrue(noClient.getClientListeners().isEmpty());
	}
}
