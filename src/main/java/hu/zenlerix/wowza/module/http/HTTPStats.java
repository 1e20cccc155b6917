package hu.zenlerix.wowza.module.http;

import com.wowza.wms.httpstreamer.model.IHTTPStreamerSession;

import hu.zenlerix.wowza.module.DBRecord;
import hu.zenlerix.wowza.module.NoParametersException;
import hu.zenlerix.wowza.module.URLParameterParser;

import org.apache.log4j.Logger;

/**
 * HTTP munkamenetek statisztikájának gyűjtéséért felelős osztály
 *
 */
public class HTTPStats {
	
	
	private static final Logger logger = Logger.getLogger(HTTPStats.class);
	
	
	/**
	 * Felépít egy {@link HTTPDBRecord} mentési rekordot egy HTTP session létrehozásakor.
	 * 
	 * @param httpSession
	 * 		HTTP session
	 * @param pTableName
	 * 		HTTP logokat tartalmazó MySQL tábla neve
	 * @return
	 * 		HTTPDBRecord csatlakozási esemény felvételéhez
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static HTTPDBRecord onHTTPSessionCreate(IHTTPStreamerSession httpSession, String pTableName) throws NoParametersException {
		logger.debug("onHTTPSessionCreate(" + httpSession + ") called");
		
		// A null session is rejected before any of its fields is read.
		if (httpSession == null) {
			throw new NoParametersException();
		}
		
		// The start time is the wall-clock moment this record is built, not a time taken from the
		// session.
		long startTime = System.currentTimeMillis();
		
		// All four values are parsed from the same query string of the session.
		String userId = URLParameterParser.userIDParser(httpSession.getQueryStr()); 
		String vsqsessionid = URLParameterParser.vsqsessionIDParser(httpSession.getQueryStr());
		String vsqdomain = URLParameterParser.vsqdomainParser(httpSession.getQueryStr());
		String vsqrecordingfeedid = URLParameterParser.vsqrecordingfeedIDParser(httpSession.getQueryStr());
		String httpSessionID = httpSession.getSessionId();
		
		// Stays null when the session has no app instance or no application.
		String wowzaAppId = null;
		if (httpSession.getAppInstance() != null && httpSession.getAppInstance().getApplication() != null) {
			wowzaAppId = httpSession.getAppInstance().getApplication().getName();
		}
		
		String wowzaStreamName = httpSession.getStreamName();
		// Both stay "unknown" for any code not listed in the switches below.
		String streamingMethod = "unknown";
		String sessionType = "unknown";
		
		// Munkamenet típusának kinyerése
		switch (httpSession.getSessionType()) {
			case 1:
				sessionType = "live";
				break;
			case 2:
				sessionType = "vod";
				break;
			case 3:
				sessionType = "livedvr";
				break;
			default:
				break;
		}
		
		// A lejátszó streaming metódusának meghatározása
		switch (httpSession.getSessionProtocol()) {
			case 2:
				streamingMethod = "sanjose";
				break;
			case 0:
				streamingMethod = "smoothstreaming";
				break;
			case 1:
				streamingMethod = "cupertino";
				break;
			case 4:
				streamingMethod = "mpegdash";
				break;
			case 5:
				streamingMethod = "dvrchunks";
				break;
			case 3:
				streamingMethod = "webmstreaming";
				break;
			default:
				break;
		}
		
		String serverIP = httpSession.getServerIp();
		String clientIP = httpSession.getIpAddress();
		String url = "http://" + httpSession.getServerIp() + ":" + httpSession.getServerPort() + "/" + httpSession.getUri();
		String clientPlayer = httpSession.getUserAgent();
		String referrer = httpSession.getReferrer();
		
		// The single stream name is split into local and remote parts for separate columns.
		return new HTTPDBRecord(pTableName, vsqsessionid, vsqdomain, vsqrecordingfeedid, httpSessionID, startTime, userId, wowzaAppId, sessionType,
				URLParameterParser.getLocalStreamName(wowzaStreamName), URLParameterParser.getRemoteStreamName(wowzaStreamName),
				streamingMethod, serverIP, clientIP, url, referrer, clientPlayer);
	}
	
	
	/**
	 * Elkészíti a HTTP session befejeződésekor mentendő rekordot.
	 * 
	 * @param httpSession
	 * 		Lezárt HTTP session
	 * @param pTableName
	 * 		HTTP logokat tartalmazó MySQL tábla neve
	 * @return
	 * 		HTTPDBRecord lezárt HTTP session esetére
	 * @throws NoHttpSessionIdException 
	 * 		Ha nincs a lezárt HTTP sessionhöz mentett azonosító
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static DBRecord onHTTPSessionDestroy(IHTTPStreamerSession httpSession, String pTableName) throws NoHttpSessionIdException, NoParametersException {
		logger.debug("onHTTPSessionDestroy(" + httpSession + ") called");
		
		if (httpSession == null) {
			throw new NoParametersException();
		}
		
		// The end time is taken now. The UPDATE closes only rows that started at or before it.
		long endTime = System.currentTimeMillis();
		return new HTTPDBRecord(pTableName, endTime, httpSession.getSessionId(), httpSession.getServerIp());
	}
}
