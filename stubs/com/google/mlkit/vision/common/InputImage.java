// Stand-in for ML Kit's InputImage (the served one logs each image through a telemetry transport this build lacks): a frame or bitmap with its size.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class InputImage {

    public static final int IMAGE_FORMAT_BITMAP = -1;
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final Bitmap bitmap;
    private final ByteBuffer byteBuffer;
    private final int width;
    private final int height;
    private final int format;

    /**
     * The rotation is checked but not kept, and this stub has no getRotationDegrees, which ML
     * Kit's InputImage offers.
     */
    private InputImage(Bitmap bitmap, ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Invalid rotation " + rotationDegrees);
        }
        this.bitmap = bitmap;
        this.byteBuffer = byteBuffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null, bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, IMAGE_FORMAT_BITMAP);
    }

    /** An NV21 frame of width × height, so at least width × height × 3 / 2 bytes. */
    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        return fromByteBuffer(ByteBuffer.wrap(data), width, height, rotationDegrees, format);
    }

    public static InputImage fromByteBuffer(ByteBuffer data, int width, int height, int rotationDegrees, int format) {
        // Only NV21 is taken here; ML Kit's byte array and buffer factories also take YV12.
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Only NV21 frames are supported, not " + format);
        }
        if (width <= 0 || height <= 0 || data.remaining() < width * height * 3 / 2) {
            throw new IllegalArgumentException("A " + width + "x" + height + " frame needs " + width * height * 3 / 2
                    + " bytes, got " + data.remaining());
        }
        return new InputImage(null, data, width, height, rotationDegrees, format);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
