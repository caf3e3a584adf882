/*
 * Refreshes profile data for a list of conversation targets on a timer. start schedules a Timer
 * task that runs at once and then every 60 s. Each run passes the current ids through filterDue,
 * which keeps only ids not requested in the last 60 s and stamps them, and fetchAll then sends the
 * requests. The role read at construction picks a live-and-level request for role 0 and a
 * beauty-level request for any other role, and a user-info request is sent in both cases. Results
 * go to the app's shared user info manager and to the conversation adapter; failures are ignored.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.content.Context;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.adapter.HongyanConversationAdapter;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.ImBeautyLevel;
import com.zenvidor.hongyan.android.function.message.bean.LiveAndLevelBean;
import com.zenvidor.hongyan.android.function.message.request.CommonSeePropertyRequest;
import com.zenvidor.hongyan.android.function.message.request.ImBeautyMsgRequest;
import com.zenvidor.hongyan.android.function.message.request.PublicImUserInfoRequest;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ImUserInfoUpdater {
    private List<String> ids;
    /**
     * Time of the last request for each id, in ms. An id is stamped when its request is sent, not
     * when it succeeds, so a failed fetch waits for the next due time.
     */
    private Map<String, Long> timestamps = new HashMap<>();
    private Timer timer;
    private TimerTask timerTask;
    private HongyanConversationAdapter callback;
    private int role;
    private Context context;

    public ImUserInfoUpdater(Context context, HongyanConversationAdapter adapter) {
        this.context = context;
        role = AccountManager.getInstance().getUser().getRole();
        callback = adapter;
    }

    public void setTargetIds(List<String> ids) {
        this.ids = ids;
    }

    public void start(boolean reset) {
        // With no network, nothing is scheduled and any timer already running keeps going.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (reset) {
            // Clearing the stamps makes every id due on the first run.
            clearCache();
        }
        // Stopping first keeps at most one timer alive when start is called again.
        stop();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // ids is read on the timer thread, so setTargetIds can swap the list between runs.
                if (ids != null) {
                    List<String> dueIds = filterDue(ids);
                    if (dueIds != null && dueIds.size() > 0) {
                        fetchAll(dueIds);
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 1000 * 60);
    }

    private void fetchAll(List<String> ids) {
        if (role == 0) {
            fetchLive(ids);
        } else {
            fetchBeauty(ids);
        }

        fetchUserInfo(ids);
    }

    private void fetchBeauty(List<String> ids) {
        CommonSeePropertyRequest seePropertyRequest = new CommonSeePropertyRequest(ids,
                new BaseJsonRequest.SimpleCallback<HashMap<String, ImBeautyLevel>>() {
                    @Override
                    public void onSuccess(HashMap<String, ImBeautyLevel> stringImBeautyLevelHashMap) {
                        sfApplication.imUserInfoManager.updateBeautyLevels(stringImBeautyLevelHashMap, callback);
                    }

                    @Override
                    public void onFailure(RequestError error) {
                    }
                });
        seePropertyRequest.get();
    }

    private void fetchUserInfo(List<String> ids) {
        PublicImUserInfoRequest infoRequest = new PublicImUserInfoRequest(ids,
                new BaseJsonRequest.SimpleCallback<Map<String, HongyanImUserInfo>>() {
                    @Override
                    public void onSuccess(Map<String, HongyanImUserInfo> userInfos) {
                        try {
                            // An exception from either update is printed and dropped instead of
                            // being thrown out of the callback.
                            callback.addUserInfos(userInfos);
                            sfApplication.imUserInfoManager.updateUserInfos(userInfos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(RequestError error) {
                    }
                });
        infoRequest.get();
    }

    private void fetchLive(List<String> ids) {
        ImBeautyMsgRequest liveRequest = new ImBeautyMsgRequest(ids, new BaseJsonRequest.SimpleCallback<HashMap<String, LiveAndLevelBean>>() {
            @Override
            public void onSuccess(HashMap<String, LiveAndLevelBean> map) {
                sfApplication.imUserInfoManager.updateLiveAndLevels(map, callback);
            }

            @Override
            public void onFailure(RequestError error) {
            }
        });
        liveRequest.get();
    }

    private void clearCache() {
        timestamps.clear();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    private List<String> filterDue(List<String> ids) {
        // Null or empty input returns null, and the caller's null check then skips fetchAll.
        if (ids == null || ids.size() == 0) {
            return null;
        }

        List<String> result = null;
        int numOfTargets = ids.size();
        Long timeInMillis = System.currentTimeMillis();
        result = new ArrayList<>();

        for (int i = 0; i < numOfTargets; i++) {
            //之前从来没有获取过imUserInfo或者获取时间距现在大于60s
            Long lastQueryTime = timestamps.get(ids.get(i));
            // Example: an id stamped at t = 0 is skipped at t = 59,999 ms and is due again at t =
            // 60,000 ms; an id never requested is always due.
            if (lastQueryTime == null || timeInMillis - lastQueryTime >= 1000 * 60) {
                //添加需要加载用户信息的ids
                result.add(ids.get(i));
                timestamps.put(ids.get(i), timeInMillis);
            }
        }

        return result;
    }
}
