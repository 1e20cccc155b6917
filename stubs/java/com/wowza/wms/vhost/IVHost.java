/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.vhost;

/** A virtual host; it holds the validator that every HTTP streaming request goes through. */
public class IVHost
{
    private IVHostHTTPStreamerRequestValidator mValidator;

    public void setHTTPStreamerRequestValidator(IVHostHTTPStreamerRequestValidator validator)
    {
        mValidator = validator;
    }

    public IVHostHTTPStreamerRequestValidator getHTTPStreamerRequestValidator()
    {
        return mValidator;
    }
}
