/*
 * Example that plays the streaming server's part, not part of the product: it loads the stats
 * module and the diagnostic module into an application each and plays one HTTP, RTSP and RTMP
 * session through each, calling the handlers and listeners in the order a server would.
 * Arguments: the JDBC URL and the table for the stats module.
 */
package example;

import com.wowza.wms.amf.AMFDataList;
import com.wowza.wms.application.IApplication;
import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.client.IClient;
import com.wowza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.wowza.wms.mediacaster.IMediaCaster;
import com.wowza.wms.mediacaster.IMediaCasterNotify2;
import com.wowza.wms.request.RequestFunction;
import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtp.model.RTPStream;
import com.wowza.wms.rtsp.RTSPRequestMessage;
import com.wowza.wms.rtsp.RTSPResponseMessages;
import com.wowza.wms.server.RtmpRequestMessage;
import com.wowza.wms.stream.IMediaReader;
import com.wowza.wms.stream.IMediaReaderActionNotify;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify;
import com.wowza.wms.stream.IMediaStreamNotify;
import com.wowza.wms.vhost.HostPort;
import com.wowza.wms.vhost.IVHost;
import com.wowza.wms.vhost.IVHostHTTPStreamerRequestValidator;

import hu.zenlerix.test.TestModule;
import hu.zenlerix.wowza.module.WowzaStats;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Everything runs on the main thread. Each module gets onAppStart and then one round of sessions.
 * The ids end in 1 or 2, so the two modules never share a session id, client id or stream name.
 */
public class ExampleServer
{
    private static final Logger logger = Logger.getLogger(ExampleServer.class);
    private static final String SERVER_IP = "127.0.0.1";

    public static void main(String[] args) throws Exception
    {
        // With no arguments, a local MySQL URL and the table wowzastats are used. A single
        // argument replaces only the URL.
        String url = args.length > 0 ? args[0] : "jdbc:mysql://localhost:3306/wowzastats?user=wowza&password=wowza";
        String table = args.length > 1 ? args[1] : "wowzastats";

        IApplicationInstance statsApp = new IApplicationInstance(new IApplication("stats"), "_definst_");
        // These properties are set before onAppStart is called below, so they are already in place
        // when the stats module starts.
        statsApp.getProperties().setProperty("WowzaStatsMySQLURL", url);
        statsApp.getProperties().setProperty("WowzaStatsMySQLStatsTable", table);
        WowzaStats stats = new WowzaStats();
        IApplicationInstance testApp = new IApplicationInstance(new IApplication("test"), "_definst_");
        TestModule test = new TestModule();

        call(stats, "onAppStart", statsApp);
        call(test, "onAppStart", testApp);

        // The start time in milliseconds makes the ids differ from run to run. For example, run
        // 1700000001234 gives 17000000012341 for the stats module and 17000000012342 for the test
        // module.
        String run = Long.toString(System.currentTimeMillis());
        playSessions(stats, statsApp, run + "1");
        playSessions(test, testApp, run + "2");

        // the writer's queue is drained once this returns: every record has been written
        WowzaStats.smDBWriter.shutdown();
        logger.info("Example done: SELECT * FROM " + table + " WHERE wowzaappid = 'stats'");
    }

    /** Calls the module's handler of that name, when it has one, as the server does. */
    private static void call(Object module, String handler, Object... args) throws Exception
    {
        // Every public method, inherited ones included, that has this name and argument count is
        // invoked, so matching overloads all run. A module without such a method is skipped
        // silently. An exception thrown inside a handler arrives wrapped in
        // InvocationTargetException.
        for (Method method : module.getClass().getMethods())
            if (method.getName().equals(handler) && method.getParameterCount() == args.length)
                method.invoke(module, args);
    }

    private static void playSessions(Object module, IApplicationInstance app, String id) throws Exception
    {
        String appName = app.getApplication().getName();
        // For id 17000000012341 this gives
        // uid=17000000012341&sessionid=example_17000000012341_feed17000000012341. The same query
        // is passed to every session and stream of this round.
        String query = "uid=" + id + "&sessionid=example_" + id + "_feed" + id;
        // This origin URL serves as the stream name of the HTTP stream, the RTSP stream and the
        // live RTMP stream alike.
        String remoteName = "wowz://origin:1935/live/_definst_/cam" + id;

        // HTTP (cupertino): create, one request through the virtual host's validator, destroy
        IVHost vhost = new IVHost();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user-agent", "ExamplePlayer/1.0");
        headers.put("referer", "http://example.org/watch.html");
        // Session type 1 is live, and the cupertino class sets protocol 1. The client is null, so
        // getConnectionHolder().getClient() returns null for this session.
        HTTPStreamerSessionCupertino http = new HTTPStreamerSessionCupertino(vhost, app, "http" + id,
                new IMediaStream(app, null, null, remoteName, query), null, 1, SERVER_IP, 1935, "127.0.0.10",
                appName + "/cam" + id + "/playlist.m3u8", query, headers);
        call(module, "onHTTPSessionCreate", http);
        call(module, "onHTTPCupertinoStreamingSessionCreate", http);
        // The validator is only present if one of the create handlers above set one on this vhost;
        // otherwise the request step is skipped.
        IVHostHTTPStreamerRequestValidator validator = vhost.getHTTPStreamerRequestValidator();
        if (validator != null)
        {
            // The request has type 20, the command play and client id -1. The path is the
            // session's URI, for example stats/cam17000000012341/playlist.m3u8.
            boolean accepted = validator.validateHTTPStreamerRequest(new RtmpRequestMessage(20, "play", -1), new HostPort(SERVER_IP, 1935), http.getUri());
            logger.info("HTTP request accepted: " + accepted);
        }
        call(module, "onHTTPCupertinoStreamingSessionDestroy", http);
        call(module, "onHTTPSessionDestroy", http);

        // RTSP (live): create, PLAY, PAUSE, PLAY, TEARDOWN, destroy
        RTPSession rtsp = new RTPSession(app, "rtsp" + id, new RTPStream(app, remoteName, true, SERVER_IP), SERVER_IP, "127.0.0.11",
                "rtsp://" + SERVER_IP + ":1935/" + appName + "/cam" + id, query, null, "ExamplePlayer/1.0");
        call(module, "onRTPSessionCreate", rtsp);
        RTSPRequestMessage req = new RTSPRequestMessage();
        RTSPResponseMessages resp = new RTSPResponseMessages();
        // Only listeners that the module added in onRTPSessionCreate are called. The second PLAY
        // after the PAUSE plays a resume.
        for (IRTSPActionNotify listener : rtsp.getActionListeners())
            listener.onPlay(rtsp, req, resp);
        for (IRTSPActionNotify listener : rtsp.getActionListeners())
            listener.onPause(rtsp, req, resp);
        for (IRTSPActionNotify listener : rtsp.getActionListeners())
            listener.onPlay(rtsp, req, resp);
        for (IRTSPActionNotify listener : rtsp.getActionListeners())
            listener.onTeardown(rtsp, req, resp);
        call(module, "onRTPSessionDestroy", rtsp);

        // RTMP: a player plays a VOD stream, an encoder publishes a live one
        String rtmpUri = "rtmp://" + SERVER_IP + ":1935/" + appName + "/_definst_";
        // The client id is the last four digits of the id, so it lies in 0..9999. For example,
        // 17000000012341 gives 2341, and the encoder then gets 2342.
        IClient player = new IClient(Integer.parseInt(id.substring(id.length() - 4)), app, rtmpUri, "127.0.0.12", query,
                "WIN 32,0,0,465", "http://example.org/watch.html", "http://example.org/player.swf");
        // The encoder connects with no page URL and no referrer, unlike the player.
        IClient encoder = new IClient(player.getClientId() + 1, app, rtmpUri, "127.0.0.13", query, "FMLE/3.0", null, null);
        call(module, "onConnect", player, new RequestFunction(), new AMFDataList());
        // For onCall the server passes the called method's name first, then the client, the
        // function and the arguments.
        call(module, "onCall", "getStreamLength", player, new RequestFunction(), new AMFDataList());
        call(module, "onConnect", encoder, new RequestFunction(), new AMFDataList());

        // No isLive property is set on this stream, unlike the live stream below, so it counts as
        // VOD.
        IMediaStream vod = new IMediaStream(app, player, null, "sample" + id + ".mp4", query);
        call(module, "onStreamCreate", vod);
        // Listeners exist only if onStreamCreate added them. onPlay gets start 0, length -1 and
        // reset 1, and then a seek and a pause at 10 seconds follow before the stop.
        for (IMediaStreamActionNotify listener : vod.getClientListeners())
        {
            listener.onPlay(vod, vod.getName(), 0, -1, 1);
            listener.onSeek(vod, 10);
            listener.onPause(vod, true, 10);
            listener.onStop(vod);
        }

        IMediaStream live = new IMediaStream(app, encoder, null, remoteName, query);
        // The value is a Boolean, and WMSProperties.getPropertyBoolean parses its text, so the
        // value true reads as true there.
        live.getProperties().setProperty("isLive", true);
        call(module, "onStreamCreate", live);
        for (IMediaStreamActionNotify listener : live.getClientListeners())
        {
            listener.onPublish(live, live.getName(), false, false);
            listener.onUnPublish(live, live.getName(), false, false);
        }
        // The streams are destroyed only after their listeners have run, and the clients
        // disconnect after their streams.
        call(module, "onStreamDestroy", vod);
        call(module, "onStreamDestroy", live);
        call(module, "onDisconnect", player);
        call(module, "onDisconnect", encoder);

        // the listeners registered with the application: a media stream, a media caster and a media reader
        for (IMediaStreamNotify listener : app.getMediaStreamListeners())
            listener.onMediaStreamCreate(live);
        // The caster wraps the live stream, so caster.getStream() gives listeners the same stream
        // that the stream listeners saw.
        IMediaCaster caster = new IMediaCaster(live);
        for (IMediaCasterNotify2 listener : app.getMediaCasterListeners())
        {
            listener.onMediaCasterCreate(caster);
            listener.onStreamStart(caster);
            listener.onStreamStop(caster);
            listener.onMediaCasterDestroy(caster);
        }
        // The reader is reported on the VOD stream; nothing is read from it.
        IMediaReader reader = new IMediaReader();
        for (IMediaReaderActionNotify listener : app.getMediaReaderListeners())
        {
            listener.onMediaReaderCreate(reader);
            listener.onMediaReaderOpen(reader, vod);
            listener.onMediaReaderClose(reader, vod);
        }
        // The live stream's destroy comes last, after the caster and reader events that refer to
        // it.
        for (IMediaStreamNotify listener : app.getMediaStreamListeners())
            listener.onMediaStreamDestroy(live);
    }
}
