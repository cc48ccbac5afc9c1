package org.weldaza.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decoding and scaling of images to a target box, keeping the aspect ratio. */
public class ScalingUtilities {

    /** FIT: the whole image inside the box; CROP: the box filled, the overflow cut off centred. */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes the file subsampled by a power of two, so that the result is never smaller than
     * what createScaledBitmap makes of it for the same box. Null if the file is no image.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return decode(path, options);
    }

    // read through a stream: BitmapFactory.decodeFile's file-descriptor path is not open to every runtime
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** A new bitmap: FIT gives at most dstWidth x dstHeight, CROP exactly dstWidth x dstHeight. */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float scaleX = (float) dstWidth / srcWidth;
        float scaleY = (float) dstHeight / srcHeight;
        Rect srcRect;
        Rect dstRect;
        if (scalingLogic == ScalingLogic.FIT) {
            float scale = Math.min(scaleX, scaleY);
            srcRect = new Rect(0, 0, srcWidth, srcHeight);
            dstRect = new Rect(0, 0, Math.max(1, Math.round(srcWidth * scale)), Math.max(1, Math.round(srcHeight * scale)));
        } else {
            float scale = Math.max(scaleX, scaleY);
            int cropWidth = Math.min(srcWidth, Math.round(dstWidth / scale));
            int cropHeight = Math.min(srcHeight, Math.round(dstHeight / scale));
            int left = (srcWidth - cropWidth) / 2;
            int top = (srcHeight - cropHeight) / 2;
            srcRect = new Rect(left, top, left + cropWidth, top + cropHeight);
            dstRect = new Rect(0, 0, dstWidth, dstHeight);
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (srcWidth <= 0 || srcHeight <= 0) return 1;
        float ratioX = (float) srcWidth / dstWidth;
        float ratioY = (float) srcHeight / dstHeight;
        // FIT is limited by the larger ratio, CROP by the smaller one
        float ratio = scalingLogic == ScalingLogic.FIT ? Math.max(ratioX, ratioY) : Math.min(ratioX, ratioY);
        int sampleSize = 1;
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
