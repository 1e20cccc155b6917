/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.logging;

import org.apache.log4j.Logger;

/** Hands out the server's log: under the class's name, or the server's own without a class. */
public class WMSLoggerFactory
{
    public static WMSLogger getLogger(Class<?> c)
    {
        return new WMSLogger(Logger.getLogger(c == null ? "WMSLogger" : c.getName()));
    }
}
