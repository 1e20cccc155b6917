package hu.zenlerix.wowza.module.http;

/**
 * Ezzel dobjuk, ha lezárul egy HTTP munkamenetünk, ám ennek a munkamenetnek nincs mentett azonosítója.
 *
 */
public class NoHttpSessionIdException extends Exception {

	/**
	 * Carries no message, so the exception type alone signals the case.
	 */
	public NoHttpSessionIdException() {
		super();
	}

	
}
