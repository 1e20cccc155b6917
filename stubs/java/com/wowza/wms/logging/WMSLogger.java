/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.logging;

import org.apache.log4j.Logger;

/** The server's log; it writes through log4j. */
public class WMSLogger
{
    /**
     * Only info and warn here; the server's logger also has debug and error.
     */
    private final Logger mLogger;

    public WMSLogger(Logger logger)
    {
        mLogger = logger;
    }

    public void info(Object message)
    {
        mLogger.info(message);
    }

    public void warn(Object message)
    {
        mLogger.warn(message);
    }
}
