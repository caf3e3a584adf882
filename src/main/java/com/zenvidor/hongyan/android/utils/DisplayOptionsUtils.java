/*
 * Builds Universal Image Loader options that cache images in memory and on disk and stretch each
 * decoded image to one fixed size.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class DisplayOptionsUtils {

    /**
     * Options that show the image scaled to width x height pixels.
     */
    public static DisplayImageOptions getDisplayOptions(final int width, final int height) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // The aspect ratio is not kept; sizes below 1 become 1 because
                        // createScaledBitmap rejects zero or negative sizes.
                        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
                    }
                }).build();
    }
}
