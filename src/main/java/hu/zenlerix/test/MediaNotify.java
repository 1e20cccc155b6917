/*
 * Logs Wowza server events for media casters, media streams and media readers, one info line per
 * callback. The class keeps no state: each callback fetches the logger itself with a null argument
 * and builds its message only from the arguments it receives, so the handlers do not depend on
 * call order. The three connect callbacks have empty bodies, so those events leave no trace.
 */
package hu.zenlerix.test;

import com.wowza.wms.logging.WMSLogger;
import com.wowza.wms.logging.WMSLoggerFactory;
import com.wowza.wms.mediacaster.IMediaCaster;
import com.wowza.wms.mediacaster.IMediaCasterNotify2;
import com.wowza.wms.stream.IMediaReader;
import com.wowza.wms.stream.IMediaReaderActionNotify;
import com.wowza.wms.stream.IMediaStream;
import com.wowza.wms.stream.IMediaStreamNotify;
import com.wowza.wms.stream.IMediaStreamPlay;

import java.util.Date;

/**
 * Example implementation of {@link com.wowza.wms.mediacaster.IMediaCasterNotify2} and {@link com.wowza.wms.stream.IMediaStreamNotify} which
 * are call-backs to notify us when a caster broadcast starts/stops and when a media stream is created/destroyed.
 *
 * This is a simple example only.
 *
 *
 */
public class MediaNotify implements IMediaCasterNotify2, IMediaStreamNotify, IMediaReaderActionNotify
{
    /**
     * Called when the stream start event on the caster occurs.
     *
     * @param caster associated media caster instance
     */
    @Override
    public void onStreamStart(IMediaCaster caster)
    {
        // Fetched on every call rather than kept in a field, as in the other callbacks.
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // The client IP is reached through the caster's stream; a null stream or client along this
        // chain would throw NullPointerException out of the callback.
        logger.info("stream start: " + caster.getStream().getClient().getIp());
    }

    /**
     * Called when the stream stop event on the caster occurs.
     *
     * @param caster associated media caster instance
     */
    @Override
    public void onStreamStop(IMediaCaster caster)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("stream stop: " + caster.getStream().getClient().getIp());
    }

    public void onMediaCasterCreate(IMediaCaster caster)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // The caster is logged through its toString, so the message text depends on the caster
        // implementation.
        logger.info("media caster create: " + caster.toString());
    }

    public void onMediaCasterDestroy(IMediaCaster caster)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("media caster destroy: " + caster.toString());
    }

    public void onRegisterPlayer(IMediaCaster caster, IMediaStreamPlay play)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // Only the caster is logged; the player argument is ignored, as it is in the unregister
        // callback.
        logger.info("register player: " + caster.toString());
    }

    public void onSetSourceStream(IMediaCaster caster, IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // The new source stream is not logged, only the caster receiving it.
        logger.info("set source stream: " + caster.toString());
    }

    public void onUnRegisterPlayer(IMediaCaster caster, IMediaStreamPlay play)
    {

        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("unregister player: " + caster.toString());
    }

    @Override
    public void onMediaStreamCreate(IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("media create: "+stream.toString());
    }

    @Override
    public void onMediaStreamDestroy(IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("media destory: "+stream.toString());
    }

    @Override
    public void onMediaReaderClose(IMediaReader mediaReader, IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // The line names the stream, not the reader being closed.
        logger.info("media reader close (stop): "+stream.toString());
    }

    @Override
    public void onMediaReaderCreate(IMediaReader mediaReader)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("media reader create: "+mediaReader.toString());
    }

    @Override
    public void onMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // Neither the reader nor the stream is written, so this line does not identify which
        // reader extracted metadata.
        logger.info("media reader extract metadata.");

    }

    @Override
    public void onMediaReaderInit(IMediaReader mediaReader, IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        logger.info("media reader init: "+mediaReader.toString());
    }

    @Override
    public void onMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream)
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(null);
        // The time comes from Date.toString, formatted in the server's default time zone, followed
        // by the stream name and client id.
        String logline="start: "+new Date()+", stream name: "+stream.getName()+", clientID: "+stream.getClientId();
        logger.info("media reader open (start): "+logline);
    }
    /**
     * Connect failures are accepted but not logged.
     */
    @Override
    public void onConnectFailure(IMediaCaster mediaCaster)
    {
    }

    @Override
    public void onConnectStart(IMediaCaster mediaCaster)
    {
    }

    @Override
    public void onConnectSuccess(IMediaCaster mediaCaster)
    {
    }



}
