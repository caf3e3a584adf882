/*
 * Maps a MessageItemInfo record onto four request parameters and returns the raw reply as text.
 * The record is read when getParams runs, not in the constructor, so the values sent are the ones
 * the record holds when the parameters are built.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the youpiao spent on messages to one beauty: the record's header is the beauty, type the
 * number of messages, count the youpiao and desc the second the record was started.
 */
public class UploadYoupiaoRecordRequest extends BaseJsonRequest<String> {

    private MessageItemInfo record;

    public UploadYoupiaoRecordRequest(MessageItemInfo record, SimpleCallback<String> callback) {
        super(ServerUrls.buildApiUrl("youpiao_consume_record"), callback);
        this.record = record;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", record.getHeader());
        // type and count are turned into decimal text by String.valueOf, so for example 5 messages
        // become "5"; header and desc are sent as they are.
        params.put("message_num", String.valueOf(record.getType()));
        params.put("youpiao", String.valueOf(record.getCount()));
        params.put("time", record.getDesc());
        return params;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return response.toString();
    }
}
