/*
 * Shows a camera preview with a graphic overlay and attaches a barcode frame processor to a camera
 * source. onCreate either requests camera permission or creates the source. onResume creates the
 * source if it is still missing, attaches a processor and starts the preview. onPause stops the
 * preview, and onDestroy releases the source. A failed start releases and clears the source, so
 * the next onResume builds a new one.
 */
package org.weldaza.utils.qrscanner

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.weldaza.marshalone.R

class QRCodeScanner : AppCompatActivity() {
    private var previewObj: CameraSourcePreview? = null
    private var overlayObj: GraphicOverlay? = null
    private var cameraSourceObj: CameraSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_scanner)
        previewObj = findViewById(R.id.preview)
        overlayObj = findViewById(R.id.graphic_overlay)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_DENIED) {
            // When permission is denied, no camera source is created here; onResume creates it
            // later.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    6)
        } else {
            if (cameraSourceObj == null) {
                cameraSourceObj = CameraSource(this, overlayObj)
            }
            cameraSourceObj?.setMachineLearningFrameProcessor(BarcodeScannerProcessor(this))
        }
    }

    override fun onResume() {
        super.onResume()
        if (cameraSourceObj == null) {
            cameraSourceObj = CameraSource(this, overlayObj)
        }

        // A new BarcodeScannerProcessor is built on every resume, even when onCreate has already
        // set one.
        cameraSourceObj?.setMachineLearningFrameProcessor(BarcodeScannerProcessor(this))

        if (cameraSourceObj != null) {
            try {
                previewObj!!.start(cameraSourceObj, overlayObj)
            } catch (e: Exception) {
                Log.e("QRscanner", "Unable to start camera source.", e)
                cameraSourceObj!!.release()
                cameraSourceObj = null
            }
        }
    }

    override fun onPause() {
        super.onPause()
        previewObj!!.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (cameraSourceObj != null) {
            cameraSourceObj!!.release()
        }
    }
}
