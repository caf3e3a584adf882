// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imlib.model;

/**
 * The content of a message. A subclass carries an {@code @MessageTag} (its object name and
 * flag), encodes itself to bytes and has a public constructor taking those bytes, through which
 * the hub decodes a delivered or parcelled message.
 */
public abstract class MessageContent {

    /**
     * The SDK's MessageContent is also Parcelable; this one is not.
     */
    public abstract byte[] encode();
}
