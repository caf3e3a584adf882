// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's user-info cache, filled by RongIM.refreshUserInfoCache and
 * RongIM.refreshGroupUserInfoCache. Thread-safe: requests refresh it from their worker threads.
 */
public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();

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
     * The cached info of a user within a group, or null.
     */
    public synchronized GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return groupUsers.get(groupId + "/" + userId);
    }

    public synchronized void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }

    public synchronized void setGroupUserInfo(GroupUserInfo info) {
        groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
    }

    /**
     * Stand-in only: empties the cache; ImHub.reset() calls it.
     */
    public synchronized void clear() {
        users.clear();
        groupUsers.clear();
    }
}
