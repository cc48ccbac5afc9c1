// Stand-in for ML Kit's barcode client (its detector is native and can't run on the JVM): QR codes are read by ZXing (com.google.zxing:core).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scanners that find the QR code in an NV21 frame or a bitmap; other formats are not read. */
public class BarcodeScanning {

    /**
     * The options, including any formats they name, are ignored, and each client reads QR codes
     * only; ML Kit reads the formats the options set.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new QrScanner();
    }

    private static class QrScanner implements BarcodeScanner {
        private boolean closed;

        @Override
        public synchronized Task<List<Barcode>> process(InputImage image) {
            if (closed) return Tasks.forException(new IllegalStateException("Scanner closed"));
            try {
                // Decoding runs on the caller's thread, and the task is already complete when it
                // is returned; ML Kit runs detection in the background.
                return Tasks.forResult(decode(luminance(image)));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public Task<List<Barcode>> process(MlImage image) {
            return Tasks.forException(new UnsupportedOperationException("MlImage is not read here"));
        }

        @Override
        public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
            return process(InputImage.fromBitmap(bitmap, rotationDegrees));
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees) {
            // A media.Image always gives a failed task here, whereas ML Kit reads such camera
            // frames.
            return Tasks.forException(new UnsupportedOperationException("media.Image is not read here"));
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees, android.graphics.Matrix matrix) {
            return process(image, rotationDegrees);
        }

        @Override
        public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
            return process(InputImage.fromByteBuffer(buffer, width, height, rotationDegrees, format));
        }

        @Override
        public int getDetectorType() {
            return TYPE_BARCODE_SCANNING;
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }

        @Override
        public synchronized void close() {
            closed = true;
        }
    }

    /** The grey levels of the image: the Y plane of an NV21 frame, or the bitmap's pixels. */
    private static LuminanceSource luminance(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (image.getFormat() == InputImage.IMAGE_FORMAT_NV21 && image.getByteBuffer() != null) {
            ByteBuffer buffer = image.getByteBuffer().duplicate();
            buffer.rewind();
            byte[] yuv = new byte[buffer.remaining()];
            buffer.get(yuv);
            return new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        }
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) throw new IllegalArgumentException("Image format " + image.getFormat() + " is not read here");
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    private static List<Barcode> decode(LuminanceSource source) {
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        } catch (ReaderException e) {
            // a code was seen but could not be read: nothing in this frame
            return Collections.emptyList();
        }
        List<Barcode> barcodes = new ArrayList<>();
        // The list holds at most one code per frame, because QRCodeReader decodes a single code;
        // ML Kit returns every barcode it finds in the image.
        barcodes.add(new Barcode(new QrSource(result)));
        return barcodes;
    }

    /** One decoded QR code as ML Kit's Barcode reads it. */
    private static class QrSource implements BarcodeSource {
        private final Result result;

        QrSource(Result result) {
            this.result = result;
        }

        @Override
        public int getFormat() {
            return Barcode.FORMAT_QR_CODE;
        }

        @Override
        public int getValueType() {
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            Point[] corners = getCornerPoints();
            if (corners.length == 0) return null;
            Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
            for (Point corner : corners) box.union(corner.x, corner.y);
            return box;
        }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] points = result.getResultPoints();
            if (points == null) return new Point[0];
            Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            return corners;
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            // These bytes are rebuilt from the decoded text in UTF-8, so they can differ from the
            // bytes the code holds; ML Kit gives the code's own bytes.
            return result.getText().getBytes(StandardCharsets.UTF_8);
        }

        // a QR code read as plain text carries none of the structured values

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }
    }
}
