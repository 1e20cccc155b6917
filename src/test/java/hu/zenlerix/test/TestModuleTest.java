/*
 * Calls TestModule's RTSP, RTMP, HTTP and application-start callbacks in the order the server
 * would, drives the listeners the module attaches, and counts the messages LogCapture collects by
 * prefix. The three fields are rebuilt for each test, so the application instance's properties and
 * listeners start empty each time. LogCapture opens after the objects are built and closes at the
 * end of each try, so only messages logged inside the try count.
 */
package hu.zenlerix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wowza.wms.application.IApplication;
import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.IClient;
import com.wowza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtp.model.RTPStream;
import com.wowza.wms.server.RtmpRequestMessage;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify3;
import com.wowza.wms.stream.IMediaStreamNotify;
import com.wowza.wms.vhost.HostPort;
import com.wowza.wms.vhost.IVHost;

import hu.zenlerix.LogCapture;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** The diagnostic module, called as the server calls it; what it does is what it logs. */
public class TestModuleTest {

	private final IApplicationInstance mApp = new IApplicationInstance(new IApplication("test"), "_definst_");
	private final TestModule mModule = new TestModule();
	private final IClient mClient = new IClient(5, mApp, "rtmp://127.0.0.1:1935/test/_definst_", "127.0.0.60", "uid=1", "WIN 32", "http://example.org/", null);

	@Test
	public void rtspSessionAndItsListenerAreLogged() {
		RTPSession session = new RTPSession(mApp, "rtsp1", new RTPStream(mApp, "cam", true, "127.0.0.1"), "127.0.0.1", "127.0.0.61",
				"rtsp://127.0.0.1/test/cam", "uid=1", null, "RTSPPlayer");
		try (LogCapture log = new LogCapture()) {
			mModule.onRTPSessionCreate(session);
			// onRTPSessionCreate must have attached this listener first; the test then plays,
			// pauses and tears down through it as an RTSP client would.
			IRTSPActionNotify listener = session.getActionListeners().get(0);
			listener.onPlay(session, null, null);
			listener.onPause(session, null, null);
			listener.onTeardown(session, null, null);
			mModule.onRTPSessionDestroy(session);

			assertEquals(1, log.count("rtsp session create"));
			assertEquals(1, log.count("rtsp play = "));
			assertEquals(1, log.count("rtsp pause = "));
			assertEquals(1, log.count("rtsp teardown = "));
			assertEquals(3, log.count("rtsp IP = 127.0.0.61"));
			assertEquals(1, log.count("rtsp session end"));
			assertTrue(session.getActionListeners().isEmpty());
			// Destroy must leave no application property under the session id "rtsp1".
			assertNull(mApp.getProperties().get("rtsp1"));
		}
	}

	@Test
	public void rtmpClientAndStreamAreLoggedAndPlayRunsTheStatsTimerUntilStop() {
		IMediaStream stream = new IMediaStream(mApp, mClient, null, "cam", null);
		try (LogCapture log = new LogCapture()) {
			mModule.onConnect(mClient, null, null);
			mModule.onCall("getStreamLength", mClient, null, null);
			mModule.onStreamCreate(stream);
			// The listener is cast to IMediaStreamActionNotify3 because the test calls its play,
			// seek, pause, metadata, stop, publish and unpublish callbacks.
			IMediaStreamActionNotify3 listener = (IMediaStreamActionNotify3) stream.getClientListeners().get(0);
			listener.onPlay(stream, "cam", 0, -1, 1);
			// Checked right after play: the stats timer has started once, before any stop.
			assertEquals(1, log.count("Start StreamStats"));
			assertEquals(1, log.count("Client info: ID: 5 | IP: 127.0.0.60"));
			listener.onSeek(stream, 3);
			listener.onPause(stream, true, 3);
			listener.onMetaData(stream, null);
			listener.onStop(stream);
			// onStop must stop the one timer that onPlay started.
			assertEquals(1, log.count("Stop StreamStats"));
			listener.onPublish(stream, "cam", false, false);
			listener.onUnPublish(stream, "cam", false, false);
			mModule.onStreamDestroy(stream);
			mModule.onDisconnect(mClient);

			assertEquals(1, log.count("onConnect: cid = 5"));
			assertEquals(1, log.count("onCall: getStreamLength"));
			assertEquals(1, log.count("Stream Name: cam"));
			assertEquals(1, log.count("onSeek By: cid = 5"));
			assertEquals(1, log.count("onPause: cid = 5"));
			assertEquals(1, log.count("onMetaData By: cid = 5"));
			assertEquals(1, log.count("onPublish: cid = 5"));
			assertEquals(1, log.count("onUnPublish: cid = 5"));
			assertEquals(1, log.count("onDisconnect: cid = 5"));
			// onStreamDestroy must detach the listener attached at onStreamCreate.
			assertTrue(stream.getClientListeners().isEmpty());
		}
	}

	@Test
	public void everyStatsTimerThatAPlayStartsIsStopped() {
		IClient other = new IClient(6, mApp, "rtmp://127.0.0.1:1935/test/_definst_", "127.0.0.63", "uid=2", "WIN 32", null, null);
		IMediaStream first = new IMediaStream(mApp, mClient, null, "cam", null);
		IMediaStream second = new IMediaStream(mApp, other, null, "cam", null);
		// A stream with a null client and an RTP stream as its source.
		IMediaStream noClient = new IMediaStream(mApp, null, new RTPStream(mApp, "cam", true, "127.0.0.1"), "cam", null);
		try (LogCapture log = new LogCapture()) {
			for (IMediaStream stream : Arrays.asList(first, second, noClient)) {
				mModule.onStreamCreate(stream);
				((IMediaStreamActionNotify3) stream.getClientListeners().get(0)).onPlay(stream, "cam", 0, -1, 1);
			}
			((IMediaStreamActionNotify3) first.getClientListeners().get(0)).onStop(first);
			((IMediaStreamActionNotify3) second.getClientListeners().get(0)).onStop(second);
			assertEquals(3, log.count("Start StreamStats"));
			// Only two onStop calls are made, yet three stops are expected, so the play of the
			// client-less stream must end its own timer without one.
			assertEquals(3, log.count("Stop StreamStats"));
		}
	}

	@Test
	public void httpSessionIsLoggedAndTheModuleValidatesTheVirtualHostsRequests() {
		IVHost vhost = new IVHost();
		IMediaStream stream = new IMediaStream(mApp, null, null, "cam", null);
		HTTPStreamerSessionCupertino session = new HTTPStreamerSessionCupertino(vhost, mApp, "http1", stream, mClient, 2, "127.0.0.1", 1935,
				"127.0.0.62", "test/cam/playlist.m3u8", "uid=1", new HashMap<String, String>());
		try (LogCapture log = new LogCapture()) {
			mModule.onHTTPSessionCreate(session);
			mModule.onHTTPCupertinoStreamingSessionCreate(session);
			// The module is expected to have set a request validator on the virtual host; it must
			// accept this request and log its command and path.
			assertTrue(vhost.getHTTPStreamerRequestValidator().validateHTTPStreamerRequest(new RtmpRequestMessage(20, "play", 5),
					new HostPort("127.0.0.1", 1935), "test/cam/playlist.m3u8"));
			mModule.onHTTPCupertinoStreamingSessionDestroy(session);
			mModule.onHTTPSessionDestroy(session);

			assertEquals(1, log.count("Cupertino Streaming"));
			assertEquals(1, log.count("* App session type: vod"));
			assertEquals(1, log.count("* URL: http://127.0.0.1:1935/test/cam/playlist.m3u8"));
			assertEquals(1, log.count("reqfcs: play"));
			assertEquals(1, log.count("path: test/cam/playlist.m3u8"));
			assertEquals(1, log.count("onHTTPCupertinoStreamingSessionCreate: sessionid = http1"));
			assertEquals(1, log.count("onHTTPCupertinoStreamingSessionDestroy: sessionid = http1"));
			assertEquals(1, log.count("SanJose onHTTPStreamDestroy by: sessionid = http1"));
			// The module must have left a "clientInfo" property on the session's stream.
			assertNotNull(stream.getProperties().get("clientInfo"));
		}
	}

	@Test
	public void appStartRegistersMediaNotify() {
		// Called before LogCapture opens, so anything logged at start-up is not counted.
		mModule.onAppStart(mApp);
		IMediaStream stream = new IMediaStream(mApp, mClient, null, "cam", null);
		try (LogCapture log = new LogCapture()) {
			// Every listener onAppStart registered is called with a new stream; exactly one "media
			// create" message is expected.
			for (IMediaStreamNotify listener : mApp.getMediaStreamListeners())
				listener.onMediaStreamCreate(stream);
			assertEquals(1, log.count("media create: "));
		}
	}
}
