package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelio.android.app.fragment.MineVoucherFragment;
import com.evrelio.android.app.fragment.MyWalletFragment;
import com.evrelio.android.app.fragment.RechargeInfoFragment;
import com.evrelio.android.app.fragment.RechargeMethodFragment;
import com.evrelio.android.app.fragment.WebFragment;
import com.evrelio.android.app.fragment.WebFragment2;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.switfpass.pay.activity.PayPlugin;
import com.zaltedex.express.smc.ExpressSmcClientActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 11, the jobs of money, from the Mine tab while logged in: wallet, recharge and payment,
 * payment results, records, vouchers. Billing stand-ins answer unpaid unless a test says paid; the
 * server credits an order only when the test marks it paid (as the provider's notice would).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private AppRun app;

    @Before
    public void setUp() {
        // These flags are static and outlive a test, so they are reset on both sides.
        PayPlugin.setPaidForTest(false);
        ExpressSmcClientActivity.setPaidForTest(false);
        app = AppRun.start();
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // waitForText returns the label's view, which may take no taps itself; tap walks up to one
        // that does.
        tap(app.waitForText("我的"));
        app.click(R.id.txv_click_login);
        app.type(R.id.edt_login_accout, "tester");
        app.type(R.id.edt_login_passwd, "abc123");
        app.click(R.id.txv_go_login);
        app.waitForText("测试玩家");
        // forget the starts made so far (the splash's), so that only payment screens follow
        ShadowActivity shadow = shadowOf(app.activity);
        // Empties the start queues, so answerPayScreen and the started-intent checks see only
        // starts made after login.
        while (shadow.getNextStartedActivityForResult() != null) {
            shadow.getNextStartedActivity();
        }
    }

    @After
    public void tearDown() {
        PayPlugin.setPaidForTest(false);
        ExpressSmcClientActivity.setPaidForTest(false);
        app.stop();
    }

    // ------------------------------------------------------------------ jobs

    /** [25] Wallet: total with its ring, the coin list, and the recharge button. */
    @Test
    public void walletShowsBalanceAndCoins() {
        app.click(R.id.txv_my_wallet);
        assertTrue(app.top() instanceof MyWalletFragment);
        // 120 coins plus 30.5 of a game's own coin, counted up over 2 s
        app.waitForText("150.5");
        String text = text();
        assertTrue(text, text.contains("乐币\n全部游戏可用\n120"));
        assertTrue(text, text.contains("星河传说专属币\n仅限星河传说\n30.5"));

        app.click(R.id.btn_recharge);
        assertTrue(app.top() instanceof RechargeInfoFragment);
        app.waitForText("120乐币");
    }

    /**
     * [26] Recharge a package: the order is made on the server and handed to billing, the cashier
     * page or the pay SDK through PaymentRequester; a paid one is credited and the balance reloads
     * on return.
     */
    @Test
    public void rechargePackageAndPay() {
        app.click(R.id.txv_recharge);
        app.waitForText("120乐币");
        app.waitForText("100元\n100乐币");
        tapItem(R.id.evrelio_gv_recharge_list, 0); // 10元 = 10乐币
        assertTrue(app.top() instanceof RechargeMethodFragment);

        // 网银支付: the server's cashier page opens for the new order
        tapItem(R.id.evrelio_gv_recharge_method_list, 0);
        app.waitFor(() -> app.top() instanceof WebFragment, 5000);
        // Kept to tell the next order apart from this one.
        String cashierOrder = app.server.lastTradeNo();
        assertNotNull(cashierOrder);
        app.waitForText("收银台");
        android.webkit.WebView web = findWebView(app.top().getView());
        assertEquals(app.server.getBaseUrl() + "pay/cashier?TradeNo=" + cashierOrder, shadowOf(web).getLastLoadedUrl());
        app.activity.onBackPressed();
        app.idle(300);

        // 支付宝: PaymentRequester hands the pay data to the SDK, here told to answer paid
        ExpressSmcClientActivity.setPaidForTest(true);
        tapItem(R.id.evrelio_gv_recharge_method_list, 1);
        // The server credits only a paid order; without this the balance would stay at 120.
        payOnServerWhenOrdered(cashierOrder);
        waitForToast("充值成功");
        app.waitFor(() -> app.top() instanceof RechargeInfoFragment, 5000);
        // 120 + 10 from the first package = 130.
        app.waitForText("130乐币");
        // The server's own balance, not only the screen.
        assertEquals("130", app.server.goldOf("tester"));
    }

    /**
     * [27] Payment results: the SwiftPass screen's answer reaches MainFragmentActivity, whose local
     * broadcast the recharge screen shows; the SMC screen's transStatus comes to the fragment.
     */
    @Test
    public void paymentResultsReachTheRechargeScreen() {
        app.click(R.id.txv_recharge);
        app.waitForText("120乐币");
        app.type(R.id.umgame_edt_recharge_input_money, "20");
        app.click(R.id.evrelio_txv_go_recharge);
        assertTrue(app.top() instanceof RechargeMethodFragment);

        tapItem(R.id.evrelio_gv_recharge_method_list, 2); // 微信支付 (SwiftPass)
        // The SwiftPass screen answers unpaid here, shown as 充值已取消.
        answerPayScreen(PayPlugin.class);
        waitForToast("充值已取消");

        tapItem(R.id.evrelio_gv_recharge_method_list, 3); // 快捷支付 (SMC)
        answerPayScreen(ExpressSmcClientActivity.class);
        waitForToast("充值失败");
        // The unpaid SMC answer credits nothing.
        assertEquals("120", app.server.goldOf("tester"));

        ExpressSmcClientActivity.setPaidForTest(true);
        // The last order number before this try, so payOnServerWhenOrdered waits for the new one.
        String before = app.server.lastTradeNo();
        tapItem(R.id.evrelio_gv_recharge_method_list, 3);
        // Marked paid before the screen's answer comes back, so the reload after success already
        // sees the credit.
        payOnServerWhenOrdered(before);
        answerPayScreen(ExpressSmcClientActivity.class);
        waitForToast("充值成功");
        app.waitFor(() -> app.top() instanceof RechargeInfoFragment, 5000);
        // 120 + the 20 typed above = 140.
        app.waitForText("140乐币");
    }

    /** [28] Records: recharges and consumptions by month, newest first, paged by 20. */
    @Test
    public void recordsByMonthPaged() {
        app.click(R.id.txv_my_recharge);
        app.waitForText("T202403180022");
        XRecyclerView recharges = (XRecyclerView) app.top().getView().findViewById(R.id.xRcycView);
        String text = AppRun.screenText(recharges);
        assertTrue(text, text.contains("2024年03月\n充值100乐币\n"));
        assertTrue(text, text.contains("充值100乐币\n100.00元\n"));
        assertEquals(20, recharges.getAdapter().getItemCount());
        scrollToEnd(recharges);
        // The second page brings the count from 20 to 22.
        app.waitFor(() -> recharges.getAdapter().getItemCount() == 22, 5000);
        app.waitForText("2023年11月");
        // back up to the first record of 2023 (adapter position 0 is the pull-down row): a reused row
        // shows its month header too
        recharges.scrollToPosition(14);
        app.idle(300);
        View row = recharges.findViewHolderForAdapterPosition(14).itemView;
        assertEquals("T202312230009", ((TextView) row.findViewById(R.id.tv_odd_num)).getText().toString());
        // A reused row must set its header from its own record, not keep the one it showed before.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_time).getVisibility());

        app.click(R.id.btn_overdue);
        app.waitForText("星河传说-月卡");
        // Child 1 of the pager is the consumption list.
        text = AppRun.screenText(((android.support.v4.view.ViewPager) app.view(R.id.mViewPage)).getChildAt(1));
        assertTrue(text, text.contains("2024年02月"));
        assertTrue(text, text.contains("C2024020800003"));
        assertTrue(text, text.contains("乐币：25.00元\n代金券：5.00元"));
    }

    /** [28] A page of records that fails to load comes when the user loads more again. */
    @Test
    public void recordsPageThatFailedComesNextTime() {
        app.click(R.id.txv_my_recharge);
        app.waitForText("T202403180022");
        XRecyclerView recharges = (XRecyclerView) app.top().getView().findViewById(R.id.xRcycView);
        // The next page's load fails; the path is cleared before the next scroll so the same page
        // can succeed.
        app.server.setFailingPath("recharge/records");
        scrollToEnd(recharges);
        app.server.setFailingPath(null);
        // Scrolls away from the end so the second scrollToEnd asks for more again.
        recharges.scrollBy(0, -200);
        scrollToEnd(recharges);
        // 22 shows the page that failed came the second time and was not skipped.
        app.waitFor(() -> recharges.getAdapter().getItemCount() == 22, 5000);
    }

    /** [29] Vouchers: used and expired greyed, paged; exchange a code; the help page. */
    @Test
    public void vouchersListExchangeAndHelp() {
        app.click(R.id.txv_my_voucher);
        assertTrue(app.top() instanceof MineVoucherFragment);
        app.waitForText("星河传说代金券");
        XRecyclerView list = app.view(R.id.mine_voucher_list_view);
        assertStamps(list, 0, false, false);
        assertStamps(list, 1, true, false);   // used
        assertStamps(list, 2, false, true);   // expired
        assertEquals(20, list.getAdapter().getItemCount());
        // load more asks for the next page, not one past it
        scrollToEnd(list);
        // The second page holds 3 vouchers: 20 + 3 = 23.
        app.waitFor(() -> list.getAdapter().getItemCount() == 23, 5000);

        app.click(R.id.mine_voucher_exchange_button);
        // An empty code is refused at once, with no request.
        assertEquals("请输入兑换码", AppRun.toast());
        app.type(R.id.mine_voucher_code_text, "VC-NOPE");
        app.click(R.id.mine_voucher_exchange_button);
        waitForToast("兑换码无效");
        // After a refused code the button is enabled again, so another code can be tried.
        assertTrue(app.view(R.id.mine_voucher_exchange_button).isEnabled());
        app.type(R.id.mine_voucher_code_text, "VC-2024-B2");
        app.click(R.id.mine_voucher_exchange_button);
        waitForToast("兑换成功");
        assertEquals("", ((EditText) app.view(R.id.mine_voucher_code_text)).getText().toString());
        list.scrollToPosition(0);
        app.waitForText("通用代金券");

        app.click(R.id.btn_top_right);
        assertTrue(app.top() instanceof WebFragment2);
        app.waitForText("代金券问题");
        assertEquals(app.server.getBaseUrl() + "web/voucherquestion",
                shadowOf(findWebView(app.top().getView())).getLastLoadedUrl());
    }

    /** [29] Vouchers with the server out of reach: exchange can be tried again, the refresh ends. */
    @Test
    public void vouchersWhenTheServerFails() {
        app.click(R.id.txv_my_voucher);
        app.waitForText("星河传说代金券");
        XRecyclerView list = app.view(R.id.mine_voucher_list_view);
        app.server.stop();
        app.type(R.id.mine_voucher_code_text, "VC-2024-B2");
        app.click(R.id.mine_voucher_exchange_button);
        // The wait ends only once the failed request gives the button back.
        app.waitFor(() -> app.view(R.id.mine_voucher_exchange_button).isEnabled(), 5000);
        list.refresh();
        assertNotNull(AppRun.findText(list, "正在刷新..."));
        // The refresh header must leave its refreshing state even though the request failed.
        app.waitFor(() -> AppRun.findText(list, "正在刷新...") == null, 5000);
    }

    // ------------------------------------------------------------------ rules

    /** Typed amounts: empty, leading zero and over 50000 refused; the coins mirror the amount. */
    @Test
    public void typedAmountRules() {
        app.click(R.id.txv_recharge);
        app.waitForText("120乐币");
        app.click(R.id.evrelio_txv_go_recharge);
        assertEquals("请输入充值金额", AppRun.toast());
        app.type(R.id.umgame_edt_recharge_input_money, "0");
        // The leading zero is dropped as typed, leaving the field empty.
        assertEquals("", ((TextView) app.view(R.id.umgame_edt_recharge_input_money)).getText().toString());
        app.type(R.id.umgame_edt_recharge_input_money, "60000");
        assertEquals("单次最多充值5万", AppRun.toast());
        app.click(R.id.evrelio_txv_go_recharge);
        // After the over-limit toast, going on stays on the amount page.
        assertTrue(app.top() instanceof RechargeInfoFragment);
        // twenty digits, more than an int or a long holds: refused alike
        app.type(R.id.umgame_edt_recharge_input_money, "12345678901234567890");
        assertEquals("单次最多充值5万", AppRun.toast());
        app.click(R.id.evrelio_txv_go_recharge);
        assertTrue(app.top() instanceof RechargeInfoFragment);
        app.type(R.id.umgame_edt_recharge_input_money, "25");
        // One coin per yuan: 25 typed shows 25.
        assertEquals("25", ((TextView) app.view(R.id.umgame_txv_recharge_input_gold)).getText().toString());
        app.click(R.id.evrelio_txv_go_recharge);
        assertTrue(app.top() instanceof RechargeMethodFragment);
    }

    /** An unpaid answer leaves the order open and the balance, reloaded on return, as it was. */
    @Test
    public void unpaidAnswerLeavesBalance() {
        app.click(R.id.txv_recharge);
        app.waitForText("120乐币");
        tapItem(R.id.evrelio_gv_recharge_list, 1); // 50元
        // The paid flag is still false from setUp, so the SDK answers unpaid.
        tapItem(R.id.evrelio_gv_recharge_method_list, 1); // 支付宝, through PaymentRequester
        waitForToast("支付未完成");
        assertTrue(app.top() instanceof RechargeMethodFragment);
        assertNotNull(app.server.lastTradeNo());

        app.activity.onBackPressed();
        app.waitFor(() -> app.top() instanceof RechargeInfoFragment, 5000);
        // Longer than the reload, so a late credit would show here.
        app.idle(1000);
        app.waitForText("120乐币");
        assertEquals("120", app.server.goldOf("tester"));
    }

    /** Another account, validated as typed, is the one whose balance the recharge raises. */
    @Test
    public void rechargeForAnotherAccount() {
        app.click(R.id.txv_recharge);
        app.waitForText("120乐币");
        app.click(R.id.other_recharge_button);
        EditText account = app.view(R.id.recharge_account_text);
        assertEquals("", account.getText().toString());
        account.setText("nobody9");
        // The account is checked with the server after typing; idling lets its answer arrive.
        app.idle(1000);
        assertEquals(0xFFF25B5B, accountMark(account)); // the server knows no such account
        tapItem(R.id.evrelio_gv_recharge_list, 0);
        assertEquals("请输入正确的账号", AppRun.toast());
        assertTrue(app.top() instanceof RechargeInfoFragment);

        account.setText("player2");
        app.idle(1000);
        assertEquals(0xFF3DBB5F, accountMark(account));
        // cut to under six characters, the field no longer holds the validated account
        account.setText("playe");
        tapItem(R.id.evrelio_gv_recharge_list, 0);
        assertTrue(app.top() instanceof RechargeInfoFragment);
        account.setText("player2");
        app.idle(1000);
        ExpressSmcClientActivity.setPaidForTest(true);
        tapItem(R.id.evrelio_gv_recharge_list, 0);
        assertTrue(app.top() instanceof RechargeMethodFragment);
        tapItem(R.id.evrelio_gv_recharge_method_list, 1);
        // null lets any new order count.
        payOnServerWhenOrdered(null);
        waitForToast("充值成功");
        app.waitFor(() -> app.top() instanceof RechargeInfoFragment, 5000);
        // The first package's 10 coins go to player2; tester keeps 120.
        assertEquals("10", app.server.goldOf("player2"));
        assertEquals("120", app.server.goldOf("tester"));

        app.click(R.id.other_recharge_button); // 取消: back to one's own account
        assertEquals("tester", account.getText().toString());
        // Going back to one's own account removes the mark.
        assertNull(account.getCompoundDrawables()[2]);

        // 取消 before the account's validation answers: the late answer changes nothing
        app.click(R.id.other_recharge_button);
        account.setText("player2");
        // performClick, with no idling, so 取消 comes before the validation answer.
        app.view(R.id.other_recharge_button).performClick();
        app.idle(1000);
        String before = app.server.lastTradeNo();
        tapItem(R.id.evrelio_gv_recharge_list, 0);
        // The cashier only makes the order; nothing is paid.
        tapItem(R.id.evrelio_gv_recharge_method_list, 0); // the cashier: the order alone
        app.waitFor(() -> !before.equals(app.server.lastTradeNo()), 5000);
        // The order belongs to tester, so the late answer for player2 did not switch the account.
        assertTrue(app.server.user("tester").contains(app.server.lastTradeNo()));
    }

    // ------------------------------------------------------------------ helpers

    private String text() {
        return AppRun.screenText(app.top().getView());
    }

    /** Taps a view as a finger does: the nearest clickable view that holds it takes the tap. */
    private void tap(View v) {
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        app.click(v);
    }

    /** Taps a row of a grid or list on the top page. */
    private void tapItem(int listId, int position) {
        AdapterView<?> list = app.view(listId);
        app.idle(100);
        // getChildAt counts visible rows only, so the first visible position is subtracted; a row
        // scrolled out of view gives null and fails the assert.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.idle(100);
    }

    /** Waits for the toast, letting the app's clock run on (success shows after 500 ms). */
    private void waitForToast(String text) {
        app.waitFor(() -> {
            // Each poll moves the clock 50 ms, so the 500 ms delay passes within the wait.
            app.advance(50);
            return text.equals(AppRun.toast());
        }, 5000);
    }

    /** Stands in for the provider's notice to the server: marks the order made after 'before' paid. */
    private void payOnServerWhenOrdered(String before) {
        app.waitFor(() -> app.server.lastTradeNo() != null && !app.server.lastTradeNo().equals(before), 5000);
        assertTrue(app.server.markOrderPaid(app.server.lastTradeNo()));
    }

    /**
     * Runs the payment screen the app started for a result, as the system would, and hands its
     * answer back to the app.
     */
    private void answerPayScreen(Class<? extends Activity> screen) {
        ShadowActivity shadow = shadowOf(app.activity);
        app.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 5000);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup runs the screen's creation; with its paid flag set it decides its answer and
        // finishes there.
        Activity pay = Robolectric.buildActivity(screen, started).setup().get();
        assertTrue(pay.isFinishing());
        // Hands back the result the screen set, as the system would to onActivityResult.
        shadow.receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        app.idle(100);
    }

    private void scrollToEnd(RecyclerView list) {
        // 100000 px is far past the end of these lists, so load-more is asked for.
        list.scrollBy(0, 100000);
        app.idle(300);
    }

    private void assertStamps(RecyclerView list, int item, boolean used, boolean expired) {
        // adapter position 0 is the pull-down row
        View row = list.findViewHolderForAdapterPosition(item + 1).itemView;
        assertEquals(used, row.findViewById(R.id.voucher_use_view).getVisibility() == View.VISIBLE);
        assertEquals(expired, row.findViewById(R.id.voucher_expired_view).getVisibility() == View.VISIBLE);
    }

    /** Colour of the mark at the end of the account field (error or correct icon). */
    private static int accountMark(EditText account) {
        // Index 2 is the end drawable, where the mark sits; it is null when there is no mark.
        return ((android.graphics.drawable.GradientDrawable) account.getCompoundDrawables()[2])
                .getColor().getDefaultColor();
    }

    /**
     * Depth first; returns the first WebView found, or null.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
