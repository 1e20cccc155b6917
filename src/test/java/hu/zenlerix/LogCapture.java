package hu.zenlerix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Test helper: collects the messages logged through log4j while it is open. */
public class LogCapture extends AppenderSkeleton implements AutoCloseable {

	/**
	 * Appenders are called on whatever thread logs, so the list must take adds from worker threads
	 * while the test reads it.
	 */
	private final List<String> mMessages = new CopyOnWriteArrayList<String>();

	public LogCapture() {
		// Attached to the root logger, so it sees every logger that passes its events up to the
		// root.
		Logger.getRootLogger().addAppender(this);
	}

	/** How many messages start with the prefix. */
	public int count(String pPrefix) {
		int count = 0;
		for (String message : mMessages)
			if (message.startsWith(pPrefix)) count++;
		return count;
	}

	@Override
	protected void append(LoggingEvent pEvent) {
		// Only the message text is kept, so count() matches on text, never on level or logger
		// name.
		mMessages.add(pEvent.getRenderedMessage());
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

	@Override
	public void close() {
		// Without this the appender stays on the root logger and later tests count these messages
		// too.
		Logger.getRootLogger().removeAppender(this);
	}
}
