/*
 * Starts the app under Robolectric with native graphics and captures the title screen. A device id
 * is set first. The main looper is drained so that startup work posted to it has run. The decor
 * view is then laid out at 480x800 and drawn into a bitmap of the same size, and its visible texts
 * are walked depth-first.
 */
package org.weldaza.marshalone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.weldaza.marshalone.activity.TitleActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host does it here: Robolectric creates App from the manifest and launches
 * TitleActivity; the screen is written to target/title-screen.png and its texts are printed.
 * Run by README's start command (mvn test -Dtest=AppStart); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() throws Exception {
        // Clears the static state App.onCreate left behind (Koin, Picasso's singleton, DBHelper's
        // instance), so the next test in this JVM starts afresh.
        AppTestSupport.reset();
    }

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so the app finds a device id while starting.
        AppTestSupport.setDeviceId("device-1");
        TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // Runs the work startup posted to the main thread, so the capture shows the screen after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Lays out the decor at the bitmap's size, so the whole screen fills the image exactly.
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/title-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        System.out.println("Texts shown:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE views are skipped together with their children, and empty texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
