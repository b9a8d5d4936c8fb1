/*
 * Hosts the app's main screen. On a first creation it loads MainFragment into the content frame
 * and hands UrlRouter this activity plus a set of keyed fragment classes. It logs fragment
 * lifecycle events and refreshes UserCenterFragment whenever that fragment becomes visible. It
 * turns the extras of an activity result into local payment broadcasts, and at the root it asks
 * for two back presses within two seconds before exiting. Its resume, pause and destroy steps walk
 * the shared AppConfig.items list to activate, deactivate and detach each download item, and
 * destroy also stores the current time under START_APP_TIME.
 */
package com.evrelio.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragmentActivity;
import com.evrelio.android.app.core.DownloadItem;
import com.evrelio.android.app.fragment.GameDetailFragment;
import com.evrelio.android.app.fragment.GiftDetailFragment;
import com.evrelio.android.app.fragment.MainFragment;
import com.evrelio.android.app.fragment.MineVoucherFragment;
import com.evrelio.android.app.fragment.MyWalletFragment;
import com.evrelio.android.app.fragment.UserCenterFragment;
import com.evrelio.android.app.route.UrlRouter;

import java.util.Date;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.helper.FragmentLifecycleCallbacks;

/**
 * 主Activity
 */
public class MainFragmentActivity extends BaseFragmentActivity {

    // 再点一次退出程序时间设置
    private static final long WAIT_TIME = 2000L;

    /**
     * Time of the last root-level back press that showed the exit toast; it starts at 0, so the
     * first press is always far outside WAIT_TIME.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlRouter.setContext(this);

        // 注册需要跳转的fragment
        UrlRouter.register("game_detail", GameDetailFragment.class);
        UrlRouter.register("gift_detail", GiftDetailFragment.class);

        // 注册钱包和优惠券页面的fragment
        UrlRouter.registerPage("mine_wallet", MyWalletFragment.class, true);
        UrlRouter.registerPage("mine_coupon", MineVoucherFragment.class, true);

        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores the fragments it
        // already had from savedInstanceState, so loading here again would stack a second
        // MainFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.frl_main_content, MainFragment.newInstance());
        }

        // 监听该Activity下的所有Fragment的生命周期
        registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(SupportFragment fragment, Bundle bundle) {
                super.onFragmentCreated(fragment, bundle);
                Log.i("MainActivity", "onFragmentCreated---> Tag:" + fragment.getTag());
            }

            @Override
            public void onFragmentResumed(SupportFragment fragment) {
                super.onFragmentResumed(fragment);
                Log.i("MainActivity", "onFragmentResumed---> Tag:" + fragment.getTag());
            }

            @Override
            public void onFragmentSupportVisible(SupportFragment fragment) {
                super.onFragmentSupportVisible(fragment);
                Log.i("MainActivity", "onFragmentSupportVisible---> Tag:" + fragment.getTag());
                // The refresh runs each time UserCenterFragment becomes visible, such as when it
                // returns to the front, not only when it is first created.
                if(fragment instanceof UserCenterFragment){
                    ((UserCenterFragment)fragment).refreshView();
                }
            }
        });
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向动画
        return new DefaultHorizontalAnimator();
    }

    /**
     * 微信返回时判断成功是否
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null)
        {
            Bundle bd = data.getExtras();
            if( CommonUtils.isNotNull(bd) )
            {
                String str = bd.getString("resultCode");
                // Only a resultCode extra of "success" or "NOTPAY", matched ignoring case, sends a
                // broadcast; a missing bundle, missing key or any other value sends nothing.
                if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")) {
                    sendPaymentBroadcast("_PAYMENT_WECHAT_SUCCESS");
                } else if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("NOTPAY")) {
                    sendPaymentBroadcast("_PAYMENT_WECHAT_CANCLE");
                }
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // More than one back-stack entry means a fragment sits above the root, so back pops it;
        // only at the root does the double-press exit rule apply.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            // Example: a press at t=10000 ms stores 10000 and shows the toast; a second press at
            // 11500 gives 1500 < 2000 and finishes, while one at 12500 gives 2500 and just shows
            // the toast again.
            if (System.currentTimeMillis() - lastBackPressTime < WAIT_TIME) {
                finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.toast_press_again_exit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 启用滑动返回.
    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    // 发送支付的广播
    private void sendPaymentBroadcast(String broadcast){
        Intent intent = new Intent();
        // Example: suffix _PAYMENT_WECHAT_SUCCESS on package name p gives the action
        // p_PAYMENT_WECHAT_SUCCESS, so receivers must register for that full string;
        // LocalBroadcastManager delivers it only within this process.
        intent.setAction(EvrelioApplication.getInstance().getPackageName().concat(broadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every item in the shared static AppConfig.items list is activated here and deactivated
        // in onPause, so the two calls pair up once per foreground period.
        for(DownloadItem item : AppConfig.items)
        {
            item.activate();
        }
    }

    @Override
    public void onPause ()
    {
        super.onPause();
        for(DownloadItem item : AppConfig.items)
        {
            item.deactivate();
        }
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        for(DownloadItem item : AppConfig.items)
        {
            // On destroy each item only has its listener detached; the items stay in
            // AppConfig.items.
            item.detachListener();
        }

        // 记录app启动的时间
        Date currentTime = new Date(System.currentTimeMillis());
        // The value stored is the current time in milliseconds, taken when this activity is
        // destroyed.
        PrefsHelper.getInstance().putLong("START_APP_TIME", currentTime.getTime());
    }
}
