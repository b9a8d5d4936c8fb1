/*
 * Walks through the main screen's jobs through AppRun: bottom tabs and back, update dialogs driven
 * by the version written with app.server.writeAppConfig, the Mine tab with and without login, the
 * Wi-Fi-only download setting, VIEW links, and starting without a network. Some tests set state
 * straight into the UserInfoHelper and PrefsHelper singletons before the app starts; others read
 * it afterwards. assertTop idles before comparing the top fragment's class, and assertTabShown
 * checks that only the expected tab fragment is unhidden.
 */
package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrelio.android.app.downloadui.DownloadActivity;
import com.evrelio.android.app.fragment.AccountSecurityFragment;
import com.evrelio.android.app.fragment.CommonWebFragment;
import com.evrelio.android.app.fragment.FeedBackFragment;
import com.evrelio.android.app.fragment.GameDetailFragment;
import com.evrelio.android.app.fragment.GiftDetailFragment;
import com.evrelio.android.app.fragment.HomeFragment;
import com.evrelio.android.app.fragment.LoginFragment;
import com.evrelio.android.app.fragment.MainFragment;
import com.evrelio.android.app.fragment.MessageListFragment;
import com.evrelio.android.app.fragment.MineVoucherFragment;
import com.evrelio.android.app.fragment.MyConsumptionFragment;
import com.evrelio.android.app.fragment.MyGiftFragment;
import com.evrelio.android.app.fragment.MyWalletFragment;
import com.evrelio.android.app.fragment.OpenServiceFragment;
import com.evrelio.android.app.fragment.RechargeInfoFragment;
import com.evrelio.android.app.fragment.SearchFragment;
import com.evrelio.android.app.fragment.UserCenterFragment;
import com.evrelio.android.app.fragment.WebFragment2;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.renrelix.android.fw2.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs of the main screen: tabs and back, update check, the Mine tab, Wi-Fi-only downloads, links by name, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppRun app;

    /**
     * Stops the app only if the test got as far as starting it.
     */
    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void tabsSwitchBackPopsAndTwoPressesAtRootExit() {
        app = AppRun.start();
        app.waitForText("星河传说");
        assertTabShown(HomeFragment.class);
        app.clickTab("开服");
        assertTabShown(OpenServiceFragment.class);
        app.clickTab("我的");
        assertTabShown(UserCenterFragment.class);
        app.waitForText("点击登录");

        // Back pops an opened page and leaves the tab as it was.
        app.click(R.id.rel_feedback);
        assertTop(FeedBackFragment.class);
        app.pressBack();
        assertTop(MainFragment.class);
        assertTabShown(UserCenterFragment.class);

        app.clickTab("游戏");
        assertTabShown(HomeFragment.class);
        app.clickTab("搜索");
        assertTabShown(SearchFragment.class);

        // At the root: the first press warns, the second within two seconds exits.
        app.pressBack();
        assertEquals("再按一次退出程序", AppRun.toast());
        assertFalse(app.activity.isFinishing());
        app.pressBack();
        // The second press within the window finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void updateCheckOnStartAndFromMineTab() {
        // An older version, first start: the optional update is offered, and "更新" opens the browser on the APK.
        app = AppRun.prepare();
        app.server.writeAppConfig(95);
        app.launch();
        waitForDialog("发现新版本");
        assertNotNull(AppRun.dialogText("取消"));
        app.clickDialogText("更新");
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.server.getBaseUrl() + "download/app.apk", browser.getDataString());
        // The optional update leaves the app running, unlike the forced one.
        assertFalse(app.activity.isFinishing());
        app.stop();

        // The current version: nothing on start; the Mine tab's update row says there is no update.
        app = AppRun.start();
        app.waitForText("星河传说");
        app.idle(500);
        assertNull(AppRun.dialogText("发现新版本"));
        app.clickTab("我的");
        // The Mine tab's update row is used with READ_PHONE_STATE granted.
        grantPhoneState();
        app.click(R.id.rel_update);
        app.waitFor(() -> "当前已是最新版本".equals(AppRun.toast()), 10000);
    }

    @Test
    public void optionalUpdateWaitsADayForcedUpdateCannotBeRefused() {
        // The optional update, refused; closing the app records the time it ran.
        app = AppRun.prepare();
        app.server.writeAppConfig(95);
        app.launch();
        waitForDialog("发现新版本");
        app.clickDialogText("取消");
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        app.stop();
        // Stopping the app leaves START_APP_TIME set, which the next start compares against.
        assertTrue(PrefsHelper.getInstance().getLong("START_APP_TIME") > 0);

        // Started again within a day: the optional update is not offered.
        app = AppRun.prepare();
        app.server.writeAppConfig(95);
        app.launch();
        app.waitForText("星河传说");
        app.idle(1000);
        assertNull(AppRun.dialogText("发现新版本"));
        app.stop();

        // Below the minimum version the forced update comes anyway, with "更新" only, and leaves the app.
        app = AppRun.prepare();
        // A version below the minimum gets the forced update regardless of the stored start time.
        app.server.writeAppConfig(80);
        app.launch();
        waitForDialog("发现新版本");
        assertNull(AppRun.dialogText("取消"));
        app.clickDialogText("更新");
        assertEquals(app.server.getBaseUrl() + "download/app.apk",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void mineTabShowsLoginThenUserAndOpensEntries() {
        app = AppRun.start();
        grantPhoneState();
        app.clickTab("我的");
        assertEquals(View.VISIBLE, app.view(R.id.lin_logout_layout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.rel_login_layout).getVisibility());

        // A login-guarded entry opens Login first.
        app.click(R.id.txv_my_wallet);
        assertTop(LoginFragment.class);
        app.type(R.id.edt_login_accout, "tester");
        app.type(R.id.edt_login_passwd, "abc123");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> app.top() instanceof MainFragment, 10000);
        app.idle(200);
        assertEquals(View.VISIBLE, app.view(R.id.rel_login_layout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.lin_logout_layout).getVisibility());
        assertEquals("测试玩家", text(R.id.txv_nickname));
        assertEquals("120", text(R.id.txv_my_gold));
        // The face URL is built from the server's base URL.
        assertEquals(app.server.getBaseUrl() + "img/face1.png", UserInfoHelper.getInstance().getUserInfo().getFaceUrl());

        // Logged in, each entry opens its own page.
        int[] entries = {R.id.txv_my_wallet, R.id.txv_recharge, R.id.txv_my_voucher, R.id.txv_my_gift,
                R.id.txv_my_recharge, R.id.rel_security, R.id.imv_user_header, R.id.rel_help, R.id.rel_fqa,
                R.id.evrelio_imv_pager_right};
        Class<?>[] pages = {MyWalletFragment.class, RechargeInfoFragment.class, MineVoucherFragment.class,
                MyGiftFragment.class, MyConsumptionFragment.class, AccountSecurityFragment.class,
                AccountSecurityFragment.class, CommonWebFragment.class, WebFragment2.class, MessageListFragment.class};
        for (int i = 0; i < entries.length; i++) {
            app.click(entries[i]);
            assertTop(pages[i]);
            app.pressBack();
            assertTop(MainFragment.class);
        }
        // The download row starts DownloadActivity instead of pushing a fragment.
        app.click(R.id.rel_download);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());

        // The header is redrawn from the stored user each time the tab comes back.
        UserInfoHelper.getInstance().updateNickname("星河旅人");
        app.clickTab("游戏");
        app.clickTab("我的");
        assertEquals("星河旅人", text(R.id.txv_nickname));
    }

    @Test
    public void reLoginFromUserInfoLogsMineTabOut() {
        // A user stored as LoginFragment stores one, whose session the server no longer holds.
        UserInfoHelper.getInstance().setUserId(10001);
        UserInfoHelper.getInstance().setAutoCode("0");
        UserInfoHelper.getInstance().setUserToken("expired-token");
        PrefsHelper.getInstance().putString("NickName", "测试玩家");
        app = AppRun.start();
        app.clickTab("我的");
        app.waitFor(() -> app.view(R.id.lin_logout_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, app.view(R.id.rel_login_layout).getVisibility());
        assertFalse(UserInfoHelper.getInstance().isLogin());
        assertEquals("", UserInfoHelper.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void wifiOnlyDownloadAsksBeforeAllowingOtherNetworks() {
        app = AppRun.start();
        app.clickTab("我的");
        CheckBox box = app.view(R.id.chb_download_wifi);
        // Wi-Fi only is on by default.
        assertTrue(box.isChecked());

        // Unchecking asks; "取消" keeps Wi-Fi only.
        app.click(box);
        assertNotNull(AppRun.dialogText("确定允许在非WIFI环境下载"));
        app.clickDialogText("取消");
        assertTrue(box.isChecked());
        assertTrue(wifiOnly());

        // "确定" allows downloads on any network.
        app.click(box);
        app.clickDialogText("确定");
        assertFalse(box.isChecked());
        assertFalse(wifiOnly());

        // Checking again stores it without asking.
        app.click(box);
        assertTrue(box.isChecked());
        assertTrue(wifiOnly());
        // Checking the box again stores the setting without the confirmation dialog.
        assertNull(AppRun.dialogText("确定允许在非WIFI环境下载"));
    }

    @Test
    public void linksByNameOpenTheirPages() {
        app = AppRun.start();
        grantPhoneState();
        // A banner opens its game.
        app.waitForText("星河传说");
        // Clicks the nearest ancestor with a listener, as the image itself may have none.
        clickUp(app.view(R.id.top_image));
        assertTop(GameDetailFragment.class);
        // The banner passes its game's id, 1, in the page's arguments.
        assertEquals(1, app.top().getArguments().getInt("KEY_GAME_ID"));
        app.pressBack();

        // (a hot word's link: GamesTest.searchByKeywordAndHotWord)

        // Links from outside (VIEW intents) by name.
        openLink("yf37376app://gift_detail/?giftid=101");
        assertTop(GiftDetailFragment.class);
        app.waitForText("星河新手礼包");

        // The wallet link, like the wallet entry, sends a logged-out user to login; after login
        // the same link opens the wallet.
        openLink("yf37376app://mine_wallet/");
        assertTop(LoginFragment.class);
        app.type(R.id.edt_login_accout, "tester");
        app.type(R.id.edt_login_passwd, "abc123");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> UserInfoHelper.getInstance().isLogin(), 10000);
        openLink("yf37376app://mine_wallet/");
        assertTop(MyWalletFragment.class);
        openLink("yf37376app://mine_coupon/");
        assertTop(MineVoucherFragment.class);

        // The title and the url parameter arrive decoded in the web page's arguments, the url
        // unchanged.
        openLink("yf37376app://inside_link/?title=%E5%B8%AE%E5%8A%A9&url=" + Uri.encode(app.server.getBaseUrl() + "web/faq"));
        assertTop(WebFragment2.class);
        assertEquals("帮助", app.top().getArguments().getString("KEY_WEB_TITLE"));
        assertEquals(app.server.getBaseUrl() + "web/faq", app.top().getArguments().getString("KEY_WEB_URL"));
        // An outside link is handed to another activity with the URL as its data.
        openLink("yf37376app://outside_link/?url=" + Uri.encode("http://example.com/news"));
        assertEquals("http://example.com/news", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenOpenedWithoutNetworkRetriesWhenBack() {
        // All networks are removed before the start, so the first load sees none.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        app = AppRun.start();
        assertEquals(View.VISIBLE, app.view(R.id.no_data_lay).getVisibility());
        assertNull(AppRun.findText(app.activity.getWindow().getDecorView(), "星河传说"));

        // The network comes back; the system tells the app, and the retry loads the list.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast is how the app learns the network is back; without it the retry could
        // still see no network.
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle(100);
        app.click(R.id.no_data_lay);
        app.waitForText("星河传说");
        assertEquals(View.GONE, app.view(R.id.no_data_lay).getVisibility());
    }

    @Test
    public void secondBackAfterTwoSecondsDoesNotExit() {
        app = AppRun.start();
        app.pressBack();
        // 2100 ms passes the two-second window, so the next press warns again instead of exiting.
        app.idle(2100);
        app.pressBack();
        assertFalse(app.activity.isFinishing());
        assertEquals("再按一次退出程序", AppRun.toast());
        app.pressBack();
        assertTrue(app.activity.isFinishing());
    }

    private void openLink(String url) {
        // Each link is delivered as a VIEW intent to the running app.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        app.idle(300);
    }

    /** Clicks the view or the nearest ancestor that takes clicks. */
    private void clickUp(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        app.click(v);
    }

    private void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void waitForDialog(String text) {
        app.waitFor(() -> AppRun.dialogText(text) != null, 10000);
    }

    private boolean wifiOnly() {
        // The key is read as spelled, with Wi-Fi only as the default.
        return PrefsHelper.getInstance().getBoolean("DOWNLOAD_NOLY_WIFI", true);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private void assertTop(Class<?> page) {
        // Idles first so pending fragment transactions have run.
        app.idle(200);
        assertEquals(page, app.top().getClass());
    }

    private void assertTabShown(Class<?> tab) {
        MainFragment main = (MainFragment) app.top();
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            // Each tab fragment must be unhidden exactly when it is the expected class; the
            // message names the one that fails.
            assertEquals(f.getClass().getSimpleName(), f.getClass() == tab, !f.isHidden());
        }
    }
}
