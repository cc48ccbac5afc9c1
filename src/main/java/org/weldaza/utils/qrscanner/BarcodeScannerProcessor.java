/*
 * Runs ML Kit detection limited to QR codes on images passed in through the base class. When a
 * result holds any barcode, the first one is drawn on the overlay and its raw value is returned to
 * the hosting activity as the "SCAN_RESULT" extra with RESULT_OK, then the activity finishes.
 * Failures are only logged.
 */
package org.weldaza.utils.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/** Scans QR codes and returns the first detected value to the calling activity. */
public class BarcodeScannerProcessor extends VisionProcessorBase<List<Barcode>> {

    private static final String TAG = "BarcodeProcessor";

    private final BarcodeScanner barcodeScanner;
    private final Activity activity;

    public BarcodeScannerProcessor(Activity activity) {
        super(activity);
        this.activity = activity;
        // Other barcode formats are not reported.
        barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build());
    }

    @Override
    public void stop() {
        super.stop();
        // Runs after super.stop(). The final scanner is never reopened, so this processor cannot
        // be reused after stop.
        barcodeScanner.close();
    }

    @Override
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return barcodeScanner.process(image);
    }

    @Override
    protected void onSuccess(
            List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
        // An empty list does nothing, so the activity stays open.
        if (barcodes.size() > 0) {
            // With several QR codes in view, only the first is used.
            Barcode barcode = barcodes.get(0);
            graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode));
            Intent result = new Intent();
            result.putExtra("SCAN_RESULT", barcode.getRawValue());
            this.activity.setResult(Activity.RESULT_OK, result);
            this.activity.finish();
        }
    }

    @Override
    protected void onFailure(Exception e) {
        // No result is set, so the activity keeps running.
        Log.e(TAG, "Barcode detection failed " + e);
    }

}
