/*
 * A singleton wrapper over Universal Image Loader: every display call ends in displayImage(url,
 * view, options), which fetches the library's loader and sets it up with the default configuration
 * the first time. Calls without options use defaultOptions, which cache in memory and on disk;
 * displayMaskedImage adds a blur step to a copy of them.
 */
package com.zenvidor.hongyan.android.utils.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.BlurUtils;

import java.io.File;

/**
 * Shows images from URLs and files (Universal Image Loader, set up on first use).
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Built once and shared by every display call that passes no options.
     */
    private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The library must be initialised before it can display anything; checking isInited lets
        // any call be the first, with no setup step needed at launch.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(sfApplication.getAppContext()));
        }
        return loader;
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options) {
        loader().displayImage(url, view, options);
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, defaultOptions);
    }

    /**
     * Shows the image of a gift or icon; the id names which one it is, the image comes from the url.
     */
    public void displayImage(String url, ImageView view, int id) {
        displayImage(url, view);
    }

    public void display(String url, ImageView view) {
        displayImage(url, view);
    }

    public void display(File file, ImageView view, DisplayImageOptions options) {
        displayImage(Uri.fromFile(file).toString(), view, options);
    }

    public void displayBanner(String url, ImageView view) {
        displayImage(url, view);
    }

    public void loadImage(String url, ImageView view) {
        displayImage(url, view);
    }

    /**
     * Shows the image blurred (a locked photo).
     */
    public void displayMaskedImage(String url, ImageView view, final int radius) {
        // cloneFrom copies the default caching, so the shared options stay unchanged; the blur
        // runs on each decoded bitmap before display, and a radius of 0 fails in BlurUtils.
        displayImage(url, view, new DisplayImageOptions.Builder().cloneFrom(defaultOptions)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return BlurUtils.blur(sfApplication.getAppContext(), bitmap, radius);
                    }
                }).build());
    }
}
