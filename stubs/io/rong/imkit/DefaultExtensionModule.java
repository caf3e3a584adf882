// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the input bar's "+" panel for a conversation type. The stand-in kit has one
 * plugin, the image; an app's module (RongExtensionManager) replaces this list.
 */
public class DefaultExtensionModule {

    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ImagePlugin());
        return plugins;
    }
}
