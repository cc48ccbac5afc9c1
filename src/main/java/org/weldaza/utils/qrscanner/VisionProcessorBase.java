/*
 * Admits one detection at a time and hands each image to the subclass's detectInImage. begin()
 * takes the single slot, or refuses it when a detection is running or stop() was called. end()
 * frees the slot when the task finishes and reports whether results may still be delivered. Before
 * detection starts, the overlay gets the upright image size, so the graphics drawn in onSuccess
 * line up with the preview.
 */
package org.weldaza.utils.qrscanner;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * Runs one detection at a time: a frame that comes while one is in progress is dropped.
 * Results reach onSuccess/onFailure on the main thread, never after stop().
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    private final Executor mainExecutor;
    private boolean busy;
    private boolean stopped;

    protected VisionProcessorBase(Context context) {
        mainExecutor = ContextCompat.getMainExecutor(context);
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        // A refused frame returns before touching the overlay, so the overlay keeps the size of
        // the image still being detected.
        if (!begin()) return;
        if (graphicOverlay != null) graphicOverlay.setImageSourceInfo(bitmap.getWidth(), bitmap.getHeight());
        detect(InputImage.fromBitmap(bitmap, 0), graphicOverlay);
    }

    /** data holds one NV21 frame; it is copied, so the caller may reuse it at once. */
    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay)
            throws MlKitException {
        if (!begin()) return;
        byte[] frame = new byte[data.remaining()];
        // duplicate() reads the remaining bytes without moving the caller's buffer position.
        data.duplicate().get(frame);
        InputImage image;
        try {
            image = InputImage.fromByteArray(frame, frameMetadata.getWidth(), frameMetadata.getHeight(),
                    frameMetadata.getRotation(), InputImage.IMAGE_FORMAT_NV21);
        } catch (IllegalArgumentException e) {
            // Frees the slot taken by begin(); without this, busy would stay set and every later
            // frame would be dropped.
            end();
            throw new MlKitException("Bad frame: " + e.getMessage(), MlKitException.INVALID_ARGUMENT, e);
        }
        if (graphicOverlay != null) {
            // At 90 or 270 the upright image is the frame turned on its side: a 640x480 frame with
            // rotation 90 gives the overlay 480x640.
            boolean turned = frameMetadata.getRotation() % 180 != 0;
            graphicOverlay.setImageSourceInfo(turned ? frameMetadata.getHeight() : frameMetadata.getWidth(),
                    turned ? frameMetadata.getWidth() : frameMetadata.getHeight());
        }
        detect(image, graphicOverlay);
    }

    @Override
    public synchronized void stop() {
        stopped = true;
    }

    private synchronized boolean begin() {
        if (busy || stopped) return false;
        busy = true;
        return true;
    }

    private synchronized boolean end() {
        busy = false;
        return !stopped;
    }

    private void detect(InputImage image, GraphicOverlay graphicOverlay) {
        detectInImage(image)
                .addOnSuccessListener(mainExecutor, results -> {
                    // After stop() the result is dropped, but end() has already cleared busy. Old
                    // graphics are cleared only here, just before onSuccess adds the new ones, so
                    // the previous frame's graphics stay up while detection runs.
                    if (!end()) return;
                    if (graphicOverlay != null) graphicOverlay.clear();
                    onSuccess(results, graphicOverlay);
                })
                .addOnFailureListener(mainExecutor, e -> {
                    if (!end()) return;
                    onFailure(e);
                });
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onSuccess(T results, GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
