/*
 * Keeps one in-memory gift catalogue, loaded by a GET to giftlist and looked up by id. Callers
 * that ask before it has loaded wait in a list and are called once the load succeeds. A gift
 * group's ids are fetched apart from the catalogue, and they are handed on only once the catalogue
 * is loaded too, so getGiftsByIds can then resolve them.
 */
package com.zenvidor.hongyan.android.function.gift;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the gift catalogue once and keeps it for the screens that show gifts. The gifts offered
 * in a scene come from the gift group the server gives for it (0: live room, 1: chat and profile).
 */
public class GiftManager {

    private static GiftManager instance;

    /**
     * Replaced as a whole on each successful load; it stays empty until then, so lookups return
     * nothing.
     */
    private List<GiftBean> gifts = new ArrayList<>();
    /**
     * Becomes true on the first success and is never reset, so later loadGifts calls are answered
     * from memory.
     */
    private boolean loaded = false;
    /**
     * Callers waiting for the first load; it is cleared on both success and failure.
     */
    private final List<GiftCallback> waiting = new ArrayList<>();

    public interface GiftCallback {
        void onGiftsLoaded(List<GiftBean> gifts);
    }

    public interface GiftListCallback {
        void onLoaded(int[] giftIds);
    }

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    public void init() {
        // Starts a load without adding to waiting, so a loadGifts call made while it runs sends a
        // second request.
        load();
    }

    public void load() {
        // Every call sends a new giftlist GET; nothing stops two loads running at once.
        new BaseJsonRequest<List<GiftBean>>(ServerUrls.buildApiUrl("giftlist"), new BaseJsonRequest.SimpleCallback<List<GiftBean>>() {
            @Override
            public void onSuccess(List<GiftBean> data) {
                gifts = data;
                loaded = true;
                // A copy is taken and waiting is cleared first, so a callback that calls loadGifts
                // cannot change the list being looped over.
                List<GiftCallback> callbacks = new ArrayList<>(waiting);
                waiting.clear();
                for (GiftCallback callback : callbacks) {
                    callback.onGiftsLoaded(gifts);
                }
            }

            @Override
            public void onFailure(RequestError requestError) {
                // The waiting callbacks are dropped without being called; the next loadGifts
                // starts a new load.
                waiting.clear();
            }
        }) {
            @Override
            public List<GiftBean> parseResponse(JSONObject data) {
                // Reads the "list" array; if it is missing, optJSONArray returns null and the
                // toString call throws.
                return new Gson().fromJson(data.optJSONArray("list").toString(), new TypeToken<List<GiftBean>>() {
                }.getType());
            }

            @Override
            public Map<String, String> getParams() {
                // The request sends no parameters.
                return null;
            }
        }.get();
    }

    /**
     * Hands the catalogue on, at once when it is loaded, else once it has loaded.
     */
    public void loadGifts(GiftCallback callback) {
        // Answered at once, on the calling thread.
        if (loaded) {
            callback.onGiftsLoaded(gifts);
            return;
        }
        waiting.add(callback);
        // Only the first waiting caller starts a load: three calls before the reply make one
        // request, and all three are called when it comes.
        if (waiting.size() == 1) {
            load();
        }
    }

    /**
     * The ids of the gifts of a group, handed on once the catalogue is loaded too.
     */
    public void loadGiftIds(int groupId, final GiftListCallback callback) {
        final Map<String, String> params = new HashMap<>();
        // The group number is the only parameter sent.
        params.put("group", String.valueOf(groupId));
        new BaseJsonRequest<int[]>(ServerUrls.buildApiUrl("giftgroup"), new BaseJsonRequest.SimpleCallback<int[]>() {
            @Override
            public void onSuccess(final int[] ids) {
                // The ids are held until the catalogue is in memory; if the catalogue load fails,
                // this callback is never called.
                loadGifts(new GiftCallback() {
                    @Override
                    public void onGiftsLoaded(List<GiftBean> gifts) {
                        callback.onLoaded(ids);
                    }
                });
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }) {
            @Override
            public int[] parseResponse(JSONObject data) {
                // The "ids" array is read as ints; optInt gives 0 for an entry that is not a
                // number.
                JSONArray array = data.optJSONArray("ids");
                int[] ids = new int[array.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = array.optInt(i);
                }
                return ids;
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }
        }.get();
    }

    /**
     * The catalogue's gifts with these ids, in their order; ids it does not hold are left out.
     */
    public List<GiftBean> getGiftsByIds(int[] ids) {
        // For example, ids {5, 9, 7} with no gift 9 in the catalogue give the gifts 5 and 7, in
        // that order.
        List<GiftBean> result = new ArrayList<>();
        for (int id : ids) {
            GiftBean gift = getGiftBean(id);
            if (gift != null) {
                result.add(gift);
            }
        }
        return result;
    }

    public GiftBean getGiftBean(int id) {
        // A linear scan that returns the first match, or null when the id is absent or the
        // catalogue has not loaded.
        for (GiftBean gift : gifts) {
            if (gift.getId() == id) {
                return gift;
            }
        }
        return null;
    }

    public GiftBean getGift(int id) {
        // Same result as getGiftBean.
        return getGiftBean(id);
    }
}
