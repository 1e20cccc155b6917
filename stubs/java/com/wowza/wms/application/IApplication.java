/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.application;

/** An application configured on the server. */
public class IApplication
{
    private final String mName;

    /**
     * A class here; in the server IApplication is an interface.
     */
    public IApplication(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}
