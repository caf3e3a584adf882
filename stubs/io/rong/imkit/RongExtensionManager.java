// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's extension modules: they fill the "+" panel of every input bar (RongExtension). With
 * none registered, the kit's DefaultExtensionModule does.
 */
public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<DefaultExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** A module replaces any registered one of its class. */
    public synchronized void registerExtensionModule(DefaultExtensionModule module) {
        for (int i = modules.size() - 1; i >= 0; i--) {
            if (modules.get(i).getClass() == module.getClass()) {
                modules.remove(i);
            }
        }
        modules.add(module);
    }

    public synchronized List<DefaultExtensionModule> getExtensionModules() {
        List<DefaultExtensionModule> result = new ArrayList<>(modules);
        if (result.isEmpty()) {
            result.add(new DefaultExtensionModule());
        }
        return result;
    }
}
