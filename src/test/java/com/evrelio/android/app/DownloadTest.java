/*
 * Drives the app's download features end to end under Robolectric: each test starts the app
 * through AppRun on a chosen network type, taps download buttons on home list rows, the detail
 * page, search results or the download manager, and waits for button or row text to change. Per
 * test, the app's server is set to a download pace, a failing path, refused downloads or ignored
 * ranges to reach each state. Checks read back the file in DownloadManager.DOWNLOAD_DIR,
 * DownloadDatabase rows, started intents and the notification. The manager activity runs on its
 * own controller between openManager and closeManager, which pause and resume the main screen
 * around it.
 */
package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelio.android.app.core.DownloadDatabase;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.core.DownloadManager;
import com.evrelio.android.app.downloadui.DownloadActivity;
import com.evrelio.android.app.fragment.GameDetailFragment;
import com.evrelio.android.app.widget.SearchResultView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Issue 9: download, pause, resume, install and open a game; the download manager; the engine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Assigned by each test through start; tearDown stops it after every test.
     */
    private AppRun app;
    /**
     * Controller of the open download manager; openManager sets it and closeManager ends its
     * lifecycle, so only one manager is followed at a time.
     */
    private ActivityController<DownloadActivity> managerRun;

    @After
    public void tearDown() {
        // Null when a test failed before start returned, so there is nothing to stop.
        if (app != null) {
            app.stop();
        }
    }

    /** Job 5 from a home list row: download with progress, pause, resume, install, then open. */
    @Test
    public void listRowDownloadsPausesResumesInstallsAndOpens() {
        // Wi-Fi, so the mobile data question never appears in this test.
        app = start(true);
        // The pace keeps the download running long enough for the test to catch and pause it.
        app.server.setDownloadPace(150);
        TextView button = rowButton("星河传说");
        // With no stored task the row offers 下载.
        assertEquals("下载", button.getText().toString());

        // First tap starts the download; the label is matched by prefix because more text follows
        // 暂停, and the next tap pauses it.
        app.click(button);
        waitForButton(button, "暂停 1");
        app.click(button);
        waitForButton(button, "继续");
        // The downloaded file is named after the game title inside the download directory.
        File file = new File(DownloadManager.DOWNLOAD_DIR, "星河传说");
        long paused = file.length();
        // Bounds the partial file to between 0 and 16000 bytes, so the pause really stopped
        // midway.
        assertTrue("partly downloaded: " + paused, paused > 0 && paused < 16000);

        // Resuming must append to the partial file, so the finished length is larger than the
        // paused one.
        app.click(button);
        waitForButton(button, "安装");
        assertTrue(file.length() > paused);

        // 安装: the package installer gets the file through the FileProvider
        app.click(button);
        // getNextStartedActivity takes the latest started intent off Robolectric's queue, so each
        // intent is read once.
        Intent install = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file through the app's fileprovider authority and its
        // download path.
        assertEquals("content://com.evrelio.android.app.fileprovider/download/%E6%98%9F%E6%B2%B3%E4%BC%A0%E8%AF%B4",
                install.getData().toString());
        // The read grant is what lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the user installs it and comes back: 打开 launches the game
        installPackage("com.example.xinghe");
        // A pause and resume, as when coming back from the installer, is what brings the row to 打开
        // here.
        app.controller.pause().resume();
        app.idle(200);
        assertEquals("打开", button.getText().toString());
        app.click(button);
        Intent open = shadowOf(application()).getNextStartedActivity();
        // The launch intent targets the installed package.
        assertEquals("com.example.xinghe", open.getComponent().getPackageName());
    }

    /** Job 5 from the detail page: the URL is asked again while the server is packing; pause, resume. */
    @Test
    public void detailPageWaitsForPackingThenPausesAndResumes() {
        app = start(true);
        app.server.setDownloadPace(150);
        // Opens the detail page of this game.
        app.click(row("三国霸业"));
        // Waits until the detail fragment is on top and its button has a listener, so the
        // following tap is not lost.
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.top() instanceof GameDetailFragment && detailButton().hasOnClickListeners();
            }
        }, 30000);
        // Read after the wait so the button belongs to the fragment now shown.
        TextView button = detailButton();

        app.click(button);
        app.idle(500);
        // The server answers the URL request as still packing, so the button shows 准备中 until the
        // request is repeated.
        assertEquals("准备中", button.getText().toString());
        // "Packing": asked again 3 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitForButton(button, "暂停 1");
        app.click(button);
        waitForButton(button, "继续");
        // a server that ignores Range sends the whole file again: it replaces the partial one
        app.server.setRangesIgnored(true);
        app.click(button);
        waitForButton(button, "安装");
        // File length equals the stored total, so the full body replaced the partial file instead
        // of being appended.
        assertEquals(stored("2").totalBytes, new File(DownloadManager.DOWNLOAD_DIR, "三国霸业").length());
        // The package name is stored once the download is complete.
        assertEquals("com.example.sanguo", stored("2").packageName);
    }

    /** A failed download URL request shows 重试, on a list row and on the detail page; a tap asks again. */
    @Test
    public void failedUrlRequestShowsRetryAndAsksAgain() {
        app = start(true);
        // Every request to this path fails until cleared.
        app.server.setFailingPath("game/downurl");
        TextView button = rowButton("星河传说");
        app.click(button);
        waitForButton(button, "重试");
        // Cleared, so the next tap gets a URL and the download runs to 安装.
        app.server.setFailingPath(null);
        app.click(button);
        waitForButton(button, "安装");

        // Fails again to test the same retry on the detail page.
        app.server.setFailingPath("game/downurl");
        app.click(row("三国霸业"));
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.top() instanceof GameDetailFragment && detailButton().hasOnClickListeners();
            }
        }, 30000);
        button = detailButton();
        app.click(button);
        waitForButton(button, "重试");
        app.server.setFailingPath(null);
        app.click(button);
        // The retried request still meets the packing delay, so 3 s are idled before the download
        // can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitForButton(button, "安装");
    }

    /** The last search result, with the list scrolled to its end, downloads from its own row. */
    @Test
    public void lastSearchResultDownloadsFromItsRow() {
        app = start(true);
        // Opens the search page.
        app.tapText("搜索");
        final SearchResultView results = (SearchResultView) app.activity.findViewById(R.id.search_result_container);
        EditText box = (EditText) app.activity.findViewById(R.id.nav_search_text);
        box.setText("传奇");
        // Enter, down then up, submits the query.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = results.getRecyclerView();
        // Waits for 20 results and scrolls to the end; the second pass expects 21 after that
        // scroll and scrolls again so the last row is on screen.
        for (final int size : new int[]{20, 21}) {
            app.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return results.getGameList().size() == size;
                }
            }, 10000);
            // Stops at the end of the list or after 50 steps, whichever comes first.
            for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
                list.scrollBy(0, list.getHeight());
                app.idle(20);
            }
        }
        View row = AppRun.findText(list, "长安传奇");
        // Climbs from the title text to the row that is a direct child of the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The button is looked up inside this row, since every row has its own download_btn.
        TextView button = (TextView) row.findViewById(R.id.download_btn);
        app.click(button);
        waitForButton(button, "安装");
    }

    /** Job 6 from the Mine tab: both lists, the free-space line, resume, install, swipe back. */
    @Test
    public void downloadManagerListsResumesInstallsAndSwipesBack() {
        app = start(true);
        // The first game is fully downloaded so the manager's finished list has one entry.
        app.click(rowButton("星河传说"));
        waitForButton(rowButton("星河传说"), "安装");
        app.server.setDownloadPace(150);
        TextView second = rowButton("三国霸业");
        app.click(second);
        // This game meets the packing delay, so 3 s are idled before it can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitForButton(second, "暂停 1");
        app.click(second);
        waitForButton(second, "继续");

        // The 我的 text may not take clicks itself; clickUp reaches the tab that does.
        clickUp(app.waitForText("我的"));
        // Starts the download manager, which openManager then picks up from the started intent.
        app.click(R.id.rel_download);
        final DownloadActivity manager = openManager();
        View page = manager.getWindow().getDecorView();
        // One paused task counts as downloading and one finished task as waiting to install.
        assertEquals("下载中（1）", text(page, R.id.tex_downloading));
        assertEquals("待安装（1）", text(page, R.id.tex_downloaded));
        // The used and usable space lines only need to be filled in.
        assertTrue(text(page, R.id.tv_used_size).length() > 0 && text(page, R.id.tv_usable_size).length() > 0);
        View downloading = managerRow(manager, R.id.downloading_recycler_view, "三国霸业");
        assertEquals("已暂停", text(downloading, R.id.tv_status));
        assertEquals("继续", text(downloading, R.id.btn_handler));

        // 继续 on the row, 全部暂停, then 全部开始 until it is done
        app.click(downloading.findViewById(R.id.btn_handler));
        // While running the status shows a percentage.
        waitForText(downloading, R.id.tv_status, "%");
        TextView all = (TextView) manager.findViewById(R.id.cb_download_all);
        assertEquals("全部暂停", all.getText().toString());
        app.click(all);
        waitForText(downloading, R.id.tv_status, "已暂停");
        assertEquals("全部开始", all.getText().toString());
        app.click(all);
        // 全部开始 resumes the paused task, which must finish and move to the finished list, leaving
        // none downloading.
        waitForText(page, R.id.tex_downloaded, "待安装（2）");
        assertEquals("下载中（0）", text(page, R.id.tex_downloading));
        View completed = managerRow(manager, R.id.downloaded_recycler_view, "三国霸业");
        assertEquals("安装", text(completed, R.id.btn_handler));
        app.click(completed.findViewById(R.id.btn_handler));
        Intent install = shadowOf(application()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI path ends in the Uri.encode-d game name under download.
        assertTrue(install.getData().toString().endsWith("/download/" + Uri.encode("三国霸业")));

        // Swiping right finishes the manager, which closeManager then asserts.
        swipeRight(manager);
        closeManager();
    }

    /** Job 7: a stored task comes back after a restart with its progress; the engine follows the main screen. */
    @Test
    public void engineKeepsTasksAcrossRestartAndFollowsTheMainScreen() {
        app = start(true);
        app.server.setDownloadPace(150);
        app.click(rowButton("星河传说"));
        waitForButton(rowButton("星河传说"), "暂停 1");
        // the ongoing notification counts the running downloads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The ongoing notification is posted under id 10000.
        Notification note = shadowOf(notifications()).getNotification(10000);
        assertEquals("1个任务正在下载", note.extras.getString(Notification.EXTRA_TEXT));
        app.click(rowButton("星河传说"));
        waitForButton(rowButton("星河传说"), "继续");
        String paused = rowButton("星河传说").getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // With the only download paused the notification is removed.
        assertEquals(null, shadowOf(notifications()).getNotification(10000));

        // After the restart the task comes back from the database with the same label as before.
        app.restart();
        assertEquals(paused, rowButton("星河传说").getText().toString());
        // Another entry to the download manager, followed by openManager.
        app.click(R.id.lay_pager_right);
        DownloadActivity manager = openManager();
        View row = managerRow(manager, R.id.downloading_recycler_view, "星河传说");
        assertEquals("已暂停", text(row, R.id.tv_status));
        // The progress bar holds bytes: its progress equals the stored currentBytes.
        assertEquals(stored("1").currentBytes, ((ProgressBar) row.findViewById(R.id.pb_download_progress)).getProgress());
        // The back button finishes the manager.
        app.click(manager.findViewById(R.id.back_btn));
        closeManager();

        // resumed from the row; the user leaves the app while it finishes, and comes back
        app.click(rowButton("星河传说"));
        // The main screen is paused while the task finishes; the check waits on the database
        // because the paused row keeps its 暂停 label.
        app.controller.pause();
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("1").status == 2;
            }
        }, 30000);
        assertTrue(rowButton("星河传说").getText().toString().startsWith("暂停"));
        app.controller.resume();
        app.idle(100);
        // After resume the row catches up to 安装.
        assertEquals("安装", rowButton("星河传说").getText().toString());
        assertEquals("com.example.xinghe", stored("1").packageName);
    }

    /** Wi-Fi only (the default) on mobile data: the download asks first; 取消 keeps it, 继续 downloads. */
    @Test
    public void wifiOnlyAsksBeforeDownloadingOnMobileData() {
        // Mobile data with the default Wi-Fi-only setting, so a download first asks.
        app = start(false);
        TextView button = rowButton("星河传说");
        app.click(button);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前为非WiFi网络，下载将消耗手机流量", text(ask.getWindow().getDecorView(), R.id.dialog_alert_msg));
        // The left button cancels: the label stays 下载 and no row is stored.
        app.click(ask.findViewById(R.id.dialog_alert_left));
        app.idle(300);
        assertEquals("下载", button.getText().toString());
        assertEquals(null, stored("1"));

        app.click(button);
        // The right button confirms, and the download runs to the end.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right));
        waitForButton(button, "安装");
    }

    /** A refused file shows 重试; once the server serves it again, 重试 downloads it. */
    @Test
    public void refusedDownloadShowsFailureAndCanBeStartedAgain() {
        app = start(true);
        // The server refuses the file until this is cleared.
        app.server.setDownloadsRefused(true);
        TextView button = rowButton("星河传说");
        app.click(button);
        waitForButton(button, "重试");
        // A refused file leaves its stored row with status 3.
        assertEquals(3, stored("1").status);

        app.server.setDownloadsRefused(false);
        app.click(button);
        waitForButton(button, "安装");
    }

    /** Deleting in the manager (edit, 删除, confirm) removes a task's file and its stored row. */
    @Test
    public void deletingATaskRemovesItsFileAndRow() {
        app = start(true);
        app.click(rowButton("星河传说"));
        waitForButton(rowButton("星河传说"), "安装");
        app.server.setDownloadPace(150);
        app.click(rowButton("三国霸业"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitForButton(rowButton("三国霸业"), "暂停 1");
        app.click(rowButton("三国霸业"));
        waitForButton(rowButton("三国霸业"), "继续");

        app.click(R.id.lay_pager_right);
        DownloadActivity manager = openManager();
        View page = manager.getWindow().getDecorView();
        // The top right button enters edit mode, in which each row's handler button reads 删除.
        app.click(page.findViewById(R.id.btn_top_right));
        // Keys 2 and 1 are the stored keys of these two games.
        delete(managerRow(manager, R.id.downloading_recycler_view, "三国霸业"), "2", "三国霸业");
        assertEquals("下载中（0）", text(page, R.id.tex_downloading));
        delete(managerRow(manager, R.id.downloaded_recycler_view, "星河传说"), "1", "星河传说");
        assertEquals("待安装（0）", text(page, R.id.tex_downloaded));

        // back on the main screen both games can be downloaded again
        app.click(page.findViewById(R.id.back_btn));
        closeManager();
        // With their tasks gone both rows offer 下载 again.
        assertEquals("下载", rowButton("星河传说").getText().toString());
        assertEquals("下载", rowButton("三国霸业").getText().toString());
    }

    /** The open manager shows a download that starts meanwhile; a delete confirmed after another row left removes its own. */
    @Test
    public void managerFollowsRowsThatComeAndGoWhileOpen() {
        app = start(true);
        app.server.setDownloadPace(150);
        // The list holding the home rows, scrolled to bring each game into view.
        RecyclerView home = (RecyclerView) row("星河传说").getParent();
        for (String game : new String[]{"星河传说", "消消乐园"}) {
            while (AppRun.findText(home, game) == null) {
                home.scrollBy(0, 50);
                app.idle(20);
            }
            TextView button = rowButton(game);
            app.click(button);
            waitForButton(button, "暂停 1");
            app.click(button);
            waitForButton(button, "继续");
        }
        // Changes the pace for the third download, which runs while the manager is open.
        app.server.setDownloadPace(300);
        app.click(rowButton("三国霸业"));
        app.click(R.id.lay_pager_right);
        DownloadActivity manager = openManager();
        View page = manager.getWindow().getDecorView();
        final RecyclerView rows = (RecyclerView) manager.findViewById(R.id.downloading_recycler_view);
        // "Packing": the URL comes 3 s later, and the download starts with the manager open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Two paused rows plus the newly started one.
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 3;
            }
        }, 10000);
        View added = managerRow(manager, R.id.downloading_recycler_view, "三国霸业");
        View paused = managerRow(manager, R.id.downloading_recycler_view, "星河传说");

        // 删除 on the paused row; the other download finishes and leaves before the confirm, and a
        // tap on its leaving row does nothing
        app.click(page.findViewById(R.id.btn_top_right));
        // Taps 删除 on the paused row, which opens the confirm dialog.
        app.click(paused.findViewById(R.id.btn_handler));
        // While the dialog is open the running download finishes and moves to the finished list.
        waitForText(page, R.id.tex_downloaded, "待安装（1）");
        // added still refers to the view of the row that just left.
        app.click(added.findViewById(R.id.btn_handler));
        // Confirms the delete that was asked for the paused row, not whatever row now holds its
        // place.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Only the third paused game remains in the downloading list.
        assertEquals("下载中（1）", text(page, R.id.tex_downloading));
        assertEquals(1, rows.getChildCount());
        managerRow(manager, R.id.downloading_recycler_view, "消消乐园");
    }

    /**
     * Checks the file exists and the button reads 删除, confirms the dialog, then waits until both
     * the file and the stored row with this key are gone.
     */
    private void delete(View row, final String key, String game) {
        final File file = new File(DownloadManager.DOWNLOAD_DIR, game);
        assertTrue(file.exists());
        assertEquals("删除", text(row, R.id.btn_handler));
        app.click(row.findViewById(R.id.btn_handler));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除下载任务吗？", text(confirm.getWindow().getDecorView(), R.id.dialog_alert_msg));
        app.click(confirm.findViewById(R.id.dialog_alert_right));
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !file.exists() && stored(key) == null;
            }
        }, 5000);
    }

    // ------------------------------------------------------------------ helpers

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app from its start, storage permission granted, on Wi-Fi or on mobile data. */
    private static AppRun start(boolean wifi) {
        // Storage permission lets the download write its file.
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) application().getSystemService(Application.CONNECTIVITY_SERVICE);
        // Connected network of type Wi-Fi or mobile, as wifi chooses.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        return AppRun.start();
    }

    /** The list row (item view) showing this game. */
    private View row(String game) {
        // Waits for the text, then climbs to the view whose parent is a RecyclerView, the item
        // view.
        View v = app.waitForText(game);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The download button of the visible list row showing this game. */
    private TextView rowButton(String game) {
        // Looked up again on every call, so it follows the row view currently showing the game.
        return (TextView) row(game).findViewById(R.id.download_btn);
    }

    private TextView detailButton() {
        // The download button inside the view of the fragment on top.
        return (TextView) app.top().getView().findViewById(R.id.download_btn);
    }

    /** Follows the start of the download manager; the main screen is paused behind it. */
    private DownloadActivity openManager() {
        // Takes the intent the main activity started, so it must follow the tap that opens the
        // manager.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses the main screen as a new activity on top would.
        app.controller.pause();
        // setup takes the manager through create, start and resume with the same intent.
        managerRun = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        app.idle(200);
        return managerRun.get();
    }

    /** The finished download manager goes away and the main screen is back. */
    private void closeManager() {
        // The manager must already be finishing, by back button or swipe.
        assertTrue(managerRun.get().isFinishing());
        managerRun.pause().stop().destroy();
        app.controller.resume();
        app.idle(100);
    }

    /** The manager's row of this game in one of its two lists. */
    private View managerRow(DownloadActivity manager, int list, String game) {
        RecyclerView rows = (RecyclerView) manager.findViewById(list);
        // Only the list's current children are searched, so the row must be on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (game.equals(text(rows.getChildAt(i), R.id.tv_app_name))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + game);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    private void clickUp(View v) {
        // Climbs parents until one has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        app.click(v);
    }

    /** A finger drags from the left edge to the right across the page. */
    private void swipeRight(Activity activity) {
        View page = activity.getWindow().getDecorView();
        // Every event of the gesture shares this down time.
        long t = SystemClock.uptimeMillis();
        int y = page.getHeight() / 2;
        // Starts at x 2, at the left edge, halfway down the page.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Moves in 20 px steps up to three quarters of the width, idling 10 ms between moves so
        // the gesture has a speed; a 480 px page gives 18 moves ending at 360.
        for (int x = 20; x <= page.getWidth() * 3 / 4; x += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, page.getWidth() * 3 / 4, y, 0));
        // Up to 100 frames of 16 ms, each drawn, stopping once the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The stored download row with this key, or null. */
    private static DownloadInfo stored(String key) {
        // Reads every row from a new database object on each call, so the result is current.
        for (DownloadInfo info : new DownloadDatabase(application()).queryAll()) {
            if (key.equals(info.key)) {
                return info;
            }
        }
        return null;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) application().getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /**
     * Waits up to 30000 for the label prefix; on failure the error also gives the current label
     * and the number of stored rows.
     */
    private void waitForButton(final TextView button, final String prefix) {
        try {
            app.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return button.getText().toString().startsWith(prefix);
                }
            }, 30000);
        } catch (AssertionError e) {
            throw new AssertionError("button shows " + button.getText() + ", not " + prefix + "; stored: "
                    + new DownloadDatabase(application()).queryAll().size(), e);
        }
    }

    /**
     * Passes once the text contains part anywhere.
     */
    private void waitForText(final View parent, final int id, final String part) {
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(parent, id).contains(part);
            }
        }, 30000);
    }

    /** Installs a launchable package, as the package installer would. */
    private static void installPackage(String packageName) {
        // Only the package name is set.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(application().getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER activity in the package, so a launch intent for it resolves.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(application().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // The call declares a checked exception, rethrown unchecked.
            shadowOf(application().getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
