package com.evrelio.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrelio.android.app.activity.MainFragmentActivity;
import com.evrelio.android.app.activity.SplashActivity;
import com.evrelio.android.app.core.DownloadManager;
import com.evrelio.android.app.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the app as a user starts it (SplashActivity, then the MainFragmentActivity it
 * opens) against a fresh stand-in API server, and drives and reads its screens.
 */
public class AppRun {

    public final StandInServer server;
    public ActivityController<MainFragmentActivity> controller;
    public MainFragmentActivity activity;

    private AppRun(StandInServer server) {
        this.server = server;
    }

    /** A fresh server and app state; the app itself is not started yet. */
    public static AppRun prepare() {
        // Resetting statics comes first, so the new server and config are not mixed with an
        // earlier test's singletons.
        resetStatics();
        keepExternalStorage();
        AppRun run = new AppRun(StandInServer.start());
        // The config file must exist before launch, because the app reads it while starting.
        run.server.writeAppConfig();
        return run;
    }

    /** Starts the app from its launcher activity and waits for the main screen. */
    public static AppRun start() {
        return prepare().launch();
    }

    public AppRun launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The splash may open the main screen after a delay or a request, so it is polled
                // rather than read once.
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        }, 5000);
        // Built from the splash's own intent, so any extras it passes reach the main screen.
        controller = Robolectric.buildActivity(MainFragmentActivity.class, next[0]).setup();
        activity = controller.get();
        idle(300);
        return this;
    }

    /**
     * The app's process ends and starts again on the same device (files, databases, prefs) and
     * server: the Application starts anew, then the launcher.
     */
    public AppRun restart() {
        stopActivity();
        // Statics are cleared before onCreate, so the Application sets them up again as a new
        // process would.
        resetStatics();
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }

    public void stop() {
        stopActivity();
        server.stop();
    }

    private void stopActivity() {
        if (controller != null) {
            try {
                // A test that already finished the activity makes these lifecycle steps throw,
                // which is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
    }

    /** Runs the main looper for about the given time while Volley's threads talk to the server. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Runs at least once, so idle(0) still drains the looper. The last idle catches answers
        // that arrived during the final sleep.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the app's clock on by the given time (the paused looper's clock stands still in idle),
     * running what the app posted with a delay, in 50 ms steps.
     */
    public void advance(long ms) {
        // advance(120) moves the clock 50, 50, then 20 ms, with a short real sleep between so
        // worker threads can post.
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(50, ms - done)));
            sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, failing after the timeout. */
    public void waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                // The condition is checked before the deadline, so a condition already true passes
                // even with a timeout of 0.
                assertTrue("condition not met in " + timeoutMs + " ms", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            // Assertion failures and runtime exceptions pass through unchanged, so the test
            // reports the real cause. Checked exceptions get wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until a visible view shows the text, and returns it. */
    public TextView waitForText(final String text) {
        final TextView[] found = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = findText(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    /** The top page the user sees. */
    public Fragment top() {
        return (Fragment) activity.getTopFragment();
    }

    /** A view of the top page (or of its visible children) by id. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // Only the top page's views are searched. Views in dialogs need dialogText or tapInDialog.
        View v = top().getView().findViewById(id);
        assertNotNull("no view " + id + " on " + top().getClass().getSimpleName(), v);
        return (T) v;
    }

    public void click(int id) {
        click(view(id));
    }

    public void click(View v) {
        // performClick returns false when the view has no click listener, so a tap that would do
        // nothing fails here.
        assertTrue(v.performClick());
        idle(100);
    }

    /** Starts MainFragmentActivity straight from an intent, as the system does for a deep link. */
    public AppRun launch(Intent intent) {
        controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        activity = controller.get();
        idle(300);
        return this;
    }

    /** Taps the bottom bar's tab with this label. */
    public void clickTab(String label) {
        View v = findText(activity.findViewById(R.id.main_bottomBar), label);
        assertNotNull("no tab " + label, v);
        // The label is often a child TextView. The tap goes to the nearest ancestor that has a
        // listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
        idle(200);
    }

    /** Presses the Back key. */
    public void pressBack() {
        activity.onBackPressed();
        idle(200);
    }

    /** The view showing this text in the latest dialog, or null. */
    public static TextView dialogText(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : findText(d.getWindow().getDecorView(), text);
    }

    /** Clicks the view showing this text in the latest dialog. */
    public void clickDialogText(String text) {
        TextView v = dialogText(text);
        assertNotNull("no dialog text " + text, v);
        click(v);
    }

    /** Clicks the visible view that shows this text. */
    public void clickText(String text) {
        click(waitForText(text));
    }

    /** Taps the text as a user does: the tap lands on the innermost clickable view around it. */
    public void tapText(String text) {
        click(clickableAround(waitForText(text)));
    }

    /** Taps the text in the topmost shown dialog (dialog fragments, bottom sheets, alerts). */
    public void tapInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the newest shown dialog backwards. Dialogs already dismissed are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            TextView t = d.isShowing() ? findText(d.getWindow().getDecorView(), text) : null;
            if (t != null) {
                click(clickableAround(t));
                return;
            }
        }
        throw new AssertionError("no shown dialog with " + text);
    }

    private static View clickableAround(View v) {
        // Stops at the root. A text with no clickable ancestor is clicked on the root view itself.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Answers the app's latest runtime-permission request as the user taps "Allow" in the system's
     * dialog: the permissions are granted and the result goes back to the activity.
     */
    public void allowPermissions() {
        answerPermissions(true);
    }

    /** As allowPermissions, but the user taps "Deny": nothing is granted and the denial goes back. */
    public void denyPermissions() {
        answerPermissions(false);
    }

    private void answerPermissions(boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = null;
        ShadowActivity.IntentForResult next;
        // Several queued permission requests are drained, and only the last one is answered.
        while ((next = shadow.peekNextStartedActivityForResult()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            request = shadow.getNextStartedActivityForResult();
        }
        // Fails when the app asked for nothing. Callers must answer only where a request is
        // expected.
        assertNotNull("the app asked for no permission", request);
        String[] perms = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so allowing needs no fill.
        int[] results = new int[perms.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(perms);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle(100);
    }

    /** The next activity the app started for a result (the gallery, the camera, ...). */
    public Intent startedForResult() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the app started no activity for a result", request);
        return request.intent;
    }

    /** Answers that activity as it finishes with this result. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle(100);
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The text of the latest toast, whether plain or with the app's own toast view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A toast with its own view is read from its first TextView. Otherwise the text the toast
        // was made with is returned.
        if (t.getView() != null) {
            TextView tv = findAnyText(t.getView());
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** All visible text under the view, one item a line. */
    public static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden subtrees are left out, whether INVISIBLE or GONE.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    public static TextView findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters, so styled text matches its plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static TextView findAnyText(View v) {
        // Visibility is ignored here, unlike findText, because a toast's view is not attached to
        // the screen.
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findAnyText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The app keeps process-wide singletons; Robolectric reuses one class loader across tests, so
     * each test starts from a new process's state.
     */
    private static void resetStatics() {
        // These two are cleared in place rather than replaced.
        AppConfig.items.clear();
        AppConfig.counters.clear();
        // A renamed field makes setStatic throw with the class and field name, instead of state
        // silently leaking between tests.
        setStatic("com.evrelio.android.app.core.DownloadFacade", "instance");
        setStatic("com.evrelio.android.app.core.ApkFileManager", "instance");
        setStatic("com.evrelio.android.app.helper.UserInfoHelper", "sInstance");
        setStatic("com.renrelix.android.fw2.utils.PrefsHelper", "instance");
        setStatic("com.evrelio.android.app.util.NetworkMonitor", "instance");
    }

    /**
     * A phone's external storage stays where the app's process first found it, but Robolectric
     * gives each test a new one while the app's classes keep the first (DownloadManager's
     * DOWNLOAD_DIR): point the device back at that one, emptied of an earlier test's files, with
     * the Download folder a phone has, and mounted.
     */
    private static void keepExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(DownloadManager.DOWNLOAD_DIR);
        File root = download.getParentFile();
        // The same root is kept as it is. Only a moved root is emptied and set back.
        if (!root.equals(Environment.getExternalStorageDirectory())) {
            delete(root);
            ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        }
        // Created after the move, so the Download folder exists under the root the app uses.
        download.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are removed first, because File.delete only removes empty folders.
        file.delete();
    }

    private static void setStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(className + "." + field, e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so a caller checking it still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
