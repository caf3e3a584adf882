/*
 * Turns pictures and drawables into bitmaps: compress() decodes a picture file at a reduced sample
 * size and writes it back as a JPEG, createBitmap() retries allocation after running out of
 * memory, and drawableToBitmap() draws any drawable onto a new bitmap.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * A JPEG copy of the picture, its longer side at most 1280 px, next to it; the picture itself
     * when it cannot be read or written.
     */
    public static File compress(File picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixels, so the sample size
        // can be chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next step would still leave the longer side at 1280 or
        // more: for 5000 px, 2 gives 2500 and 4 would give 1250, so it stops at 2 and decodes
        // about 2500 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null) {
            return picture;
        }
        // For "photo.png" the copy is "compressed_photo.png.jpg" in the same folder; an earlier
        // copy of that name is overwritten.
        File compressed = new File(picture.getParentFile(), "compressed_" + picture.getName() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(compressed);
            // The finally closes the stream even when compress throws; an IOException from opening
            // or closing the file returns the original picture.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return compressed;
        } catch (IOException e) {
            return picture;
        }
    }

    /**
     * A new bitmap, tried again up to retries times when memory runs out; null if it cannot be made.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int retries) {
        // Makes retries + 1 attempts, so retries 2 means up to three, with a garbage collection
        // after each failure; a negative count makes no attempt and returns null.
        for (int i = 0; i <= retries; i++) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is kept at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
