/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.module;

import com.wowza.wms.logging.WMSLogger;
import com.wowza.wms.logging.WMSLoggerFactory;

/** Base of the modules that the server loads into an application. */
public class ModuleBase
{
    public WMSLogger getLogger()
    {
        return WMSLoggerFactory.getLogger(getClass());
    }
}
