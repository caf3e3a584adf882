// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A voice message ("RC:VcMsg"). The app only tells it apart by its type, so it keeps its encoded
 * form as it came.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MessageContent {

    /**
     * Unlike the SDK's VoiceMessage, no uri or duration is parsed from these bytes.
     */
    private final byte[] data;

    public VoiceMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data;
    }
}
