/*
 * Starts a local MapServer on a free port and points ResponseData's server address at it. It then
 * drives LauncherActivity under Robolectric and follows the intent it fires into a Sphinx
 * activity. That screen is laid out at 480 by 800, every visible non-empty text is printed, and
 * the screen is drawn into a PNG file. The server is stopped in the finally block whether or not
 * the screen steps succeed.
 */
package com.mirora;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirora.model.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import server.MapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): runs the map-service stand-in, launches LauncherActivity under
 * Robolectric through to the Sphinx screen, prints the texts shown there and saves a PNG of it.
 * Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick any free port, and getPort then reports the one chosen, so
        // the address below always matches the running server.
        MapServer server = MapServer.start(0);
        ResponseData.serverAddress = "http://127.0.0.1:" + server.getPort();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            // This is the intent LauncherActivity fired during its setup; if it started nothing
            // this is null and the next line throws before Sphinx is built.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("LauncherActivity opened " + next.getComponent().getClassName());
            Sphinx sphinx = Robolectric.buildActivity(Sphinx.class, next).setup().get();
            // Runs the messages Sphinx posted to the main looper during setup, so the screen is
            // read only after that work has run.
            ShadowLooper.idleMainLooper();

            View decor = sphinx.getWindow().getDecorView();
            // Robolectric gives the decor view no real size, so it is measured and laid out at
            // exactly 480 by 800 before the texts are walked and the screen is drawn.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            System.out.println("Texts on the screen:");
            printTexts(decor);
            // The bitmap has the same size as the layout so the whole screen fits; with the NATIVE
            // graphics mode, drawing fills it with real pixels that can be compressed.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory; if the target directory
            // does not exist, FileOutputStream throws and the finally block still stops the
            // server.
            String path = "target/start-screen.png";
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + path);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk: a view whose isShown is false is skipped with its whole subtree, and a
     * TextView prints only when its text is non-empty.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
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
