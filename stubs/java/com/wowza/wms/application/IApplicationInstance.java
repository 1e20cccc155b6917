/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.application;

import com.wowza.wms.mediacaster.IMediaCasterNotify2;
import com.wowza.wms.stream.IMediaReaderActionNotify;
import com.wowza.wms.stream.IMediaStreamNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A running instance of an application: its properties and the listeners added to it. */
public class IApplicationInstance
{
    private final IApplication mApplication;
    private final String mName;
    private final WMSProperties mProperties = new WMSProperties();
    private final List<IMediaCasterNotify2> mMediaCasterListeners = new CopyOnWriteArrayList<IMediaCasterNotify2>();
    private final List<IMediaStreamNotify> mMediaStreamListeners = new CopyOnWriteArrayList<IMediaStreamNotify>();
    private final List<IMediaReaderActionNotify> mMediaReaderListeners = new CopyOnWriteArrayList<IMediaReaderActionNotify>();

    /**
     * The server's IApplicationInstance is an interface that the server implements; this stub is a
     * concrete class built directly from an application and an instance name.
     */
    public IApplicationInstance(IApplication application, String name)
    {
        mApplication = application;
        mName = name;
    }

    public WMSProperties getProperties()
    {
        return mProperties;
    }

    public IApplication getApplication()
    {
        return mApplication;
    }

    public String getName()
    {
        return mName;
    }

    public void addMediaCasterListener(IMediaCasterNotify2 listener)
    {
        mMediaCasterListeners.add(listener);
    }

    public void addMediaStreamListener(IMediaStreamNotify listener)
    {
        mMediaStreamListeners.add(listener);
    }

    public void addMediaReaderListener(IMediaReaderActionNotify listener)
    {
        mMediaReaderListeners.add(listener);
    }

    public List<IMediaCasterNotify2> getMediaCasterListeners()
    {
        return mMediaCasterListeners;
    }

    public List<IMediaStreamNotify> getMediaStreamListeners()
    {
        return mMediaStreamListeners;
    }

    public List<IMediaReaderActionNotify> getMediaReaderListeners()
    {
        return mMediaReaderListeners;
    }
}
