package com.evrelio.android.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrelio.android.app.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, as a user starts the app: splash, then the main screen with the server's games. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun app;

    /**
     * app stays null when start() or prepare() throws, so only a run that was made gets stopped.
     */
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

    /** Back during the splash closes the app: the main screen does not open after the delay. */
    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        app = AppRun.prepare();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // Back is followed by destroy, as when the system closes the activity, so the check also
        // covers a delayed start that fires after destruction.
        splash.get().onBackPressed();
        splash.destroy();
        // The wait must outlast the splash delay; a shorter one would pass even if the main screen
        // still opened.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
