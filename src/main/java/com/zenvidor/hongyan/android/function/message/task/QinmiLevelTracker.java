/*
 * Tracks rounds of conversation, where the round count is the smaller of the sent and received
 * message counts, and turns rounds into intimacy points and level changes. Three inputs load
 * asynchronously: the level tables from QinmiduConfigLoader, the local send and receive counts
 * from the database, and the server's saved round count. Once the last two have both arrived,
 * syncIfReady reconciles them and reports to QinmiCallback. After that, onMessage and
 * increaseReceive raise the counts, store them and call updateCounts. updateCounts uploads new
 * rounds only when the accumulated points reach a higher level, and otherwise holds them until
 * release.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.db.DbQueryCallback;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.function.message.bean.GiftUpgradeBean;
import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.function.message.bean.UpdateHuiheNumBean;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.request.TalkHuiheNumRequest;
import com.zenvidor.hongyan.android.function.message.request.UpdateHuiheNumRequest;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

/**
 * 管理私聊界面中的亲密度变化情况和美女回复数.
 * 如果你需要显示等级图片, 请设置levelImage.
 */

public class QinmiLevelTracker {
    private CommonQinmiLevelBean levelBean;
    private String selfId;
    private String peerId;
    private QinmiCallback callback;
    private DatabaseManager database;
    private int sendCount;
    private int receiveCount;
    private int matchedCount;
    /**
     * Rounds already counted into qinmiNum; compared with savedHuihe on load and moved forward
     * when a level-up commits.
     */
    private int currentHuihe;
    /**
     * Round count the server reported for this peer.
     */
    private int savedHuihe = 0;
    /**
     * Rounds counted since the last commit and not yet uploaded; release sends them if the value
     * is positive.
     */
    private int pendingHuihe;

    private Context context;
    private int qinmiNum;
    private int qinmiLevel;
    private QinmiduConfig config;
    private ArrayList<Integer> huiheList;
    private ArrayList<Integer> qinmiNumList;
    private ArrayList<Integer> upgradeNeedList;
    private ArrayList<Float> factors;
    private int reportedHuihe = 0;

    /**
     * Points from call tips that wait, together with pendingHuihe, for the next level check.
     */
    private int pendingQinmi = 0;
    private boolean savedHuiheLoaded = false;
    private boolean cursorLoaded = false;
    private ImageView levelImage;

    public int getSendCount() {
        return sendCount;
    }

    public QinmiLevelTracker(Context context, String selfId, String peerId, QinmiCallback callback) {
        this.context = context;

        QinmiduConfigLoader.getInstance()
                .requestConfig(new QinmiduConfigLoader.ConfigCallback() {
                    @Override
                    public void onConfigLoaded(QinmiduConfig qinmiduConfig) {
                        config = qinmiduConfig;
                        huiheList = config.getConfig().getHuihe();
                        qinmiNumList = config.getConfig().getQinmi_num();
                        // A copy is made so the bound added below leaves the config's own list
                        // unchanged.
                        upgradeNeedList = new ArrayList<>(config.getConfig().getQinmi_upgrade_need());
                        int lastQinmiUpgradeNeed = upgradeNeedList.get(upgradeNeedList.size() - 1);
                        int lastQinmiNum = qinmiNumList.get(qinmiNumList.size() - 1);

                        // The extra bound closes the top level's range for findLevelIndex; for
                        // example, upgrade needs [0, 100, 300] with a last qinmi_num of 200 give
                        // [0, 100, 300, 500].
                        upgradeNeedList.add(lastQinmiNum + lastQinmiUpgradeNeed);

                        factors = config.getConfig().getFactor();
                    }
                });
        this.callback = callback;
        this.selfId = selfId;
        this.peerId = peerId;

        sfApplication.registerEventBus(this);
        loadAll();
    }

    private void loadAll() {
        loadSavedHuihe();
        loadCounts();
        syncIfReady();
    }

    private void syncIfReady() {
        if (cursorLoaded && savedHuiheLoaded) {
            // Equal counts need no upload; more local rounds send the difference to the server;
            // fewer local rounds mean the server is ahead, so its value is adopted.
            if (currentHuihe == savedHuihe) {
                callback.onUpdated();
            } else if (currentHuihe > savedHuihe) {
                uploadHuihe(currentHuihe - savedHuihe, true);
            } else {
                currentHuihe = savedHuihe;
                callback.onUpdated();
            }
        }
    }

    private void loadSavedHuihe() {
        TalkHuiheNumRequest request = new TalkHuiheNumRequest(peerId,
                new BaseJsonRequest.SimpleCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        QinmiLevelTracker.this.setSavedHuihe(integer);
                        savedHuiheLoaded = true;
                        syncIfReady();
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        // savedHuiheLoaded stays false, so syncIfReady never acts for this
                        // tracker.
                        callback.onFailed();
                    }
                });
        request.post();
    }

    private void loadCounts() {
        // database is assigned before the null-id check, so later count updates still have it.
        database = sfApplication.getInstance().databaseManager;
        if (selfId == null || peerId == null) {
            return;
        }
        database.queryBeautyCounts(selfId, peerId, new DbQueryCallback() {
            @Override
            public void onQuery(Cursor cursor) {
                int matched;
                int receive;
                int send;
                // With no row yet, a zero row is inserted and currentHuihe stays at its initial 0.
                if (cursor == null || cursor.getCount() == 0) {
                    database.insertBeautyCounts(selfId, peerId, 0, 0, 0, null);
                    send = 0;
                    receive = 0;
                    matched = 0;
                    cursorLoaded = true;
                    syncIfReady();
                } else {
                    send = 0;
                    receive = 0;
                    matched = 0;
                    try {
                        // Each row overwrites the counts, so with several rows the last one is
                        // kept; rounds are the smaller of the two, e.g. 7 sent and 4 received give
                        // 4.
                        while (cursor.moveToNext()) {
                            send = cursor.getInt(cursor.getColumnIndex("send_count"));
                            receive = cursor.getInt(cursor.getColumnIndex("receive_count"));
                            matched = Math.min(send, receive);
                            setCurrentHuihe(matched);
                            cursorLoaded = true;
                            syncIfReady();
                        }
                    } catch (Exception e) {
                        cursor.close();
                    } finally {
                        cursor.close();
                    }
                }
                // The increment methods add to these fields before calling updateCounts.
                sendCount = send;
                receiveCount = receive;
                matchedCount = matched;
            }
        });
    }

    /**
     * Seeds qinmiNum from the server's bean; updateCounts starts from qinmiNum, so level checks
     * made before this call start from 0 points.
     */
    public void setLevelBean(CommonQinmiLevelBean levelBean) {
        this.levelBean = levelBean;
        qinmiNum = levelBean.getQinmi_num();
        qinmiLevel = levelBean.getQinmi().getLevel();
    }

    public void setCurrentHuihe(int currentHuihe) {
        this.currentHuihe = currentHuihe;
        reportedHuihe = currentHuihe;
    }

    public void setSavedHuihe(int savedHuihe) {
        this.savedHuihe = savedHuihe;
    }

    public void addQinmi(int honey) {
        qinmiNum += honey;
    }

    public void updateCounts(int sendCount, int receiveCount, int addedQinmi) {
        // Until the config has loaded there are no levels; the rounds are counted on a later call.
        if (upgradeNeedList == null) {
            return;
        }
        int currentQinmiLevel = findLevelIndex(qinmiNum);
        if (currentQinmiLevel == -1) {
            return;
        }

        // Example with bounds [0, 100, 300, 500]: qinmiNum 90 is level 0, and currentHuihe 3 with
        // 6 sent and 5 received gives newHuihe 5 and pendingHuihe 2. With a factor of 2.5 the
        // total is 90 + 0 + round(5.0) = 95, still level 0, so nothing commits; with pendingHuihe
        // 4 the total reaches 100, which is level 1, so the four rounds are uploaded.
        int newHuihe = Math.min(sendCount, receiveCount);
        pendingHuihe = newHuihe - currentHuihe;
        pendingQinmi += addedQinmi;

        // At the top level the pending values still accumulate, but no level-up is checked.
        if (currentQinmiLevel >= qinmiNumList.size() - 1) { //已经最大级别
            return;
        }

        // The next level's factor, not the current one's, converts rounds into points.
        float factor = factors.get(currentQinmiLevel + 1);
        int totalQinmi = qinmiNum + pendingQinmi + Math.round(factor * pendingHuihe);

        int newQinmiLevel = findLevelIndex(totalQinmi);
        if (newQinmiLevel > currentQinmiLevel) {
            qinmiNum = totalQinmi;
            currentHuihe = newHuihe;
            pendingQinmi = 0;
            uploadHuihe(pendingHuihe, false);
        }
    }

    /**
     * Uploads a round delta. pendingHuihe is cleared only on success, so release can resend it
     * after a failure. Only the sync path moves savedHuihe and notifies the listener, of success or
     * failure.
     */
    private void uploadHuihe(int huihe, final boolean fromSync) {
        UpdateHuiheNumRequest request = new UpdateHuiheNumRequest(peerId, huihe + "",
                new BaseJsonRequest.SimpleCallback<UpdateHuiheNumBean>() {

                    @Override
                    public void onSuccess(UpdateHuiheNumBean updateHuiheNumBean) {
                        pendingHuihe = 0;
                        if (levelImage != null) {
                            // The level image follows the level the server returns.
                            levelImage.setBackgroundResource(LevelUtils.getQinmiLevelBackground(updateHuiheNumBean.getQinmi().getLevel()));
                        }
                        if (fromSync) {
                            QinmiLevelTracker.this.callback.onUpdated();
                            savedHuihe = currentHuihe;
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {
                        if (fromSync) {
                            QinmiLevelTracker.this.callback.onFailed();
                        }
                    }
                });
        request.post();
    }

    public void onEventMainThread(GiftUpgradeBean bean) {
        // Shown only where setLevelImage was called.
        if (levelImage != null) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setBackgroundResource(LevelUtils.getQinmiLevelBackground(bean.getQinmi_upgrade_gift().getCurrent_qinmi_level()));
        }
    }


    /**
     * Returns i where bound i <= points < bound i + 1, or -1 below the first bound or at or above
     * the last one; with [0, 100, 300, 500], 150 gives 1, 499 gives 2 and 500 gives -1.
     */
    private int findLevelIndex(int qinmiNum) {
        int qinmiLevel = -1;
        for (int i = 0; i < upgradeNeedList.size() - 1; i++) {
            int lowerBound = upgradeNeedList.get(i);
            int higherBound;
            if (i < upgradeNeedList.size() - 1) {
                higherBound = upgradeNeedList.get(i + 1);
                if (lowerBound <= qinmiNum && qinmiNum < higherBound) {
                    qinmiLevel = i;
                    break;
                }
            } else {
                if (qinmiNum < lowerBound) {
                    qinmiLevel = i;
                }
            }
        }
        return qinmiLevel;
    }

    /**
     * Call this when the screen closes: rounds that never reached a level-up are uploaded here,
     * and unregistering stops gift events from reaching this tracker.
     */
    public void release() {
        if (pendingHuihe > 0) {
            uploadHuihe(pendingHuihe, false);
        }
        sfApplication.unregisterEventBus(this);
    }

    public void setLevelImage(ImageView levelImage) {
        this.levelImage = levelImage;
    }

    public interface QinmiCallback {
        void onUpdated();

        void onFailed();
    }


    /**
     * Counts one incoming message, stores the count and re-evaluates the level.
     */
    public void increaseReceive() {
        this.receiveCount++;
        database.updateReceiveCount(selfId, peerId, receiveCount, null);
        updateCounts(sendCount, receiveCount, 0);
    }

    //根据发出的消息更新发送数和亲密度
    public void onMessage(Message message) {
        UIMessage uiMessage = UIMessage.obtain(message);
        MessageContent newContent = uiMessage.getContent();
        int addedQinmi = 0;
        if (newContent instanceof AudioAndVideoTipsMessage) {
            // Call tips add their hongyanbi value as points without counting a sent message; the
            // value must parse as an int, or parseInt throws.
            addedQinmi = Integer.parseInt(((AudioAndVideoTipsMessage) newContent).getHongyanbi());
            updateCounts(sendCount, receiveCount, addedQinmi);
        }
        if (newContent instanceof GiftMessage) {
            // A gift counts as a sent message and adds its honey straight to qinmiNum, but no
            // level check runs until the next message that triggers one.
            sendCount++;
            addedQinmi = ((GiftMessage) newContent).getHoney();
            addQinmi(addedQinmi);
            database.updateSendCount(selfId, peerId, sendCount, null);
        }
        // Text, voice and image messages each count as one sent message and trigger a level check.
        if (newContent instanceof TextMessage
                || newContent instanceof VoiceMessage
                || newContent instanceof ImageMessage) {
            sendCount++;
            database.updateSendCount(selfId, peerId, sendCount, null);
            updateCounts(sendCount, receiveCount, addedQinmi);
        }
    }
}
