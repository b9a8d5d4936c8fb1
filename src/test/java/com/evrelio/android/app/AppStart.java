package com.evrelio.android.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the stand-in server and the app from its launcher activity,
 * lets the main screen load, prints its visible text and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun app = AppRun.start();
        app.idle(3000);
        View root = app.activity.getWindow().getDecorView();
        System.out.println("---- " + app.activity.getClass().getSimpleName() + " ----");
        System.out.print(AppRun.screenText(root));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fresco fades images in from the first draw, on the app's clock: draw, let the fade end, draw again
        root.draw(new Canvas(shot));
        app.advance(500);
        shot.eraseColor(0);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/start.png ----");
        app.stop();
    }
}
