package hu.zenlerix.wowza.module.rtmp;

/**
 * Ezzel dobjuk, ha egy munkamenetünk nem RTMP típusú munkamenet.
 *
 */
public class NoRTMPSessionException extends Exception {

	/**
	 * Carries no message, and only the type signals the case.
	 */
	public NoRTMPSessionException() {
		super();
	}

	
}
