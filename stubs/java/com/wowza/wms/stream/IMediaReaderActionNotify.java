/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.stream;

/** An application's listener for the media readers that open and close its files. */
public interface IMediaReaderActionNotify
{
    void onMediaReaderCreate(IMediaReader mediaReader);
    void onMediaReaderInit(IMediaReader mediaReader, IMediaStream stream);
    void onMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream);
    void onMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream);
    void onMediaReaderClose(IMediaReader mediaReader, IMediaStream stream);
}
