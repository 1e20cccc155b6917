/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.application;

import java.util.HashMap;

/** Properties of an application or a stream: a map whose keys may be any object. */
public class WMSProperties extends HashMap<Object, Object>
{
    public String getPropertyStr(String name)
    {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getPropertyBoolean(String name, boolean defaultValue)
    {
        Object value = get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    public Object getProperty(String name)
    {
        return get(name);
    }

    public void setProperty(String name, Object value)
    {
        put(name, value);
    }

    public String[] getAllAsStrings()
    {
        String[] all = new String[size()];
        int i = 0;
        for (Entry<Object, Object> entry : entrySet())
            all[i++] = entry.getKey() + "=" + entry.getValue();
        return all;
    }
}
