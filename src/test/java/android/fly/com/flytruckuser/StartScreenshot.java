package android.fly.com.flytruckuser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the API server stand-in and the launcher activity talking to it,
 * and writes the first screen to target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot extends AppTest {

    @Test
    public void writeFirstScreen() throws Exception {
        start();
        // The path is relative to the working directory, and the target folder must already exist.
        writePng(activity.getWindow().getDecorView(), "target/start.png");
    }

    /** Shows the screen as it is once the screens have slid in or out: a drawing by hand does not move them on. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void writePng(View view, String fileName) throws Exception {
        // Sized from the laid-out decor view. createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations are ended before drawing, so the picture shows where the screens come to
        // rest.
        endAnimations(view);
        view.draw(new Canvas(bitmap));
        // The stream is closed even if compress throws.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + fileName);
    }
}
