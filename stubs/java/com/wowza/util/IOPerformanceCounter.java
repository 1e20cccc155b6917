/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.util;

/** Counts the bytes a stream has sent; the server adds to it as it sends. */
public class IOPerformanceCounter
{
    private long mMessagesOutBytes;

    public synchronized void addMessagesOutBytes(long bytes)
    {
        mMessagesOutBytes += bytes;
    }

    public synchronized long getMessagesOutBytes()
    {
        return mMessagesOutBytes;
    }
}
