package com.dorrevik.lib.http.image.util;

import android.graphics.BitmapFactory;

public final class BitmapSampler {
    private BitmapSampler() {
    }

    /**
     * 按目标宽高计算图片的采样率(2的幂)，使解码后的图片不小于目标宽高
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive target means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        // A 4000x3000 image for 1000x750 gives halves 2000x1500; the size goes 1 to 2 to 4, then
        // stops at 500<1000, so 4 decodes to 1000x750.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
