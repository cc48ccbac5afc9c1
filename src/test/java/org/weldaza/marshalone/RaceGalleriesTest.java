/*
 * Robolectric tests of the race profile's attachment galleries (images, files and links) and of
 * the image viewer. Native graphics mode makes bitmaps really encode and decode, so sizes are
 * real, and the tall screen lets all the galleries be laid out. setUp starts the StandIn file
 * server, which receives uploads; standFile reads them back from /files/<type>/uid/<uid>. The
 * helper gallery finds a gallery by its attachmentType argument, add goes through the add button,
 * the picker and the description dialog, and item waits for a row to finish uploading before the
 * test taps it.
 */
package org.weldaza.marshalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.weldaza.marshalone.RaceProfilesTestSupport.*;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.weldaza.marshalone.activity.RaceTabActivity;
import org.weldaza.marshalone.activity.ShowImageDialog;
import org.weldaza.marshalone.fragments.AttachmentGalleryFragment;
import org.weldaza.marshalone.fragments.RaceProfileViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** D12 galleries of the race profile and D13 the image viewer, on the file stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class RaceGalleriesTest {

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        // Started after the database reset, so uploads in each test land on a running server.
        StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
    }

    static AttachmentGalleryFragment gallery(RaceTabActivity tab, String type) throws Exception {
        // The one-element array carries the found fragment out of the lambda.
        AttachmentGalleryFragment[] found = new AttachmentGalleryFragment[1];
        waitFor(() -> {
            // Galleries are child fragments of the profile page fragment, so both fragment
            // managers are searched.
            for (Fragment page : tab.getSupportFragmentManager().getFragments()) {
                if (!(page instanceof RaceProfileViewFragment)) continue;
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    // A fragment counts only once its view exists, because the callers look up
                    // views inside it.
                    if (f instanceof AttachmentGalleryFragment && type.equals(f.requireArguments().getString("attachmentType"))
                            && f.getView() != null) found[0] = (AttachmentGalleryFragment) f;
                }
            }
            // Returns true only once a match exists. The page and its galleries are created
            // asynchronously, so the search is repeated until then.
            return found[0] != null;
        });
        return found[0];
    }

    /** The row at position once it shows its item stored (no upload bar): only then does it answer taps. */
    static View item(AttachmentGalleryFragment gallery, int position) {
        RecyclerView list = gallery.requireView().findViewById(R.id.attachmentsRecyclerView);
        View[] row = new View[1];
        // The assignment inside the condition keeps the latest row seen, so that the row returned
        // is the one whose bar has gone.
        waitFor(() -> (row[0] = list.findViewHolderForAdapterPosition(position).itemView)
                .findViewById(R.id.uploadProgressBar).getVisibility() == View.GONE);
        return row[0];
    }

    /** Taps the gallery's add button, answers the picker with the file and the description dialog with the text. */
    static void add(RaceTabActivity tab, AttachmentGalleryFragment gallery, File file, String description) {
        gallery.requireView().findViewById(R.id.addMaterialButton).performClick();
        // Links have no file: with null, no picker is started and the description dialog follows
        // the tap directly.
        if (file != null) {
            // Takes the picker intent the tab started, so that the reply can be matched to it.
            Intent picker = shadowOf(tab).getNextStartedActivityForResult().intent;
            shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static byte[] standFile(String type, String uid) throws Exception {
        // Fetches the stored bytes over plain HTTP from the server started in setUp.
        try (InputStream in = new URL("http://" + StandIn.ADDRESS + "/files/" + type + "/uid/" + uid).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void imageIsUploadedResizedShownSavedDescribedAndDeleted() throws Exception {
        RaceTabActivity tab = openRace("MAIN_ORG", false);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "start.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 3000 x 1500 JPEG at quality 90, larger than the upload limit in width.
            Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AttachmentGalleryFragment images = gallery(tab, "IMAGE");
        add(tab, images, picked, "Start line");
        // Waits until the Images row's URL is a bare uid without any '/'.
        waitFor(() -> value("SELECT URL FROM Images WHERE URL NOT LIKE '%/%';") != null);
        String uid = value("SELECT URL FROM Images;");
        assertEquals("Start line", value("SELECT Description FROM Images;"));
        // the exchange row is queued after the row's uid is written
        waitFor(() -> value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'putRaceAttachments^MARSHONE';") != null);
        // The queued row lists race uid, table, uid and description, each joined by '|'.
        assertEquals(RACE + "|Images|" + uid + "|Start line", value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'putRaceAttachments^MARSHONE';"));
        byte[] stored = standFile("race", uid);
        Bitmap onServer = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(2048, onServer.getWidth());                 // resized into 2048 x 2048
        // The scale is fixed by the longer side: 2048 / 3000 applied to 1500 gives 1024, so the
        // aspect ratio is kept.
        assertEquals(1024, onServer.getHeight());
        // One image stored out of a limit of 10.
        assertEquals("1 / 10", ((TextView) images.requireView().findViewById(R.id.countTextView)).getText().toString());

        item(images, 0).performClick();                          // D13: the viewer
        ShowImageDialog viewer = next(tab, ShowImageDialog.class);
        ImageView picture = viewer.findViewById(R.id.imageView);
        // The viewer loads the picture in the background; the wait ends once the 2048-wide
        // drawable is set.
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 2048);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();  // the provider's new row: .../media/1
        // Bytes that the viewer writes to this uri go to the stream, so the test can check the
        // saved picture.
        shadowOf(viewer.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);
        picture.performClick();
        // The copy saved to the device's pictures keeps the full uploaded width of 2048.
        assertEquals(2048, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getWidth());
        ContentValues saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/MarshalOne", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        ((EditText) viewer.findViewById(R.id.descriptionEditText)).setText("Finish line");
        viewer.findViewById(R.id.okMaterialButton).performClick();
        // The viewer's result, with the new description, is passed back to the tab by hand,
        // against the intent the tab started for it.
        shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        waitFor(() -> "Finish line".equals(value("SELECT Description FROM Images;")));

        // A long press asks whether to delete, and yes confirms it.
        item(images, 0).performLongClick();
        waitFor(() -> message() != null);
        yes();
        waitFor(() -> value("SELECT URL FROM Images;") == null);
        waitFor(() -> value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delRaceAttachment^MARSHONE';") != null);
        // The delete is queued with race uid, table and uid, joined by '|'.
        assertEquals(RACE + "|Images|" + uid, value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'delRaceAttachment^MARSHONE';"));
    }

    @Test
    public void fileIsUploadedAndDownloadedAndLinksStopAtTheirLimit() throws Exception {
        // Four links already exist, so with a limit of 5 the gallery allows exactly one more.
        for (int i = 1; i <= 4; i++) sql("INSERT INTO Links VALUES ('" + RACE + "', 'example.org/" + i + "', 'link " + i + "');");
        RaceTabActivity tab = openRace("MAIN_ORG", false);
        File rules = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rules.txt");
        try (FileOutputStream out = new FileOutputStream(rules)) {
            out.write("Rule 1: be fast".getBytes());
        }
        AttachmentGalleryFragment files = gallery(tab, "FILE");

        add(tab, files, rules, "Rules");
        waitFor(() -> value("SELECT URL FROM Files WHERE URL NOT LIKE '%/%';") != null);
        String name = value("SELECT URL FROM Files;");
        // The stored name is the uid with the picked file's extension. The server returns the
        // file's content under that name.
        assertTrue(name.endsWith(".txt"));
        assertEquals("Rule 1: be fast", new String(standFile("race", name)));

        item(files, 0).performClick();
        waitFor(() -> message() != null);
        // A tap asks whether to download the file, and yes starts it.
        yes();
        DownloadManager downloads = (DownloadManager) tab.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        // The download address uses the name without its last four characters, the ".txt", so it
        // points at the bare uid.
        assertEquals("http://" + StandIn.ADDRESS + "/files/race/uid/" + name.substring(0, name.length() - 4),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // the download manager gives up: the gallery tells of the error, not of a downloaded file
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> {
            TextView bar = tab.findViewById(com.google.android.material.R.id.snackbar_text);
            // Formatting the message with an empty argument gives its fixed start, so the check
            // holds whatever error text comes after it.
            return bar != null && bar.getText().toString().startsWith(tab.getString(R.string.msg_fileserver_error, ""));
        });

        AttachmentGalleryFragment links = gallery(tab, "LINK");
        // The gallery counts the four seeded links against the limit of 5.
        waitFor(() -> "4 / 5".contentEquals(((TextView) links.requireView().findViewById(R.id.countTextView)).getText()));
        // For a link, the text typed into the dialog is the link itself.
        add(tab, links, null, "example.org/rules");
        waitFor(() -> "5 / 5".contentEquals(((TextView) links.requireView().findViewById(R.id.countTextView)).getText()));
        // At the limit, the add button is hidden.
        assertEquals(View.GONE, links.requireView().findViewById(R.id.addMaterialButton).getVisibility());
        // The link's address and its description are the same typed text, so it appears twice in
        // the query.
        assertEquals(RACE + "|Links|example.org/rules|example.org/rules",
                value("SELECT ExchangeQuery FROM Exchange WHERE rout = 'putRaceAttachments^MARSHONE' AND ExchangeQuery LIKE '%Links%';"));
        item(links, 0).performClick();
        assertEquals("http://example.org/rules", shadowOf(tab).getNextStartedActivity().getDataString());
    }
}
