/*
 * Keeps the report's fields, which submit sets, and sends them when start posts. buildBody turns
 * those fields into a multipart body, and the answer's data object is returned unchanged. submit
 * only stores values, so start must follow it; calling submit and start again sends a new report
 * with the new values.
 */
package com.zenvidor.hongyan.android.function.detail;

import com.zenvidor.hongyan.android.utils.network.BaseObjectRequest;
import com.zenvidor.hongyan.android.utils.network.MultipartBody;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends a report on a user as a multipart form: the description, the reason (1 to 4), the user's
 * id and, when one was chosen, a picture. It may be submitted again after an error.
 */
public class ReportTask extends BaseObjectRequest<JSONObject> {

    private String description;
    private int reason;
    private String userId;
    private File pic;

    public ReportTask(String url, ObjectCallback<JSONObject> callback) {
        super(url, callback);
    }

    public void submit(String description, int reason, String userId, File pic) {
        this.description = description;
        this.reason = reason;
        this.userId = userId;
        this.pic = pic;
    }

    public void start() {
        post();
    }

    /**
     * Reports whether a post is still in flight, so a caller can avoid starting a second one.
     */
    public boolean isRunning() {
        return isLoading();
    }

    @Override
    public MultipartBody buildBody() {
        // The reason is sent as text, so 3 becomes "3"; description and userId are added exactly
        // as given.
        MultipartBody body = new MultipartBody()
                .addText("content", description)
                .addText("type", String.valueOf(reason))
                .addText("uid", userId);
        // Without a picture the body has only the three text parts.
        if (pic != null) {
            body.addFile("pic", pic);
        }
        return body;
    }

    @Override
    public JSONObject parseResponse(JSONObject data) throws Exception {
        return data;
    }
}
