/*
 * Builds a chooser intent for picking a picture and decodes the picture returned in the activity
 * result. The camera's answer is a Bitmap carried in the extras. A content Uri is opened three
 * times: first to read the dimensions, then to decode with a power-of-two subsample, then to read
 * the EXIF rotation. Finally the bitmap is turned upright.
 */
package org.weldaza.utils.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Chooser for a picture from the gallery or the camera, and the Bitmap it returns. */
public class ImagePicker {

    // larger pictures are subsampled while decoding
    private static final int MAX_SIDE = 2048;

    /** Gallery pick; with cameraGranted the camera is offered beside it. */
    public static Intent getPickImageIntent(Context context, String chooserTitle, Boolean cameraGranted) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = Intent.createChooser(pickIntent, chooserTitle);
        if (Boolean.TRUE.equals(cameraGranted)) {
            // without EXTRA_OUTPUT the camera returns its picture in the "data" extra
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        return chooser;
    }

    /** The picked picture, upright; null when nothing was picked or it can't be read. */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null) return null;
        Uri uri = imageReturnedIntent.getData();
        // A result without a Uri comes from the camera, which carries its picture as a Bitmap in
        // the "data" extra.
        if (uri == null) {
            Bundle extras = imageReturnedIntent.getExtras();
            Object thumbnail = extras == null ? null : extras.get("data");
            return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // The subsample doubles while halving again would keep the longer side at or above
            // MAX_SIDE. A 5000 px side gives 2 (2500 px), because 5000 / 4 = 1250 is below 2048.
            // When the bounds can't be read, both sizes are -1 and the sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;
            int rotation;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // The rotation comes from the original stream's EXIF data, so it applies equally
                // to the subsampled bitmap.
                rotation = new ExifInterface(in).getRotationDegrees();
            }
            if (rotation == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // For 90 or 270 degrees the copy has width and height swapped, and filtering smooths
            // the turned pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
