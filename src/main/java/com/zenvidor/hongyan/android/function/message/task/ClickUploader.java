/*
 * Every three minutes after start, sends locally stored conversation entries and click rows to the
 * server. Each run first loads the entered conversations, then the click rows grouped by
 * timestamp. uploadNext then sends one group per request, and the request callbacks call
 * uploadNext again, so groups go one after another until none remain. The runs share the fields
 * pendingClicks, enteredBeauties and sent. Entered ids ride along with the first request only,
 * because the callbacks clear that list.
 */
package com.zenvidor.hongyan.android.function.message.task;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.message.bean.EntryBeautyBean;
import com.zenvidor.hongyan.android.function.message.bean.UploadUserClickBean;
import com.zenvidor.hongyan.android.function.message.request.UploadClickRequest;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClickUploader {
    public static ClickUploader instance;
    /**
     * Lazily created singleton with a double check under the class lock.
     */
    public static ClickUploader getInstance(){
        if (instance == null) {
            synchronized (ClickUploader.class) {
                if (instance == null) {
                    instance = new ClickUploader();
                }
            }
        }
        return instance;
    }

    private Timer timer;
    private TimerTask timerTask;
    private boolean running = false;
    private Map<String, List<UploadUserClickBean.UserClick>> pendingClicks;
    private List<EntryBeautyBean> enteredBeauties;
    private boolean sent; // whether this run has sent a request

    private ClickUploader(){

    }

    public void start(){
        // Repeated calls while running do nothing. The first run comes three minutes after start,
        // then every three minutes.
        if (!running) {
            running = true;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    uploadPendingClicks();
                }
            };
            timer.schedule(timerTask, 3 * 60 * 1000, 3 * 60 * 1000);
        }
    }

    public void stop(){
        // Timer.cancel ends the timer thread, so a later start builds a new Timer and task.
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The loads are nested so that enteredBeauties is set before the click groups arrive, and
     * uploadNext reads both.
     */
    private void uploadPendingClicks(){
        //加载所有进入过的美女ID
        DatabaseManager.getInstance(sfApplication.getContext()).loadEntryBeauties(new DatabaseManager.EntryBeautyCallback() {
            @Override
            public void onEntryBeauty(EntryBeautyBean entryBeautyBean) {

            }

            @Override
            public void onEntryBeauties(List<EntryBeautyBean> entryBeauties) {
                enteredBeauties = entryBeauties;
                //加载所有的用户点击
                DatabaseManager.getInstance(sfApplication.getContext()).loadUserClicks(new DatabaseManager.UserClickCallback() {
                    @Override
                    public void onUserClick(UploadUserClickBean.UserClick userClick) {

                    }

                    @Override
                    public void onUserClicksGrouped(Map<String, List<UploadUserClickBean.UserClick>> listMap) {
                        pendingClicks = listMap;
                        // Reset per run so that uploadNext can tell whether this run sent anything
                        // before it stops the timer.
                        sent = false;
                        uploadNext();
                    }
                });
            }
        });
    }

    /**
     * Handles at most one group per call; the next call comes from that request's callback.
     */
    private void uploadNext(){
        Iterator<Map.Entry<String, List<UploadUserClickBean.UserClick>>> ite = pendingClicks.entrySet().iterator();
        List<UploadUserClickBean.UserClick> noClicks = new ArrayList<>();
        if (ite.hasNext()) {
            Map.Entry<String, List<UploadUserClickBean.UserClick>> item = ite.next();
            String timestamp = item.getKey();
            List<UploadUserClickBean.UserClick> clicks = item.getValue();
            // Group "0" holds rows from ClickStatistics that were never sent. They get the current
            // time in seconds and are saved with it before upload. A failed send then retries
            // under the same timestamp, and the delete on success matches it.
            if (timestamp.equals("0")) {
                timestamp = "" + System.currentTimeMillis() / 1000L;
                markClicksSaved(clicks, timestamp);
                upload(enteredBeauties, clicks, timestamp);
                // The key is removed before the response arrives, so the callback's uploadNext
                // moves on to the next group.
                pendingClicks.remove("0");
            } else {
                upload(enteredBeauties, clicks, timestamp);
                pendingClicks.remove(timestamp);
            }
        } else {
            // With no click groups left, entries are still sent on their own. When a run finds
            // nothing to send at all, the timer stops and start() must be called again.
            if (enteredBeauties.size() != 0) {
                upload(enteredBeauties, noClicks, "" + System.currentTimeMillis() / 1000L);
            } else if (!sent) {
                stop();
            }
        }
    }

    /**
     * When both lists are empty, nothing is sent and no callback follows, so the chain of
     * uploadNext calls ends there.
     */
    private void upload(final List<EntryBeautyBean> enteredBeauties, final List<UploadUserClickBean.UserClick> clicks, final String timestamp){
        if (enteredBeauties.size() != 0 || clicks.size() != 0) {
            sent = true;
            //组装出来对应的参数
            UploadUserClickBean params = new UploadUserClickBean();
            // The same timestamp is the key that onSuccess uses to delete the sent rows.
            params.setTimestamp(timestamp);
            List<String> ids = new ArrayList<String>();
            for (EntryBeautyBean item : enteredBeauties) {
                ids.add(item.getBeauty_id());
            }
            params.setEntered(ids);
            params.setClick(clicks);
            Gson gson = new Gson();
            String gsonStr = gson.toJson(params);
            AppLog.log("dev", "gsonStr============" + gsonStr);
            //upload
            new UploadClickRequest(gsonStr, new BaseJsonRequest.SimpleCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    //删除已经创建的数据
                    DatabaseManager.getInstance(sfApplication.getContext()).deleteUserClicksByTimestamp(timestamp, null);
                    //保存进入时间
                    saveEnteredTimestamps(enteredBeauties);
                    // Today's uploaded entries go, so that entering her chat again is counted.
                    DatabaseManager.getInstance(sfApplication.getContext()).deleteUploadedEntries(null);
                    // The field and the parameter are the same list, so the clear comes after
                    // saveEnteredTimestamps has read it. Later groups in this run then carry no
                    // entered ids.
                    ClickUploader.this.enteredBeauties.clear();
                    uploadNext();
                }

                @Override
                public void onFailure(RequestError error) {
                    // Nothing is deleted or marked here, so the next timer run loads these entries
                    // and click rows again.
                    ClickUploader.this.enteredBeauties.clear();
                    uploadNext();
                }
            }).get();
        }
    }

    /**
     * Each row is stamped in memory and written back, so the database holds the new timestamp
     * before the upload.
     */
    private void markClicksSaved(List<UploadUserClickBean.UserClick> clicks, String timestamp){
        for (UploadUserClickBean.UserClick item :
                clicks) {
            item.setTimestamp(timestamp);
            DatabaseManager.getInstance(sfApplication.getContext()).updateUserClick(item, null);
        }
    }

    /**
     * Entries are marked by their time formatted as "yyyy-MM-dd HH:mm:ss", not by id, so that
     * string is what the database matches on.
     */
    private void saveEnteredTimestamps(List<EntryBeautyBean> beauties){
        String timestamp;
        for (final EntryBeautyBean item :
                beauties) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timestamp = formatter.format(item.getTimestamp());
            DatabaseManager.getInstance(sfApplication.getContext()).markEntryUploaded(timestamp, null);
        }
    }
}
