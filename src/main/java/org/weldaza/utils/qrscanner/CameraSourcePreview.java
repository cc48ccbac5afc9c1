/*
 * A view group holding one SurfaceView for a CameraSource. start() and the surface callbacks both
 * lead to startIfReady, which opens the camera only once a start has been requested and the
 * surface exists, whichever happens last. It then clears the overlay and asks for layout. onLayout
 * sizes the SurfaceView to the largest area with the preview's aspect ratio, swapped for a 90 or
 * 270 degree rotation, and centres it.
 */
package org.weldaza.utils.qrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource, fitted and centred. The camera starts as soon as both start() was called
 * and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A start requested before the surface existed is carried out here.
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes; stopping the camera is left to stop().
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            // Cleared only after a successful start, so a later surfaceCreated doesn't reopen the
            // camera. If start throws, the request stays pending.
            startRequested = false;
            if (overlay != null) overlay.clear();
            // Lays out again now that the preview size is known.
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childWidth = width;
        int childHeight = height;
        // Before the first start there is no size, and the surface fills the whole view.
        Camera.Size size = cameraSource == null ? null : cameraSource.getPreviewSize();
        if (size != null && width > 0 && height > 0) {
            // A 640x480 preview rotated 90 degrees is laid out as 480x640. In a 1080x1920 view the
            // scale is min(2.25, 3) = 2.25, giving 1080x1440 centred 240 px from the top.
            boolean turned = cameraSource.getRotationDegrees() % 180 != 0;
            int imageWidth = turned ? size.height : size.width;
            int imageHeight = turned ? size.width : size.height;
            float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
            childWidth = Math.round(imageWidth * scale);
            childHeight = Math.round(imageHeight * scale);
        }
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        surfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        surfaceView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }
}
