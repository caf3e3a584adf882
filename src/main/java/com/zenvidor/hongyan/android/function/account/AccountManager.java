/*
 * Holds one AccountInfo for the whole app, loaded as JSON from the preference_account preferences
 * when the singleton is first made and written back in full after every change. login, logout and
 * refresh replace the account, and the setters change one field each and then save. The other
 * methods read flags from it, most of which count as on only when equal to 1. Signing in and
 * signing out also reset BeautyVisitCache, and signing out posts a LogoutEvent.
 */
package com.zenvidor.hongyan.android.function.account;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.LogoutEvent;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.message.BeautyVisitCache;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.Map;

import org.json.JSONObject;

import io.rong.imlib.RongIMClient;

/**
 * The signed-in account, kept in preferences across launches. With nobody signed in the account is
 * an empty one (no uid, no token) that keeps the last account's role, 0 on a fresh install.
 */
public class AccountManager {

    private static final String PREFS = "preference_account";
    private static final String KEY_ACCOUNT = "account";

    private static AccountManager instance;

    private AccountInfo account;

    private AccountManager() {
        String json = prefs().getString(KEY_ACCOUNT, null);
        // With nothing stored the account is a new AccountInfo, so isLoggedIn is false.
        account = json != null ? new Gson().fromJson(json, AccountInfo.class) : new AccountInfo();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private static SharedPrefs prefs() {
        return SharedPrefs.getInstance(sfApplication.getAppContext(), PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        // The whole account is rewritten as one JSON string every time.
        prefs().putString(KEY_ACCOUNT, new Gson().toJson(account)).save();
    }

    /**
     * Keeps the account that signed in.
     */
    public void login(AccountInfo info) {
        // The given object itself is kept and saved; later direct changes to it are stored only
        // when a setter, login or logout saves again.
        account = info;
        save();
        // BeautyVisitCache is reset whenever the account is replaced, here and in logout.
        BeautyVisitCache.clearInstance();
    }

    /**
     * Signs out of the account and of IM; the role stays for the next sign-in screen.
     */
    public void logout() {
        // IM is signed out first, before the account is emptied.
        RongIMClient.getInstance().logout();
        // Only role survives: with role 1 this parses {"role":1}, so token, uid and every other
        // field go back to their defaults.
        account = new Gson().fromJson("{\"role\":" + account.getRole() + "}", AccountInfo.class);
        save();
        BeautyVisitCache.clearInstance();
        // Posted after saving, so receivers already see the emptied account.
        sfApplication.postEvent(new LogoutEvent());
    }

    /**
     * Reads the account again (after a purchase) and keeps what the server says now; then runs done,
     * so that what is told of the purchase reads the new account (on an error, the old one).
     */
    public void refresh(final Runnable done) {
        new BaseJsonRequest<JsonObject>(ServerUrls.buildApiUrl("userinfo"), new BaseJsonRequest.SimpleCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The server's fields override the kept ones, and fields it leaves out are kept:
                // an account with sex 1 and youpiao 0, answered with {"youpiao":5}, becomes sex 1
                // and youpiao 5.
                JsonObject merged = new Gson().toJsonTree(account).getAsJsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> entry : data.entrySet()) {
                    merged.add(entry.getKey(), entry.getValue());
                }
                // login saves the merged account and resets BeautyVisitCache before done runs.
                login(new Gson().fromJson(merged, AccountInfo.class));
                done.run();
            }

            @Override
            public void onFailure(RequestError requestError) {
                // On failure the account is left as it was.
                done.run();
            }
        }) {
            @Override
            public JsonObject parseResponse(JSONObject data) {
                return JsonParser.parseString(data.toString()).getAsJsonObject();
            }

            @Override
            public Map<String, String> getParams() {
                // The request sends no parameters of its own.
                return null;
            }
        }.get();
    }

    public void setRongToken(String rongToken) {
        account.setRong_token(rongToken);
        save();
    }

    /**
     * The getters from here to getAccountInfo all return the same live object, so a change made
     * through any setter shows in all of them.
     */
    public AccountInfo getUserInfo() {
        return account;
    }

    public AccountInfo getCurrentUser() {
        return account;
    }

    public AccountInfo getUser() {
        return account;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public AccountInfo getAccountInfo() {
        return account;
    }

    /**
     * The session token the API server gave at sign-in, or null.
     */
    public String getToken() {
        return account.getToken();
    }

    public boolean isLoggedIn() {
        // A null token and an empty token both count as signed out.
        return !TextUtils.isEmpty(account.getToken());
    }

    public boolean isMainAccount() {
        // Role 0 is a main account; any other role is a beauty account.
        return account.getRole() == 0;
    }

    /**
     * A main account is signed in: its requests go to the main API, a beauty's to the beauty API.
     */
    public boolean isLogin() {
        // A signed-in beauty account gives false.
        return isLoggedIn() && isMainAccount();
    }

    /**
     * Chatting needs a signed-in account.
     */
    public boolean isChatEnabled() {
        return isLoggedIn();
    }

    public boolean isOnline() {
        // Reads IM's state at call time; only CONNECTED counts, so connecting or disconnected
        // states give false.
        return RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public boolean isMale() {
        // Sex 1 is male; every other value, 0 included, gives false.
        return account.getSex() == 1;
    }

    public boolean isVip() {
        return account.isVip();
    }

    public void setVip(int vip) {
        // The vip argument is stored in the svip field.
        account.setSvip(vip);
        save();
    }

    /**
     * The avatar frame the user earned as a star beauty's fan.
     */
    public void setBeautyBorder(int border) {
        account.setBeauty_border(border);
        save();
    }

    /**
     * The user's level as a star beauty's fan.
     */
    public void setBeautyLevel(int level) {
        account.setBeauty_level(level);
        save();
    }

    /**
     * How many more beauties a non-VIP may start a chat with.
     */
    public int getTimesLeft() {
        return account.getTimes_left();
    }

    public int getSex() {
        return account.getSex();
    }

    public boolean isPrivateVip() {
        return account.getPrivatevip() == 1;
    }

    /**
     * The account owns stamps, or chats for ever without them.
     */
    public boolean hasYoupiao() {
        // Forever chat outweighs the count: youpiao 0 with forever_chat 1 still gives true.
        return account.getYoupiao() > 0 || account.getForever_chat() == 1;
    }

    public boolean isGiftEnabled() {
        return account.getGift_open() == 1;
    }

    public boolean isStampEnabled() {
        return account.getYoupiao_open() == 1;
    }

    public boolean isDisplayStar() {
        return account.getStar_display() == 1;
    }

    /**
     * The secretary account takes messages.
     */
    public boolean isServiceOpen() {
        return account.getService_open() == 1;
    }

    /**
     * The stamp and VIP offers are for main accounts.
     */
    public boolean shouldHideAdvert() {
        return !isMainAccount();
    }
}
