// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image message ("RC:ImgMsg"): the thumbnail and image URIs and whether the full-size image
 * is sent. JSON encoded.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private boolean full;

    private ImageMessage(Uri thumUri, Uri localUri, boolean full) {
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.full = full;
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            thumUri = toUri(json.optString("thumUri", null));
            localUri = toUri(json.optString("localUri", null));
            full = json.optBoolean("full");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a RC:ImgMsg", e);
        }
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumUri, localUri, isFull);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * Only the two URIs and the full flag are encoded; nothing is uploaded, and there is no remote
     * URI as the SDK's ImageMessage has.
     */
    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("thumUri", thumUri == null ? null : thumUri.toString());
            json.put("localUri", localUri == null ? null : localUri.toString());
            json.put("full", full);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Uri toUri(String value) {
        return value == null ? null : Uri.parse(value);
    }
}
