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
        // the home tab lists the server's games under the four tabs
        app.waitForText("星河传说");
        String text = AppRun.screenText(app.activity.getWindow().getDecorView());
        assertTrue(text, text.contains("三国霸业") && text.contains("开服") && text.contains("我的"));
    }
}
