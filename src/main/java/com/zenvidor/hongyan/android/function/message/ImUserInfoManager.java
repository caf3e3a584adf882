/*
 * Holds no data of its own: each call passes its map straight to the provider given at
 * construction, without copying it. Beauty levels and live-and-level data travel together with the
 * conversation adapter, while user infos are passed without one.
 */
package com.zenvidor.hongyan.android.function.message;

import com.zenvidor.hongyan.android.function.message.adapter.HongyanConversationAdapter;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.ImBeautyLevel;
import com.zenvidor.hongyan.android.function.message.bean.LiveAndLevelBean;
import com.zenvidor.hongyan.android.function.message.provide.PrivateConversationProvider2;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the user data fetched for the conversation list (ImUserInfoUpdater) to the registered
 * private-conversation row provider, which draws the rows from it.
 */
public class ImUserInfoManager {

    /**
     * Fixed for the manager's life, so every update goes to the same provider instance.
     */
    private final PrivateConversationProvider2 provider;

    public ImUserInfoManager(PrivateConversationProvider2 provider) {
        this.provider = provider;
    }

    public void updateBeautyLevels(HashMap<String, ImBeautyLevel> levels, HongyanConversationAdapter adapter) {
        provider.setBeautyLevelData(levels, adapter);
    }

    /**
     * The map is handed over as it is, so later changes to it by the caller reach the provider
     * too.
     */
    public void updateUserInfos(Map<String, HongyanImUserInfo> userInfos) {
        provider.setUserInfoData(userInfos);
    }

    public void updateLiveAndLevels(HashMap<String, LiveAndLevelBean> liveAndLevels, HongyanConversationAdapter adapter) {
        provider.setLiveAndLevelData(liveAndLevels, adapter);
    }
}
