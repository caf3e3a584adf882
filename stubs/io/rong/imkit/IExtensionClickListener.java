// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit;

import android.view.View;

/**
 * What the input bar (RongExtension) tells its conversation screen.
 */
public interface IExtensionClickListener {

    /** The send button was pressed with this text in the input. */
    void onSendToggleClick(View view, String text);
}
