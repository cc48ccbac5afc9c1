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

    /** FIT: the whole image inside the box. */
    public enum ScalingLogic {
        FIT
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
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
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

    /** A new bitmap of at most dstWidth x dstHeight. */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float scale = Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0, 0, Math.max(1, Math.round(srcWidth * scale)), Math.max(1, Math.round(srcHeight * scale)));
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth <= 0 || srcHeight <= 0) return 1;
        // FIT is limited by the larger ratio
        float ratio = Math.max((float) srcWidth / dstWidth, (float) srcHeight / dstHeight);
        int sampleSize = 1;
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
