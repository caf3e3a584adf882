// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's user-info cache, filled by RongIM.refreshUserInfoCache. Thread-safe: requests refresh
 * it from their worker threads. The app has no groups, so nothing fills group info.
 */
public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cached info of a user, or null.
     */
    public synchronized UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    /**
     * The info of a user within a group: none, as nothing fills it.
     */
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return null;
    }

    public synchronized void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }

    /**
     * Stand-in only: empties the cache; ImHub.reset() calls it.
     */
    public synchronized void clear() {
        users.clear();
    }
}
