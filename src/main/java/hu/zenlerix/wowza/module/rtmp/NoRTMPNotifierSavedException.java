package hu.zenlerix.wowza.module.rtmp;

/**
 * Ezzel dobjuk, ha lezárul egy RTMP munkamenetünk, ám ennek a munkamenetnek nincs eltárolt listener objektuma (IMediaStreamActionNotify).
 *
 */
public class NoRTMPNotifierSavedException extends Exception {

	public NoRTMPNotifierSavedException() {
		super();
	}

	/**
	 * The message tells the onStreamDestroy cases apart: no stored listener, wrong type, or null
	 * data.
	 */
	public NoRTMPNotifierSavedException(String message) {
		super(message);
	}
	
}
