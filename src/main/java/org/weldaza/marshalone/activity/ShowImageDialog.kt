/*
 * Shows an attachment image fetched from the server for the object named in the launching intent.
 * Tapping the image saves the shown bitmap to the public Pictures folder. When the screen is not
 * read-only, the user can also edit the attachment's description and send it back. onCreate reads
 * the extras and stops early when there is no object uid; otherwise it starts the image load, sets
 * up the save tap and picks read-only or editable description views. The edited Attachment returns
 * under ATTACHMENT with RESULT_OK.
 */
package org.weldaza.marshalone.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ActivityShowImageDialogBinding
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service

class ShowImageDialog : AppCompatActivity(), ErrorHandler {

    private var _binding: ActivityShowImageDialogBinding? = null
    /**
     * Non-null view of _binding; it throws if used before inflation in onCreate or after onDestroy
     * clears it.
     */
    private val binding get() = _binding!!

    private lateinit var objectType :MiscObjectType
    private var objectUid = ""
    private lateinit var attachment: Attachment
    private var readOnly = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityShowImageDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent?.apply {
            objectUid = getStringExtra("objectUid") ?: ""
            objectType = MiscObjectType.valueOf(getStringExtra("objectType") ?: "")
            // Without an attachment extra, a new IMAGE attachment is used, so url and description
            // take its defaults.
            attachment = getParcelableExtra(ATTACHMENT) ?: Attachment(Attachment.AttachmentTypes.IMAGE)
            readOnly = getBooleanExtra("readOnly", true)
        }

        // Without an object uid there is nothing to load, so the screen closes before any loading
        // or listeners are set up.
        if(objectUid.isEmpty()) {
            finish()
            return
        }

        // The URL is the server base, then /files/, the object type name in lower case, then /uid/
        // and the attachment url; Locale.ENGLISH keeps the lowercasing the same on every device
        // locale.
        Service.loadImageIntoView(
            ServerAddress.url("http://files.example:6571") + "/files/${objectType.name.lowercase(Locale.ENGLISH)}/uid/${attachment.url}",
            binding.imageView,
            { e:Exception -> run{ Toast.makeText(this, getString(R.string.msg_load_image_error, e.message), Toast.LENGTH_LONG).show()} }
        )

        // Save the displayed image to the gallery on tap
        binding.imageView.setOnClickListener{
            var path= ""
            val imageStream: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later the image goes through MediaStore into
                // Pictures/MarshalOne, named after the attachment url; no file path is kept, so no
                // media scan follows.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, attachment.url)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MarshalOne")
                val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                imageStream = contentResolver.openOutputStream(imageUri!!)
            } else {
                // On older versions a <url>.jpg file is written straight into the public Pictures
                // folder, and its path is kept for the scan below.
                @Suppress("DEPRECATION")
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val image = File(imagesDir, "${attachment.url}.jpg")
                path = image.toString()
                imageStream = FileOutputStream(image)
            }

            val drawable = binding.imageView.drawable

            // Re-encodes whatever drawable the view currently shows as JPEG at quality 100, not
            // the bytes downloaded from the server.
            drawable.toBitmap().compress(Bitmap.CompressFormat.JPEG, 100, imageStream)
            imageStream?.flush()
            imageStream?.close()

            // Only the legacy branch sets a path; the scan lets gallery apps see the new file, and
            // its callback is ignored.
            if (path != "") MediaScannerConnection.scanFile(this, arrayOf(path), null) { _: String, _: Uri -> }

            Toast.makeText(this, getString(R.string.image_saved_to_gallery), Toast.LENGTH_LONG).show()
        }

        // Read-only hides the OK button and the input layout and shows the description as plain
        // text.
        if (readOnly) {
            with(binding){
                okMaterialButton.visibility = View.GONE
                descriptionTextInputLayout.visibility = View.GONE

                descriptionTextView.text = attachment.description
            }
        } else {
            with(binding){
                descriptionTextView.visibility = View.GONE

                descriptionEditText.setText(attachment.description)

                okMaterialButton.setOnClickListener{
                    val resultIntent = Intent()
                    // The returned attachment keeps the original type and url; only the
                    // description changes, trimmed of surrounding whitespace.
                    resultIntent.putExtra(ATTACHMENT, Attachment(attachment.attachmentType, attachment.url, descriptionEditText.text.toString().trim()))

                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onError(e: Exception?) {
        // Shows the same load-error message, with empty detail when the exception or its message
        // is null.
        Toast.makeText(this, getString(R.string.msg_load_image_error, e?.message ?:""), Toast.LENGTH_LONG).show()
    }

    companion object{
        const val ATTACHMENT = "attachment"

    }

}
