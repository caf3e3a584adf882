/*
 * A process-wide, in-memory map from a beauty's uid to her latest introduction JSON. put replaces
 * any earlier entry for the same uid.
 */
package com.zenvidor.hongyan.android.function.recommend.cache;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest self-introduction answer of each beauty, by her user id.
 */
public class RecommendCache {

    private static RecommendCache instance;

    private final Map<String, JSONObject> introductions = new HashMap<>();

    public static synchronized RecommendCache getInstance() {
        if (instance == null) {
            instance = new RecommendCache();
        }
        return instance;
    }

    /**
     * Synchronized so puts from several threads do not corrupt the HashMap.
     */
    public synchronized void put(String beautyUid, JSONObject introduction) {
        introductions.put(beautyUid, introduction);
    }
}
