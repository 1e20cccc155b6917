/*
 * A media-server module that logs lifecycle events for RTSP sessions, client connections, media
 * streams and HTTP streaming sessions, and attaches listeners to them. Each RTP session gets an
 * RTPSessionListenter that is stored in the application instance's properties under the session id
 * and detached when the session is destroyed. Each media stream gets a StreamListener stored in
 * the stream's properties under a fixed key. On play, that listener starts a StreamStats whose
 * timer logs the stream's outgoing bytes every ten seconds; it is registered under the stream
 * itself and stopped on stop. HTTP session creation stores session details in the stream's
 * properties and sets this module as the virtual host's request validator, which logs each request
 * and accepts it.
 */
package hu.zenlerix.test;

import com.wowza.util.IOPerformanceCounter;
import com.wowza.wms.amf.AMFDataList;
import com.wowza.wms.amf.AMFPacket;
import com.wowza.wms.application.IApplication;
import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.application.WMSProperties;
import com.wowza.wms.client.IClient;
import com.wowza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.wowza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.wowza.wms.media.model.MediaCodecInfoAudio;
import com.wowza.wms.media.model.MediaCodecInfoVideo;
import com.wowza.wms.module.ModuleBase;
import com.wowza.wms.request.RequestFunction;
import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.rtp.model.RTPStream;
import com.wowza.wms.rtsp.RTSPRequestMessage;
import com.wowza.wms.rtsp.RTSPResponseMessages;
import com.wowza.wms.server.RtmpRequestMessage;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify3;
import com.wowza.wms.vhost.HostPort;
import com.wowza.wms.vhost.IVHostHTTPStreamerRequestValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The server calls the onXxx methods as event handlers. Implementing the validator interface lets
 * onHTTPSessionCreate register this same instance with the virtual host.
 */
public class TestModule extends ModuleBase implements IVHostHTTPStreamerRequestValidator
{
	public void onAppStart(IApplicationInstance appInstance)
	{
		// One MediaNotify listens to the application's media casters, media streams and media readers.
		MediaNotify mediaNotify = new MediaNotify();
		appInstance.addMediaCasterListener(mediaNotify);
		appInstance.addMediaStreamListener(mediaNotify);
		appInstance.addMediaReaderListener(mediaNotify);
	}

	/**
	 * A new listener is made for each session and kept in the application instance's properties
	 * under the session id. onRTPSessionDestroy looks it up by the same id so it detaches the
	 * exact instance that was added here.
	 */
	public void onRTPSessionCreate(RTPSession rtpSession)
	{
		IRTSPActionNotify sessionListener = new RTPSessionListenter();
		// The session id is used as the key, so listeners from sessions running at the same time
		// never overwrite each other.
		rtpSession.getAppInstance().getProperties().put(rtpSession.getSessionId(), sessionListener);
		rtpSession.addActionListener(sessionListener);
		
		getLogger().info("rtsp session create");
		getLogger().info("rtsp session "+rtpSession.getServerIp());
		getLogger().info("rtsp session IP "+rtpSession.getIp());
		getLogger().info("rtsp session query "+rtpSession.getQueryStr());
		getLogger().info("rtsp session referrer "+rtpSession.getReferrer());
	}
	
	public void onRTPSessionDestroy(RTPSession rtpSession)
	{
		IRTSPActionNotify sessionListener = null;
		
		WMSProperties props = rtpSession.getAppInstance().getProperties();
		synchronized(props)
		{
			// The lookup runs under the properties' own lock, the same object used as the monitor
			// elsewhere in this class. The entry is removed, since the session ends here.
			sessionListener = (IRTSPActionNotify)props.remove(rtpSession.getSessionId());
		}
		
		// The lookup is null when nothing was stored under this id. For example, a second destroy
		// for the same session finds nothing, because the first one removed the entry, and only
		// "rtsp session end" is logged.
		if (sessionListener != null)
		{
			rtpSession.removeActionListener(sessionListener);
			getLogger().info("removeClientListener: "+rtpSession.getSessionId());
		}
		getLogger().info("rtsp session end");
		
	}
	
	/**
	 * Only onPause, onPlay and onTeardown do anything; the other callbacks have empty bodies and
	 * exist only to satisfy the interface. As an inner class it logs through the enclosing
	 * module's getLogger().
	 */
	class RTPSessionListenter implements  IRTSPActionNotify{
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onAnnounce(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onAnnounce(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onDescribe(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onDescribe(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onGetParameter(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onGetParameter(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onOptions(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onOptions(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onPause(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onPause(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			// Pause, play and teardown each log the same eight session fields, so their output
			// differs only in the first label.
			getLogger().info("rtsp pause = "+rtspSession);
			getLogger().info("rtsp IP = "+rtspSession.getIp());
			getLogger().info("rtsp referrer = "+rtspSession.getReferrer());
			getLogger().info("rtsp serverip = "+rtspSession.getServerIp());
			getLogger().info("rtsp sessionid = "+rtspSession.getSessionId());
			getLogger().info("rtsp querystr = "+rtspSession.getQueryStr());
			getLogger().info("rtsp useragent = "+rtspSession.getUserAgent());
			getLogger().info("rtsp uri = "+rtspSession.getUri());
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onPlay(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onPlay(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			getLogger().info("rtsp play = "+rtspSession);
			getLogger().info("rtsp IP = "+rtspSession.getIp());
			getLogger().info("rtsp referrer = "+rtspSession.getReferrer());
			getLogger().info("rtsp serverip = "+rtspSession.getServerIp());
			getLogger().info("rtsp sessionid = "+rtspSession.getSessionId());
			getLogger().info("rtsp querystr = "+rtspSession.getQueryStr());
			getLogger().info("rtsp useragent = "+rtspSession.getUserAgent());
			getLogger().info("rtsp uri = "+rtspSession.getUri());
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onRecord(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onRecord(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onRedirect(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onRedirect(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onSetParameter(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onSetParameter(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}
		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onSetup(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onSetup(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			
		}

		/* 
		 * (non-Javadoc)
		 * @see com.wowza.wms.rtp.model.IRTSPActionNotify#onTeardown(com.wowza.wms.rtp.model.RTPSession, com.wowza.wms.rtsp.RTSPRequestMessage, com.wowza.wms.rtsp.RTSPResponseMessages)
		 */
		public void onTeardown(RTPSession rtspSession,
				RTSPRequestMessage req, RTSPResponseMessages resp) {
			getLogger().info("rtsp teardown = "+rtspSession);
			getLogger().info("rtsp IP = "+rtspSession.getIp());
			getLogger().info("rtsp referrer = "+rtspSession.getReferrer());
			getLogger().info("rtsp serverip = "+rtspSession.getServerIp());
			getLogger().info("rtsp sessionid = "+rtspSession.getSessionId());
			getLogger().info("rtsp querystr = "+rtspSession.getQueryStr());
			getLogger().info("rtsp useragent = "+rtspSession.getUserAgent());
			getLogger().info("rtsp uri = "+rtspSession.getUri());
		}
	}
	
	/**
	 * onConnect, onDisconnect and onCall only log and change nothing, so connections and calls go
	 * ahead with whatever the server does by default.
	 */
	public void onConnect(IClient client, RequestFunction  function, AMFDataList params)
	{
		getLogger().info("onConnect: cid = " + client.getClientId());
	}

	public void onDisconnect(IClient client)
    {
		getLogger().info("onDisconnect: cid = " + client.getClientId());
    }
	
	public void onCall(String handlerName, IClient client, RequestFunction function, AMFDataList params)
    {
        getLogger().info("onCall: " + handlerName);
    }
	
	/**
	 * The listener is stored under the fixed key "streamActionNotifier" so that onStreamDestroy
	 * can fetch the same instance and remove it from this stream. The put happens under the
	 * properties' lock, the same monitor the destroy path takes for its read.
	 */
	public void onStreamCreate(IMediaStream stream)
	{
		getLogger().info("onStreamCreate by: cid = " + stream.getClientId());
		IMediaStreamActionNotify3 actionNotify = new StreamListener();
		WMSProperties props = stream.getProperties();
		synchronized(props)
		{
			props.put("streamActionNotifier", actionNotify);
		}
		stream.addClientListener(actionNotify);
	}
	
	public void onStreamDestroy(IMediaStream stream)
	{
		getLogger().info("onStreamDestroy by: cid = " + stream.getClientId());
		IMediaStreamActionNotify3 actionNotify = null;
		WMSProperties props = stream.getProperties();
		synchronized(props)
		{
			// This reads the entry stored by onStreamCreate under the same key.
			actionNotify = (IMediaStreamActionNotify3)props.get("streamActionNotifier");
		}

		// The listener is null for a stream that never passed through onStreamCreate; then nothing
		// is removed and only the destroy line is logged.
		if (actionNotify != null)
		{
			stream.removeClientListener(actionNotify);
			getLogger().info("removeClientListener: " + stream.getSrc());
		}
	}

	public void onHTTPSessionCreate(IHTTPStreamerSession httpSession) 
	{
		IApplicationInstance serverAppInstance = httpSession.getAppInstance();
		IApplication serverApp = serverAppInstance.getApplication();
		IMediaStream stream = httpSession.getStream();
		IClient client = httpSession.getConnectionHolder().getClient();

		int streamtype = httpSession.getSessionProtocol();
		
		// The labels come only from these cases. There is no default, so a protocol value outside
		// -1 to 5 logs no label at all.
		switch(streamtype) {
			
			case -1:
				getLogger().info("Unknonwn streaming");
				break;
			case 0:
				getLogger().info("Smooth Streaming");
				break;
			case 1:
				getLogger().info("Cupertino Streaming");
				break;
			case 2:
				getLogger().info("San Jose Streaming");
				break;
			case 3:
				getLogger().info("WebM streaming");
				break;
			case 4:
				getLogger().info("MPEG Dash Streaming");
				break;
			case 5:
				getLogger().info("DVR chunks Streaming");
				break;
			
		}
		
		getLogger().info("onHTTPSessionCreate by: sessionid = " + httpSession.getSessionId());
		
		getLogger().info("* App Instance Name: "+serverAppInstance.getName());
		getLogger().info("* App Name: "+serverApp.getName());

		String streamName = httpSession.getStreamName();
		getLogger().info("* Stream Name: "+streamName);
		
		String streamTypeStr = "";
		// Session type 1 gives "live", 2 gives "vod" and 3 gives "livedvr". Any other value, for
		// example 0, falls to "unknown", which is logged further down as the app session type.
		switch(httpSession.getSessionType())
		{
		case 1:
			streamTypeStr = "live";
			break;
		case 2:
			streamTypeStr = "vod";
			break;
		case 3:
			streamTypeStr = "livedvr";
			break;
		default:
			streamTypeStr = "unknown";
			break;
		}
		getLogger().info("* HTTP header map: "+httpSession.getHTTPHeaderMap());
		getLogger().info("* Stream position: "+httpSession.getStreamPosition());
		getLogger().info("* App session type: "+streamTypeStr);
		getLogger().info("* SessionID: "+httpSession.getSessionId());
		getLogger().info("* ServerIP: "+httpSession.getServerIp());
		getLogger().info("* URL: http://"+httpSession.getServerIp()+":"+httpSession.getServerPort()+"/"+httpSession.getUri());
        getLogger().info("* Referrer: "+httpSession.getReferrer());
		
        // The StreamStats built here only holds data: start() is never called on it, so no timer
        // runs and its stream field stays null.
        StreamStats clientInfo = new StreamStats();
        getLogger().info("!CLIENT OBJECT IS CREATED!");
        	
        clientInfo.streamName = streamName;
        clientInfo.appName = serverApp.getName();
        clientInfo.streamName = httpSession.getStreamName();
        clientInfo.serverIP = httpSession.getServerIp();
        clientInfo.sessionID = httpSession.getSessionId();
        // With no client, the client fields keep their Java defaults: null strings, 0 for the ids
        // and protocol, and false for clientIsSecure.
        if(client != null) {
        	clientInfo.clientIP = client.getIp();
        	clientInfo.clientProtocol = client.getProtocol();
        	getLogger().info("* client.protocol: "+client.getProtocol());
        	clientInfo.clientIsSecure = client.isSecure();
        	getLogger().info("* client.isSecure: "+client.isSecure());
        	clientInfo.clientID = client.getClientId();
        }
    
        // The record is kept in the stream's own properties under "clientInfo". It is not kept in
        // the application instance, where onPlay registers its watchdogs.
        WMSProperties props = stream.getProperties();
        synchronized(props)
        {
        	props.put("clientInfo", clientInfo);
        }
        
        // This runs on every HTTP session creation, so the virtual host's validator is set to this
        // module again each time.
        httpSession.getVHost().setHTTPStreamerRequestValidator(this);
	}

	public void onHTTPSessionDestroy(IHTTPStreamerSession httpSession) 
	{
		getLogger().info("SanJose onHTTPStreamDestroy by: sessionid = " + httpSession.getSessionId());
	}

	public void onHTTPCupertinoStreamingSessionCreate(HTTPStreamerSessionCupertino httpSession) {
		getLogger().info("onHTTPCupertinoStreamingSessionCreate: sessionid = " + httpSession.getSessionId());
	}
	
	public void onHTTPCupertinoStreamingSessionDestroy(HTTPStreamerSessionCupertino httpSession) {
		getLogger().info("onHTTPCupertinoStreamingSessionDestroy: sessionid = " + httpSession.getSessionId());
	}
	
	/**
	 * One instance is attached to each stream by onStreamCreate. onPlay and onStop work together
	 * through the application instance's properties, using the stream as the key for that stream's
	 * StreamStats.
	 */
	class StreamListener implements IMediaStreamActionNotify3
	{
		@Override
		public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset)
		{
			getLogger().info("onPlay By: cid = " + stream.getClientId());
			
			// A non-null RTP stream means the stream is fed through RTP, and its transport details
			// are logged. Any other stream is logged as RTMP, whatever its real protocol.
			RTPStream rtp = stream.getRTPStream();
			if (rtp != null) {
				getLogger().info("RTP stream "+rtp);
				getLogger().info("RTP stream bind IP "+rtp.getRTSPBindIpAddress());
				getLogger().info("RTP stream transport mode "+rtp.getTransportMode());
				getLogger().info("RTP stream host "+rtp.getHost());
				getLogger().info("RTP stream outhost "+rtp.getOutHost());
				getLogger().info("RTP stream RTSP bind ip "+rtp.getRTSPBindIpAddress());
				getLogger().info("RTP stream media caster type "+rtp.getMediaCasterType());
				getLogger().info("RTP stream connectionIP address "+rtp.getRTSPConnectionIpAddress());
				getLogger().info("RTP stream originIP address "+rtp.getRTSPOriginIpAddress());
				getLogger().info("RTP stream session name "+rtp.getRTSPSessionName());
			} else {
				getLogger().info("RTMP stream found.");
			}
			
			// The incoming streamName parameter is replaced by stream.getName() for the log lines.
			streamName= stream.getName();
			getLogger().info("Stream Name: "+ streamName);
			getLogger().info("Play Start: "+ playStart);
			getLogger().info("Play Len: "+ playLen);
			getLogger().info("Play Reset: "+ playReset);
			getLogger().info("Stream type: "+ stream.getStreamType());
			getLogger().info("Client ID: "+ stream.getClientId());
			getLogger().info("Context: "+ stream.getContextStr());
			getLogger().info("Query str: "+ stream.getQueryStr());
			
			// The client can be null, so its fields are logged only when one is present.
			IClient client = stream.getClient();
			if (client != null) {
				getLogger().info("Flash ver: "+ client.getFlashVer());
				getLogger().info("IP: "+ client.getIp());
				getLogger().info("Page URL: "+ client.getPageUrl());
				getLogger().info("Protocol: "+ client.getProtocol());
				getLogger().info("Query: "+ client.getQueryStr());
				getLogger().info("Referrer: "+ client.getReferrer());
				getLogger().info("Origin URL: "+ client.getRepeaterOriginUrl());
				getLogger().info("Stream type: "+ client.getStreamType());
				getLogger().info("uri: "+ client.getUri());
	        }
			
			StreamStats watchdog = new StreamStats();
			getLogger().info("!CLIENT OBJECT IS CREATED!");
				
			try
			{
				// When getClient() throws, for example by dereferencing a null client, the
				// instance is taken from the RTP stream instead. If that is also null, the
				// exception goes to the outer catch.
				IApplicationInstance inst;
				try{
					inst = stream.getClient().getAppInstance();
				}catch(Exception e1){
					inst = stream.getRTPStream().getAppInstance();
				}
				watchdog.stream = stream;
				// start() schedules the timer before it reads the client. With a null client the
				// timer is already running when start() throws, which is why the catch below has
				// to call stop().
				watchdog.start();
				
				// The watchdog is registered under the stream itself, so that two clients playing the
				// same stream name each keep their own. If start() throws, this line is skipped and
				// nothing is registered.
				inst.getProperties().put(stream, watchdog);
			}
			catch(Exception e )
			{
				// An unregistered watchdog would never be stopped, so its timer is stopped here.
				getLogger().warn("StreamStats not registered: " + e);
				watchdog.stop();
			}
		}

		@Override
		public void onMetaData(IMediaStream stream, AMFPacket metaDataPacket)
		{
			getLogger().info("onMetaData By: cid = " + stream.getClientId());
		}

		/**
		 * Only logs; onPause further down receives the same isPause and location values.
		 */
		@Override
		public void onPauseRaw(IMediaStream stream, boolean isPause, double location)
		{
			getLogger().info("onPauseRaw By: cid = " + stream.getClientId() + " | location: " + location + " | isPause: " + isPause);
			getLogger().info("Stream type: "+ stream.getStreamType());
			getLogger().info("Client ID: "+ stream.getClientId());
			getLogger().info("Context: "+ stream.getContextStr());
			getLogger().info("Query str: "+ stream.getQueryStr());
		}

		@Override
		public void onSeek(IMediaStream stream, double location)
		{
			getLogger().info("onSeek By: cid = " + stream.getClientId() + " | location: " + location);
			getLogger().info("Stream type: "+ stream.getStreamType());
			getLogger().info("Client ID: "+ stream.getClientId());
			getLogger().info("Context: "+ stream.getContextStr());
			getLogger().info("Query str: "+ stream.getQueryStr());
		}

		@Override
		public void onStop(IMediaStream stream)
		{
			getLogger().info("onStop By: cid = " + stream.getClientId());
			getLogger().info("Stream type: "+ stream.getStreamType());
			getLogger().info("Client ID: "+ stream.getClientId());
			getLogger().info("Context: "+ stream.getContextStr());
			getLogger().info("Query str: "+ stream.getQueryStr());
			// Streams without a client (e.g. RTSP) never get a watchdog registered
			IClient client = stream.getClient();
			// The lookup uses the stream as key, matching the registration in onPlay, and removes it.
			StreamStats watchdog = client == null ? null : (StreamStats)client.getAppInstance().getProperties().remove(stream);
			if(watchdog!=null)
				watchdog.stop();
		}

		/**
		 * onUnPublish and onPublish only log; publishing streams get no StreamStats, since only
		 * onPlay creates one.
		 */
		@Override
		public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{
			getLogger().info("onUnPublish: cid = " + stream.getClientId() + " | isRecord: " + isRecord + " | isAppend: " + isAppend);
		}

		@Override
		public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{
			getLogger().info("onPublish: cid = " + stream.getClientId() + " | isRecord: " + isRecord + " | isAppend: " + isAppend);
		}

		@Override
		public void onPause(IMediaStream stream, boolean isPause, double location)
		{
			getLogger().info("onPause: cid = " + stream.getClientId() + " | location: " + location + " | isPause: " + isPause);
		}


        /**
         * The codec callbacks for audio and video have empty bodies, so codec details are ignored.
         */
        @Override
        public void onCodecInfoAudio(IMediaStream stream, MediaCodecInfoAudio codecInfoAudio)
        {
        }
        

        @Override
        public void onCodecInfoVideo(IMediaStream stream, MediaCodecInfoVideo codecInfoVideo)
        {
        }
        
	}
	
	
    /**
     * The per-stream watchdog. As an inner class it logs through the enclosing module. Its fields
     * are public and are filled either directly by onHTTPSessionCreate or by start() from the
     * stream's client.
     */
    private class StreamStats
    {
    	// Keep a reference to the timer
        public Timer mTimer;
      
        // Declare our timertask
        public TimerTask mTask = new TimerTask()
        { public void run ()
          { getLogger().info("Run StreamStats");
            // The task reads the stream field each time it runs, not when it is built, so it sees
            // a stream set after construction. Without a stream it logs only "Run StreamStats".
            if(stream!=null) {
            // The counter's getMessagesOutBytes() is logged as it stands at each run, as a running
            // figure rather than the change since the last tick.
            IOPerformanceCounter perf = stream.getMediaIOPerformance();
            getLogger().info("Perf: "+perf.getMessagesOutBytes());
            }
          }
        };
        
        /**
         * This must be set before start(), because start() reads the client and name from it
         * straight away.
         */
        public IMediaStream stream;
        /**
         * Despite its name, this holds the client object itself. start() fills it from the stream.
         */
        public IClient clientInfo;
        
    	public String streamName; 
    	public String appName;
    	public String clientIP;
    	public String serverIP;
    	public String sessionID;
    	public int clientID;
    	public int clientProtocol;
    	public boolean clientIsSecure;
    	
    	/**
    	 * Construction starts no timer. mTask is created here but only runs once start() schedules
    	 * it.
    	 */
    	public StreamStats(){}	
    	
    	/**
    	 * Call this at most once per instance. mTask can be scheduled only once, so a second
    	 * start(), even after stop(), makes Timer.schedule throw IllegalStateException.
    	 */
    	public void start()
       {
	        // The timer is created on demand, so stop() can drop it by setting it to null.
	        if (mTimer == null)
	        {   mTimer = new Timer();
	        }
	        // The first run comes 10 × 1000 = 10000 ms after start(), then every 10000 ms, so a
	        // stream played for 35 seconds logs three times, at 10, 20 and 30 seconds.
	        mTimer.schedule(mTask, 10 * 1000, 10 * 1000);
	        getLogger().info("Start StreamStats");
	
	        // A null client makes the next line throw a NullPointerException while the timer is
	        // already running; onPlay then calls stop(), which cancels it.
	        clientInfo = stream.getClient();

	        clientID = clientInfo.getClientId();
	        clientIP = clientInfo.getIp();
	        clientProtocol = clientInfo.getProtocol();
	        clientIsSecure = clientInfo.isSecure();
	        
	        getLogger().info("Client info: ID: "+clientID+" | IP: "+clientIP+" | Proto: "+clientProtocol+" | Secure: "+clientIsSecure);
	        
	        // The application name comes from the client, not from the stream.
	        IApplication serverApp = clientInfo.getApplication();
	        appName = serverApp.getName();
	        getLogger().info("AppName: "+appName);
	        streamName=stream.getName();
	        getLogger().info("StreamName: "+streamName);
	        
		}
	
		/**
		 * Safe to call more than once. Cancelling the timer stops later runs of mTask and ends the
		 * timer's thread, and setting it to null makes the next call skip this block.
		 */
		public void stop()
		{
			if (mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
				getLogger().info("Stop StreamStats");
			}
            // This line is logged on every call, even when no timer was running, so it also
            // appears for the failed-start path in onPlay.
            getLogger().info("!LOG CLIENT CONNECTION INFO INTO DB!");
		}
	}
	
	/**
	 * Called by the virtual host for HTTP streamer requests once onHTTPSessionCreate has installed
	 * this module. It logs the request type, FCS command, client id, host and port, and path.
	 */
	@Override
	public boolean validateHTTPStreamerRequest(RtmpRequestMessage request,
			HostPort hostPort, String path) {
		
		getLogger().info("req: "+request);
		getLogger().info("reqtype: "+request.getType());
		getLogger().info("reqfcs: "+request.getFcsCommand());
		getLogger().info("clientid: "+request.getClientId());
		getLogger().info("port: "+hostPort);
		getLogger().info("path: "+path);
		
		
		// Every request is accepted, whatever it contains, so this validator only logs.
		return true;
	}


	

}
