package hu.zenlerix.wowza.module;

/**
 * Thrown when a handler gets a null parameter; callers log it and ignore the event.
 */
public class NoParametersException extends Exception {
	// thrown when a handler is called with a null parameter
}
