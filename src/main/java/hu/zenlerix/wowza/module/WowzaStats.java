/*
 * Turns Wowza streaming events into database writes. onAppStart reads the MySQL URL and table from
 * application properties into fields that every handler passes on, so a write scheduled while
 * either is null is dropped by DBRecordWriterWorkerThread.exec. The HTTP create and destroy, RTP
 * destroy and stream destroy handlers get a DBRecord from HTTPStats, RTSPStats or RTMPStats and
 * schedule it on the shared smDBWriter pool with a new worker. The RTP and stream create handlers
 * hand the URL and table to RTSPStats or RTMPStats and schedule nothing here. Checked exceptions
 * from those helpers mean there is nothing to write and are logged at debug level.
 */
package hu.zenlerix.wowza.module;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.wowza.wms.module.ModuleBase;
import com.wowza.wms.rtp.model.RTPSession;
import com.wowza.wms.stream.IMediaStream;

import hu.zenlerix.common.threading.ThreadPool;
import hu.zenlerix.wowza.module.http.HTTPStats;
import hu.zenlerix.wowza.module.http.NoHttpSessionIdException;
import hu.zenlerix.wowza.module.rtmp.NoRTMPNotifierSavedException;
import hu.zenlerix.wowza.module.rtmp.RTMPStats;
import hu.zenlerix.wowza.module.rtsp.NoRTSPNotifierSavedException;
import hu.zenlerix.wowza.module.rtsp.RTSPSessionWithNullServerIPException;
import hu.zenlerix.wowza.module.rtsp.RTSPStats;

import org.apache.log4j.Logger;

public class WowzaStats extends ModuleBase {

	/**
	 * Static, so one pool is shared by every instance of this module; each job pairs a record with
	 * its own worker and so its own connection.
	 */
	public static final ThreadPool<DBRecord> smDBWriter = ThreadPool.create("DB writer", 1);
	private static final Logger logger = Logger.getLogger(WowzaStats.class);
	/**
	 * Null until onAppStart sets them, and still null after it if the property is missing.
	 */
	private String mysqlURL;
	private String mysqlTable;
	
	public void onHTTPSessionCreate(IHTTPStreamerSession httpSession) {
		try {
			DBRecord record = HTTPStats.onHTTPSessionCreate(httpSession, mysqlTable);
				// A new worker per record, because a worker keeps one connection field and closes
				// it at the end of exec.
				smDBWriter.scheduleJob(
						new DBRecordWriterWorkerThread(mysqlURL),
						record
				);
		} catch(NoParametersException npe) {
			logger.debug("onHTTPSessionCreate() called with null parameter. Ignoring.");
		}
		
	}
	
	public void onHTTPSessionDestroy(IHTTPStreamerSession httpSession) {
		try {
			DBRecord record = HTTPStats.onHTTPSessionDestroy(httpSession, mysqlTable);
				smDBWriter.scheduleJob(
					new DBRecordWriterWorkerThread(mysqlURL),
					record
				);
	
		} catch (NoParametersException npe) {
			logger.debug("onHTTPSessionDestroy() called with null parameter. Ignoring.");
			
		} catch(NoHttpSessionIdException nhsid) {
			logger.debug("onHTTPSessionDestroy() called but there is not stored http session ID. Ignoring.");			
		}
	}

	public void onRTPSessionCreate(RTPSession rtpSession) { 
		try {
			RTSPStats.onRTPSessionCreate(rtpSession, mysqlURL, mysqlTable);
		} catch(NoParametersException npe) {
			logger.debug("onRTPSessionCreate() called with null parameter. Ignoring.");	
		}
	}
	
	public void onRTPSessionDestroy(RTPSession rtpSession) {
		try {
			DBRecord record = RTSPStats.onRTPSessionDestroy(rtpSession, mysqlTable);
			smDBWriter.scheduleJob(
					new DBRecordWriterWorkerThread(mysqlURL),
					record
			);

		} catch(NoParametersException npe) {
			logger.debug("onRTPSessionCreate() called with null parameter. Ignoring.");			
			
		} catch(NoRTSPNotifierSavedException nrnse) {
			logger.debug("onRTPSessionCreate() called but saved session is not available. Ignoring.");			
		} catch(RTSPSessionWithNullServerIPException sessionNullIPexcept){
			logger.debug("onPause called on an RTSP live session with null serverIP. Ignoring.");
		}
	}
	
	
	public void onStreamCreate(IMediaStream stream) {
		try {
			RTMPStats.onStreamCreate(stream, mysqlURL, mysqlTable);
		} catch(NoParametersException npe) {
			logger.debug("onStreamCreate() called with null parameter. Ignoring.");	
		}		
	}
	
	public void onStreamDestroy(IMediaStream stream) {
		try {
			// Unlike the other destroy handlers, no table name is passed to RTMPStats here.
			DBRecord record = RTMPStats.onStreamDestroy(stream);
				smDBWriter.scheduleJob(
						new DBRecordWriterWorkerThread(mysqlURL),
						record
				);
	
		} catch (NoParametersException npe) {
			logger.debug("onStreamDestroy() called with null parameter. Ignoring.");
		} catch(NoRTMPNotifierSavedException nrnse) {
			logger.debug("onStreamDestroy() called but saved session is not available. Ignoring.");			
		}
	}
	
	public void onAppStart(IApplicationInstance appInstance) {
		getLogger().warn("Wowza Stats Module startup");
		logger.info("Wowza Stats Module startup");
		// A null result leaves the field null, and every later exec then returns without writing.
		mysqlURL = appInstance.getProperties().getPropertyStr("WowzaStatsMySQLURL");
			if (mysqlURL != null) {
				// Same password masking as the worker, so the logged URL shows password=*** in
				// place of the value.
				logger.info("MYSQL URL configured to: " + mysqlURL.replaceAll("password=[^&]*", "password=***"));
			} else {
				logger.warn("MYSQL URL is configured. Will not write DB.");
			}
		mysqlTable = appInstance.getProperties().getPropertyStr("WowzaStatsMySQLStatsTable");
			if (mysqlTable != null) {
				logger.info("MYSQL stats table configured to: " + mysqlTable);
			} else {
				logger.warn("MYSQL stats table is not configured. Will not write DB.");
			}
	     getLogger().warn("Wowza Stats Module startup end");	     
	}
	
	
}
