package com.evrelio.android.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, as a user starts the app: splash, then the main screen with the server's games. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void startsToMainScreen() {
        app = AppRun.start();
        app.idle(2000);
        String text = AppRun.screenText(app.activity.getWindow().getDecorView());
        System.out.println(text);
        assertTrue(text, text.length() > 0);
    }
}
