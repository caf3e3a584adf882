// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * One entry of the input bar's "+" panel.
 */
public interface IPluginModule {

    String obtainTitle(Context context);

    /** The entry was tapped in the panel of this conversation screen. */
    void onClick(Fragment fragment, RongExtension extension);

    /** The answer of a screen the entry started through RongExtension.startActivityForPluginResult. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
