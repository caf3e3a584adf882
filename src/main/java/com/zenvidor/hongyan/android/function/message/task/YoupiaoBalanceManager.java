/*
 * Tracks youpiao spent in one conversation. Each consumption lowers the local balance by the VIP
 * or non-VIP price, adds it to the current record and saves that record in the database. Once
 * setYoupiaoInfo is called, a timer flushes every minute: a record with a positive count is
 * uploaded and replaced by a fresh one, and its database row is deleted when the upload succeeds.
 * consumeYoupiao, flushRecord and shutdown need the record made by the beautyId constructor.
 * uploadUnsavedRecords resends rows left in the database.
 */
package com.zenvidor.hongyan.android.function.message.task;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.function.message.request.UploadYoupiaoRecordRequest;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YoupiaoBalanceManager {
    private DatabaseManager database;
    private String beautyUid;
    private UserYoupiaoInfo youpiaoInfo;
    private MessageItemInfo currentRecord;
    private Timer timer;
    private TimerTask timerTask;

    public YoupiaoBalanceManager(String beautyId) {
        beautyUid = beautyId;
        database = DatabaseManager.getInstance(sfApplication.getContext());
        currentRecord = createRecord();
    }

    public YoupiaoBalanceManager(){
        database = DatabaseManager.getInstance(sfApplication.getContext());
    }

    public void setYoupiaoInfo(UserYoupiaoInfo info){
        youpiaoInfo = info;
        startTimer();
    }

    public UserYoupiaoInfo consumeYoupiao(){
        // The type field serves as the number of consumptions in this record. Example: three
        // consumptions at vip_price 2 give type 3, count 6 and a balance lower by 6.
        currentRecord.setType(currentRecord.getType() + 1);
        if (youpiaoInfo.isVip()) {
            youpiaoInfo.setNum(youpiaoInfo.getNum() - youpiaoInfo.getConsume().getVip_price());
            currentRecord.setCount(currentRecord.getCount() + youpiaoInfo.getConsume().getVip_price());
        } else {
            youpiaoInfo.setNum(youpiaoInfo.getNum() - youpiaoInfo.getConsume().getNo_vip_price());
            currentRecord.setCount(currentRecord.getCount() + youpiaoInfo.getConsume().getNo_vip_price());
        }
        // Saved after every consumption, so the running total is in the database before the timed
        // upload.
        database.recordMessage(currentRecord);
        return youpiaoInfo;
    }

    private MessageItemInfo createRecord(){
        MessageItemInfo record = new MessageItemInfo();
        record.setType(0);
        record.setCount(0);
        // desc holds the record's creation time in seconds, name the user uid, and header the
        // conversation's beauty uid.
        record.setDesc("" + System.currentTimeMillis() / 1000);
        record.setName(AccountManager.getInstance().getUserInfo().getUid());
        record.setHeader(beautyUid);
        return record;
    }

    /**
     * Called on every setYoupiaoInfo, but only the first call creates the task, so updates add no
     * extra timers.
     */
    public void startTimer(){
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    flushRecord();
                }
            };
            timer.schedule(timerTask, 60 * 1000, 60 * 1000);
        }
    }

    public void flushRecord(){
        // Empty records are not sent. The fresh record is swapped in before the upload, so
        // consumptions during the request go to the new one.
        if (currentRecord.getCount() > 0) {
            MessageItemInfo saveRecord = currentRecord;
            currentRecord = createRecord();
            uploadRecord(saveRecord);
        }
    }

    private void uploadRecord(final MessageItemInfo record){
        new UploadYoupiaoRecordRequest(record, new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String response) {
                //删除已上传的记录
                database.deleteMessageRecord(record, null);
            }

            @Override
            public void onFailure(RequestError error) {

            }
        }).post();
    }

    public void uploadUnsavedRecords(){
        database.loadMessageRecords(new DatabaseManager.MessageRecordCallback() {
            @Override
            public void onMessageRecords(List<MessageItemInfo> records) {
                if (records != null && records.size() > 0) {
                    for (MessageItemInfo item :
                            records) {
                        uploadRecord(item);
                    }
                }
            }
        });
    }

    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void shutdown(){
        // The timer stops first, so no scheduled flush runs afterwards. The final flush then sends
        // whatever was consumed since the last one.
        stopTimer();
        flushRecord();
    }
}
