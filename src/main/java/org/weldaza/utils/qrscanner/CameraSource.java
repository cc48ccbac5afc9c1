/*
 * Drives the legacy camera for scanning. start picks the first back-facing camera (camera 0 if
 * there is none) and sets NV21 preview frames at the supported size closest to 640x480. It enables
 * continuous focus when offered and sets an orientation matching the current display rotation.
 * Frames then arrive in two reusable callback buffers. Each frame goes to the current
 * VisionImageProcessor, with its size and rotation, under processorLock, and the buffer is then
 * handed back. Camera state is guarded by the object's monitor, so the processor can be swapped
 * without waiting on start or stop.
 */
package org.weldaza.utils.qrscanner;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.mlkit.common.MlKitException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The back camera (or the first one) shown on a SurfaceHolder; each preview frame goes to the
 * frame processor. The camera is opened by start and closed by stop.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";
    // enough for a QR code at arm's length
    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    /**
     * A separate lock for frameProcessor, so frame delivery and processor swaps don't wait on the
     * synchronized camera methods.
     */
    private final Object processorLock = new Object();
    private VisionImageProcessor frameProcessor;
    private Camera camera;
    private Camera.Size previewSize;
    private int rotationDegrees;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
    }

    /** Replaces the processor; the previous one is stopped. */
    public void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        synchronized (processorLock) {
            if (frameProcessor != null && frameProcessor != processor) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    /** Opens the camera and starts its preview on holder; a RuntimeException if it can't be opened. */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing.
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // Reloads info for the chosen id, because when no back camera exists the loop leaves info
        // holding the last camera examined.
        Camera.getCameraInfo(cameraId, info);
        Camera opened = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(parameters);
            // Read back from the camera, so previewSize matches the parameters actually applied.
            // Buffers and frame metadata are sized from it.
            previewSize = opened.getParameters().getPreviewSize();

            int displayDegrees = 90 * displayRotation();
            int displayOrientation;
            // The front preview is mirrored, so its display orientation is the inverse of the
            // frame rotation. A sensor at 270 in portrait gives rotationDegrees 270 and a display
            // orientation of 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotationDegrees = (info.orientation + displayDegrees) % 360;
                displayOrientation = (360 - rotationDegrees) % 360;
            } else {
                // A back sensor at 90 gives 90 in portrait and 0 with the display turned 90
                // degrees; adding 360 keeps the result non-negative.
                rotationDegrees = (info.orientation - displayDegrees + 360) % 360;
                displayOrientation = rotationDegrees;
            }
            opened.setDisplayOrientation(displayOrientation);

            // NV21 uses 12 bits per pixel, so 640x480 needs 460800 bytes. Two buffers let the
            // camera fill one while the other is being processed.
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            opened.addCallbackBuffer(new byte[bufferSize]);
            opened.addCallbackBuffer(new byte[bufferSize]);
            opened.setPreviewCallbackWithBuffer(this::onPreviewFrame);
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            // On any failure the opened camera is released and camera stays null, so a later start
            // can try again.
            opened.release();
            throw e;
        }
        camera = opened;
    }

    /** Stops the preview and closes the camera; the processor stays for the next start. */
    public synchronized void stop() {
        // previewSize and rotationDegrees are kept, so layout can still read them after stop.
        if (camera == null) return;
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        try {
            camera.setPreviewDisplay(null);
        } catch (IOException e) {
            Log.e(TAG, "Could not clear the preview display", e);
        }
        camera.release();
        camera = null;
    }

    /** Stops the camera and the processor. */
    public void release() {
        // stop holds the object monitor and then releases it before the processor is stopped under
        // processorLock; the two locks are never held together here.
        stop();
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }

    /** Frame size as the camera delivers it, null before the first start. */
    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /** Clockwise rotation that turns a frame upright. */
    public synchronized int getRotationDegrees() {
        return rotationDegrees;
    }

    private int displayRotation() {
        // Quarter turns of the display, which start multiplies by 90.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 1;
            case Surface.ROTATION_180:
                return 2;
            case Surface.ROTATION_270:
                return 3;
            default:
                return 0;
        }
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Picks the supported size with the smallest summed distance from 640x480. 720x480 scores
        // 80 and 640x360 scores 120, so 720x480 wins; on a tie the earlier size stays.
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - WANTED_WIDTH) + Math.abs(size.height - WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        try {
            synchronized (processorLock) {
                if (frameProcessor != null) {
                    // ByteBuffer.wrap shares the camera's array without copying it.
                    frameProcessor.processByteBuffer(ByteBuffer.wrap(data),
                            new FrameMetadata(previewSize.width, previewSize.height, rotationDegrees),
                            graphicOverlay);
                }
            }
        } catch (MlKitException e) {
            Log.e(TAG, "Frame not processed", e);
        } finally {
            // Handing the buffer back in finally keeps it in use even when processing throws.
            // Without it, frames would stop arriving once both buffers were taken.
            frameCamera.addCallbackBuffer(data);
        }
    }
}
