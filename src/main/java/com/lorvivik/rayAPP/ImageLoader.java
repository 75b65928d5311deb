package com.lorvivik.rayAPP;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

final class ImageLoader {
    // The screen's background image, decoded no larger than the screen needs.
    static void loadImage(ImageView view, Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        DisplayMetrics metrics = res.getDisplayMetrics();
        options.inSampleSize = 1;
        // Sampling doubles while the halved image still covers the screen both ways; e.g.
        // 4320x7680 on 1080x1920 gives 4.
        while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at that sample size.
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeResource(res, resId, options));
    }
}
