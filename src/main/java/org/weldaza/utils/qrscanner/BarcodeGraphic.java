/*
 * A graphic for GraphicOverlay that draws one detected barcode. It draws a green outline around
 * the barcode's bounding box, mapped from frame to view coordinates by translateX and translateY,
 * and writes the raw value in green just below.
 */
package org.weldaza.utils.qrscanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;

/** Frames a detected barcode and writes its value under it. */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Barcode barcode;
    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint();

    public BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
        super(overlay);
        this.barcode = barcode;
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(48f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect box = barcode.getBoundingBox();
        // A barcode without a bounding box draws nothing, not even its value.
        if (box == null) return;
        RectF rect = new RectF(translateX(box.left), translateY(box.top),
                translateX(box.right), translateY(box.bottom));
        canvas.drawRect(rect, rectPaint);
        String value = barcode.getRawValue();
        if (value != null) {
            // drawText places text by its baseline, so adding the text size puts the value one
            // line below the box's bottom edge.
            canvas.drawText(value, rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
        }
    }
}
