package hu.zenlerix.wowza.module.rtmp;

import com.wowza.wms.application.WMSProperties;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamActionNotify;
import com.wowza.wms.stream.IMediaStreamActionNotify3;

import hu.zenlerix.wowza.module.NoParametersException;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * RTMP munkamenetek statisztikájának gyűjtéséért felelős osztály
 *
 */
public class RTMPStats {

	
	private static final Logger logger = Logger.getLogger(RTMPStats.class);


	/** Stream létrehozásakor állítódik elő a listener ID-ja, értéke minden egyes új RTMP stream esetén növekszik */
	private static long smStreamListenerID = Long.MIN_VALUE;
	
	
	/**
	 * Az IMediaStream objektum létrehozásakor RTMP stream esetén hozzáfűzi a statisztikához szükséges listenert.
	 * 
	 * @param stream
	 * 		A stream	
	 * @param mysqlURL
	 * 		MySQL adatbázisunk URL-je
	 * @param pMysqlTable
	 * 		RTMP logokat tartalmazó MySQL tábla neve
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static void onStreamCreate(IMediaStream stream, String mysqlURL, String pMysqlTable) throws NoParametersException {
		
		logger.debug("onStreamCreate() called");
		
		if (stream == null) {
			throw new NoParametersException();
		}
		
		// A stream létrehozásának ideje, a listener ezt kapja kezdőidőpontként
		long now = System.currentTimeMillis();
		
		// The client may be null, and in that case an empty string is logged.
		logger.debug("client URL: " + ((stream.getClient() == null) ? "" : stream.getClient().getUri()));
		
		if (stream.getProperties() != null) {
			logger.debug("stream properties: " + Arrays.toString(stream.getProperties().getAllAsStrings()));
		}
		
		// Only clients whose URI starts with "rtmp" get a listener. All others are just logged and
		// left without a stored entry.
		if (stream.getClient() != null && stream.getClient().getUri().startsWith("rtmp")) { 	
			long id;
			synchronized (RTMPStats.class) {
				// Post-increment under the class lock, so concurrent stream creations never share
				// an id. The counter starts at Long.MIN_VALUE, so the first id is
				// -9223372036854775808.
				id = smStreamListenerID++;
			}
			logger.debug("RTMP session, generated rtmp internal id: " + id);

			
			// A missing "isLive" property counts as false.
			boolean isLive = stream.getProperties().getPropertyBoolean("isLive", false);
			IMediaStreamActionNotify3 actionNotify = new StreamListener(mysqlURL, pMysqlTable, id, now, isLive);
			stream.addClientListener(actionNotify);

			// Stored under the client ID so that onStreamDestroy can find this listener again.
			// Locking the same properties object as onStreamDestroy keeps the put and the get from
			// interleaving.
			final WMSProperties props = stream.getProperties();
			synchronized (props) {
				// Mentjük, hogy onStreamDestroy-nál képesek legyünk összerendelni a stream-et a listenerrel
				props.put(stream.getClientId(), actionNotify);
			}
		} else {
			logger.debug("Non-RTMP session. Ignoring");
		}
	}
	
	
	/**
	 * Kiveszi a streamhez mentett listenert, és elkészíti a sor módosításához szükséges rekordot ez alapján.
	 * Kérésre a listenert el is távolítja a streamről.
	 * 
	 * @param stream
	 * 		Az IMediaStream megszűnő példánya
	 * @param pRemoveListener
	 * 		Legyen-e eltávolítva a {@link StreamListener} a streamről; {@code false} esetén a listener a streamen marad
	 * @return
	 * 		A lezárt munkamenethez tartozó DBRecord
	 * @throws NoRTMPNotifierSavedException 
	 * 		Nem volt eltárolva használható streamlistenere a streamnek
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static RTMPDBRecord onStreamDestroy(IMediaStream stream, boolean pRemoveListener) throws NoRTMPNotifierSavedException, NoParametersException {
		if (stream == null) {
			throw new NoParametersException();
		}
		
		
		logger.debug("onStreamDestroy(): cid = " + stream.getClientId());
		
		IMediaStreamActionNotify actionNotify;
		
		final WMSProperties props = stream.getProperties();
		synchronized (props) {
			// Looks up the entry under the same client ID used at creation. A stream whose client
			// got no listener has no entry, which leads to the "No stored" exception.
			actionNotify = (IMediaStreamActionNotify) props.get(stream.getClientId());
		}
		
		
		if (actionNotify != null) {
			if (pRemoveListener) {
				// Removal happens before the type check, so a stored object of another type is
				// still detached.
				stream.removeClientListener(actionNotify);
			}
			
			if (! (actionNotify instanceof StreamListener)) {
				throw new NoRTMPNotifierSavedException("Stored IMediaStreamActionNotify is not StreamListener");
			}
			
			final StreamListener streamListener = (StreamListener) actionNotify;
			if (streamListener.getServerIP() != null && streamListener.getWowzaClientID() != null) {
				// The end time is now, and the table is the one the listener was created with.
				return new RTMPDBRecord(streamListener.getTableName(), System.currentTimeMillis(), streamListener.getWowzaClientID(), streamListener.getServerIP());
			} else {
				throw new NoRTMPNotifierSavedException("Stored IMediaStreamActionNotify has null data");
			}
		} else {
			throw new NoRTMPNotifierSavedException("No stored IMediaStreamActionNotify");
		}
	}
	

	/**
	 * Lezárja a stream statisztikáját, eltávolítja a listenert, és generál egy RTMPDBRecord objektumot.
	 * 
	 * @param stream
	 * 		A lezárandó szerveroldali folyam
	 * @return
	 * 		Csomagoló RTMPDBRecord objektum a statisztika logoláshoz
	 * @throws NoRTMPNotifierSavedException
	 * 		Ha nem volt használható {@link StreamListener}
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static RTMPDBRecord onStreamDestroy(IMediaStream stream) throws NoRTMPNotifierSavedException, NoParametersException {
		// This default variant also detaches the listener from the stream.
		return onStreamDestroy(stream, true);
	}
	
	
	/**
	 * Lezárja a stream statisztikáját és generál egy RTMPDBRecord objektumot.
	 * 
	 * A listenert nem távolítja el a lezárt streamről.
	 * 
	 * @param stream	Stream
	 * @return			Csomagoló RTMPDBRecord objektum a statisztika logoláshoz
	 * @throws NoRTMPNotifierSavedException
	 * 		Ha nem volt használható {@link StreamListener}
	 * @throws NoParametersException
	 * 		Ha nem volt paraméterezve a műveletet elvégző metódus.
	 */
	public static RTMPDBRecord onStreamDestroyWithoutRemove(IMediaStream stream) throws NoRTMPNotifierSavedException, NoParametersException {
		// Leaves the listener on the stream and only builds the closing record.
		return onStreamDestroy(stream, false);
	}	
}
