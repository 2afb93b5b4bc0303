/*
 * Walks the app's launch path as the launcher starts it and saves a picture of the screen it ends
 * on. Each activity that the current one starts is built and set up in turn, until waitForStarted
 * fails with an AssertionError to report that nothing more was started. Intents without a
 * component are only printed. Native graphics mode and the fixed 360 × 640 dp screen make the PNG
 * a real rendering at a known size.
 */
package com.telnovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telnovan.Activity.FlashPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches FlashPictureActivity as Android's launcher does, against the
 * stand-in service, follows the activities it opens and saves the screen reached to
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = launch(FlashPictureActivity.class, intent).get();
        while (true) {
            Intent next;
            try {
                next = waitForStarted(activity);
            } catch (AssertionError noneStarted) {
                break;
            }
            // An intent without a component names no class to build, so it is printed and the same
            // activity is asked for its next start.
            if (next.getComponent() == null) {
                System.out.println("start: " + next);
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View screen = activity.getWindow().getDecorView();
        // setup has laid the decor view out, so at xhdpi its size is 360 dp × 2 = 720 by 640 dp ×
        // 2 = 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: reached " + activity.getClass().getSimpleName() + ", saved target/start-screen.png");
    }
}
