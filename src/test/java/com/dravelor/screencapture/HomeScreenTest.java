/*
 * Launches the home screen with native graphics, waits for loading to end, checks the message
 * shown when there are no recordings, and saves the drawn screen as a PNG.
 */
package com.dravelor.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** The start: the launcher opens the home screen; its picture goes to target/home-screen.png. */
    @Test
    public void launcherOpensHomeWithNoDataMessage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View progress = home.findViewById(R.id.progress);
        // Polls at most 100 times, 20 ms apart (about 2 s), while the progress view is visible.
        // Sleeping gives background loading time to advance, and idle() runs what it posted to the
        // main thread. If the view never hides, the loop just ends and the message check decides
        // the result.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView message = home.findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().startsWith("No recordings yet"));

        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the
        // drawing produce real pixels. The quality argument has no effect for PNG.
        // FileOutputStream throws if the target directory is missing.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/home-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
