/*
 * Builds full URLs by joining a path piece onto one of three base addresses fixed at class load.
 * buildUrl picks the main API base for a logged-in account and the beauty base otherwise.
 * buildThumbnailUrl appends image sizing parameters to an existing URL.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.function.account.AccountManager;

public class ServerUrls {

    private static String apiBase = "http://testapi.service-one.example/";
    private static String webBase = "http://mtest.service-one.example/";
    private static String beautyApiBase;

    static {
        apiBase = "http://api.service-two.example/";
        beautyApiBase = "http://api.service-two.example/beauty/";
        webBase = "http://m.service-two.example/";
        // A setting may point the app at another server: the tests and the start run point it at
        // the API server stand-in.
        apiBase = System.getProperty("hongyan.api", apiBase);
        beautyApiBase = System.getProperty("hongyan.beautyApi", beautyApiBase);
        webBase = System.getProperty("hongyan.web", webBase);
    }

    /**
     * Plain concatenation: the built-in bases end with a slash, so pieces are passed without a
     * leading one.
     */
    public static String buildApiUrl(String urlPiece) {

        return apiBase + urlPiece;
    }

    public static String buildBeautyApiUrl(String urlPiece) {
        return beautyApiBase + urlPiece;
    }

    public static String buildUrl(String urlPiece) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogin()) {
            return buildApiUrl(urlPiece);
        } else {
            return buildBeautyApiUrl(urlPiece);
        }
    }

    public static String buildWebUrl(String pathAndSpec) {
        return webBase + pathAndSpec;
    }

    /**
     * For w 100 and h 80 the result is the original URL followed by ?imageView/2/1/w/100/h/80.
     */
    public static String buildThumbnailUrl(String originalUrl, int w, int h) {
        return originalUrl + "?imageView/2/1/w/" + w + "/h/" + h;
    }
}
