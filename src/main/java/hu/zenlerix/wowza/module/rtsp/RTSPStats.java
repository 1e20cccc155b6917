package hu.zenlerix.wowza.module.rtsp;

import com.wowza.wms.application.IApplicationInstance;
import com.wowza.wms.application.WMSProperties;
import com.wowza.wms.rtp.model.IRTSPActionNotify;
import com.wowza.wms.rtp.model.RTPSession;

import hu.zenlerix.wowza.module.DBRecord;
import hu.zenlerix.wowza.module.NoParametersException;

public class RTSPStats
{

	public static void onRTPSessionCreate(RTPSession rtpSession, String mysqlURL, String pMysqlTable) throws NoParametersException
	{
	    // A null session throws instead of returning quietly; the other missing pieces below
	    // silently skip registration.
	    if(null==rtpSession)
	    {
	    	throw new NoParametersException();
	    }
	    
	    IApplicationInstance appInstance = rtpSession.getAppInstance();
	    if(appInstance!=null)
	    {
	        WMSProperties props = appInstance.getProperties();
	        if(props!=null)
	        {
		    	if(rtpSession.getSessionId()!=null)
		    	{
		    		// Locking the shared properties keeps listener registration and storage
		    		// together, so they stay consistent with concurrent destroy calls.
		    		synchronized(props)
		    		{
		    			RTPSessionListenter sessionListener = new RTPSessionListenter(mysqlURL, pMysqlTable);
		    			rtpSession.addActionListener(sessionListener);
		    			// This entry is keyed by session ID. A later create with the same ID
		    			// replaces it.
		    			props.put(rtpSession.getSessionId(), new RTSPSessionData(sessionListener, rtpSession.getServerIp()));
		    		}
		    	}
	    	}
	    }
	}

	public static DBRecord onRTPSessionDestroy(RTPSession rtpSession, boolean pRemoveListener, String pTableName) throws NoParametersException, NoRTSPNotifierSavedException, RTSPSessionWithNullServerIPException
	{
	    if(null==rtpSession)
	    {
	    	throw new NoParametersException();
	    }
	    // The end time is taken before any lookups, so it reflects when the destroy call began.
	    long endTime = System.currentTimeMillis();
	    
	    IApplicationInstance appInstance = rtpSession.getAppInstance();
	    if(appInstance!=null)
	    {
	        WMSProperties props = appInstance.getProperties();
	        if(props!=null)
	        {
		    	if(rtpSession.getSessionId()!=null)
		    	{
		    		IRTSPActionNotify sessionListener;
		    		String serverIP;
		    		// Only the read of the stored data, and on the final destroy the removal of its
		    		// entry, is done under the lock. The listener is detached outside it.
		    		synchronized(props)
		    		{
		    			RTSPSessionData sessionData = (RTSPSessionData)(pRemoveListener ? props.remove(rtpSession.getSessionId()) : props.get(rtpSession.getSessionId()));
		    			if(sessionData==null) throw new NoRTSPNotifierSavedException("no saved session data");
		    			sessionListener = sessionData.getRtspSessionListener();
		    			serverIP = sessionData.getServerIP();
		    		}
		    		// The closing record is built whenever a listener is stored; the listener is
		    		// removed only when asked, so a live pause keeps it for a later PLAY.
		    		if(sessionListener!=null)
		    		{
		    			if(pRemoveListener) rtpSession.removeActionListener(sessionListener);
		    			// When asked, the listener has already been removed when this throws, so the
		    			// session stays without a listener.
		    			if(serverIP==null)
		    			{
			    			throw new RTSPSessionWithNullServerIPException();
		    			}
		    			return new RTSPDBRecord(pTableName, endTime, rtpSession.getSessionId(), serverIP);
		    		}
		    		else
		    		{
		    			throw new NoRTSPNotifierSavedException("no stored action listener");
		    		}
		    	}
		    	else
		    	{
		    		throw new NoRTSPNotifierSavedException("rtpSession.getSessionId() is null");
		    	}
	    	}
	    	else
	    	{
	    		throw new NoRTSPNotifierSavedException("appInstance.getProperties() is null");
	    	}
	    }
	    else
		{
			throw new NoRTSPNotifierSavedException("rtpSession.getAppInstance() is null");
		}
	}

	/**
	 * The default close removes the listener as well.
	 */
	public static DBRecord onRTPSessionDestroy(RTPSession rtpSession, String pTableName) throws NoParametersException, NoRTSPNotifierSavedException, RTSPSessionWithNullServerIPException
	{
		return onRTPSessionDestroy(rtpSession, true, pTableName);
	}
	
	public static DBRecord onRTPSessionDestroyWithoutRemove(RTPSession rtpSession, String pTableName) throws NoParametersException, NoRTSPNotifierSavedException, RTSPSessionWithNullServerIPException
	{
		return onRTPSessionDestroy(rtpSession, false, pTableName);
	}
	
}
