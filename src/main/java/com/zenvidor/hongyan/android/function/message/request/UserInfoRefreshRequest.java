/*
 * Fetches nickname and header for a list of user ids from publicimshotinfo, pushes each as a Rong
 * UserInfo into the Rong IM user-info cache, and can show a notification for a matching sender. A
 * caller builds the request and may attach one pending Message or one pending push through the
 * setters before it is sent; the parse step then does all the work. The callback given to the base
 * class does nothing, and parseResponse yields null.
 */
package com.zenvidor.hongyan.android.function.message.request;

import android.content.Context;
import android.net.Uri;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRefreshRequest extends BaseJsonRequest {

    private List<String> userIds;
    private Context context;
    /**
     * Each of pendingMessage and pendingPush is matched against the user ids by sender id;
     * whichever matches first is shown and the other is cleared.
     */
    private Message pendingMessage;
    private PushNotificationMessage pendingPush;

    public UserInfoRefreshRequest(List<String> userIds, Context context) {
        // No-op callback: the request's effect comes only from the side effects in
        // refreshUserInfos.
        super(ServerUrls.buildApiUrl("publicimshotinfo"), new SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(RequestError error) {

            }
        });
        this.userIds = userIds;
        // Kept for NotificationHelper.getInstance, which needs it when a pending notification is
        // shown.
        this.context = context;
        generateToken();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < userIds.size(); i++) {
            params.put("ids[" + i +"]", userIds.get(i));
        }
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return refreshUserInfos(response);
    }

    public void setPendingMessage(Message pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public void setPendingPush(PushNotificationMessage pendingPush) {
        this.pendingPush = pendingPush;
    }

    public String refreshUserInfos(JSONObject response) {

        try {

            for (int i = 0; i < userIds.size(); i++) {
                String userId = userIds.get(i);
                // getJSONObject throws when an id is missing from the reply, and the catch sits
                // outside the loop, so a missing id stops every later id from being cached or
                // notified.
                JSONObject object = response.getJSONObject(userId);
                // A missing nickname or header reads as an empty string rather than null, and the
                // header is parsed into the UserInfo's portrait Uri.
                String nickname = object.optString("nickname");
                String header = object.optString("header");
                UserInfo user = new UserInfo(userId, nickname, Uri.parse(header));
                //更新缓存中的userInfo
                RongIM.getInstance().refreshUserInfoCache(user);
                // A pending notification is shown once, with its sender's info. A pending message
                // takes precedence: the pending push is cleared here, so the push branch below is
                // skipped.
                if (null != pendingMessage && userId.equals(pendingMessage.getSenderUserId())) {
                    pendingPush = null;
                    NotificationHelper.getInstance(context).showNotification(pendingMessage, user);
                }
                if (null != pendingPush && userId.equals(pendingPush.getSenderId())) {
                    // Clearing pendingMessage keeps a later id in the list from also showing the
                    // message.
                    pendingMessage = null;
                    NotificationHelper.getInstance(context).showPushNotification(pendingPush,user);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns null; the cache update and the notifications are the only results.
        return null;
    }

}
