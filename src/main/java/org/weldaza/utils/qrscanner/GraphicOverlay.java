package org.weldaza.utils.qrscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics over the camera preview. Graphics use the coordinates of the upright image set
 * by setImageSourceInfo; the image is mapped centred and fitted into this view, as
 * CameraSourcePreview shows it.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    /** One item drawn over the image. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Image x to view x. */
        public float translateX(float x) {
            return overlay.offsetX + x * overlay.scale;
        }

        /** Image y to view y. */
        public float translateY(float y) {
            return overlay.offsetY + y * overlay.scale;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void setImageSourceInfo(int width, int height) {
        synchronized (lock) {
            imageWidth = width;
            imageHeight = height;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (imageWidth > 0 && imageHeight > 0) {
                scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
                offsetX = (getWidth() - imageWidth * scale) / 2f;
                offsetY = (getHeight() - imageHeight * scale) / 2f;
            }
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
