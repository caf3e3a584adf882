// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * "图片": picks an image with the system's picker and sends it into the conversation.
 */
public class ImagePlugin implements IPluginModule {

    private static final int REQUEST_IMAGE = 21;

    private RongExtension extension;

    /**
     * This stub always returns this fixed Chinese title, whatever the locale; RongCloud's plugin
     * reads its title from the kit's string resources.
     */
    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        this.extension = extension;
        extension.startActivityForPluginResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri image = data.getData();
        Message message = Message.obtain(extension.getTargetId(), extension.getConversationType(), ImageMessage.obtain(image, image, false));
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }
}
