/*
 * Posts the account and password as form params, then turns the answer's data object into an
 * AccountInfo with Gson. The url comes from the caller, so the same request serves both main and
 * beauty sign-in.
 */
package com.zenvidor.hongyan.android.function.account.login;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs in with an account and password; the answer is the account with its session and IM tokens.
 */
public class LoginRequest extends BaseJsonRequest<AccountInfo> {

    private final String account;
    private final String password;

    public LoginRequest(String url, String account, String password, SimpleCallback<AccountInfo> callback) {
        super(url, callback);
        this.account = account;
        this.password = password;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        return params;
    }

    @Override
    public AccountInfo parseResponse(JSONObject data) {
        // Gson maps keys to AccountInfo's field names. Keys with no matching field are dropped,
        // and fields whose key is missing keep their defaults.
        return new Gson().fromJson(data.toString(), AccountInfo.class);
    }
}
