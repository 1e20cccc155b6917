/* Stand-in for the streaming server's API, not part of the product: the real server supplies this type. */
package com.wowza.wms.media.model;

/**
 * Empty here; the server's class holds the video codec's details.
 */
public class MediaCodecInfoVideo
{
}
