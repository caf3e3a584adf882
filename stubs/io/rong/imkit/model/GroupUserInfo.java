// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.model;

/**
 * A user's nickname within one group.
 */
public class GroupUserInfo {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
