// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit;

import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/**
 * The kit's shared context: its event bus (the one bus of the app and the hub) and its user-info
 * cache.
 */
public class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }
}
