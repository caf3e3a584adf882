/*
 * Derives the app's storage folders from the external storage root, all nested under appRoot.
 */
package com.zenvidor.hongyan.android.common;

import android.os.Environment;

public class StoragePaths {
    public static final class DirPaths {

        public static final String externalRoot = Environment
                .getExternalStorageDirectory().getPath();
        /**
         * appRoot is not final, but the paths below are computed from it once at class load, so
         * reassigning it later leaves them unchanged.
         */
        public static String appRoot = externalRoot + "/Youyuanren";
        public static final String accountDir = appRoot + "/account/";
        public static final String startUpMediaDir = appRoot
                + "/download/StartUpMedia/";
        public static final String imageCacheDir = appRoot + "/imageCache";
        public static final String dataCacheDir = appRoot + "/dataCache";
        public static final String logDir = appRoot + "/log";
        public static final String webViewDbDir = appRoot + "/webviewDB";

    }
}
