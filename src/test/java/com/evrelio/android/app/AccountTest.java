package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evrelio.android.app.fragment.AccountSecurityFragment;
import com.evrelio.android.app.fragment.BindMobileFragment;
import com.evrelio.android.app.fragment.ChangePasswdFragment;
import com.evrelio.android.app.fragment.ChangePhoneFragment;
import com.evrelio.android.app.fragment.ForgetPasswordFragment;
import com.evrelio.android.app.fragment.LoginFragment;
import com.evrelio.android.app.fragment.MainFragment;
import com.evrelio.android.app.fragment.NicknameFragment;
import com.evrelio.android.app.fragment.RegisterAutoFragment;
import com.evrelio.android.app.fragment.RegisterMobileFragment;
import com.evrelio.android.app.fragment.WebFragment2;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.standin.StandInServer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrelix.android.fw2.utils.crypto.HashUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The account jobs, from the Mine tab: log in, register, reset the password, account and security, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each test starts its own run. tearDown stops it so the next test's server and activity start
     * fresh.
     */
    private AppRun app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void logInWithAccountAndPassword() {
        app = AppRun.start();
        openLogin();
        // check() asserts only the latest toast. Each field is filled just enough to pass one
        // rule, so the order of messages is the order the page validates in.
        check(R.id.txv_go_login, "账号不能为空");
        app.type(R.id.edt_login_accout, "tester");
        check(R.id.txv_go_login, "密码不能为空");

        app.type(R.id.edt_login_passwd, "abc124");
        app.click(R.id.txv_go_login);
        // Only the first submit asks for the phone state. Once it is granted, the retry below
        // needs no answer.
        app.allowPermissions(); // the login asks for the phone state first, then goes on
        waitToast("密码错误");
        // A wrong password leaves the stored user logged out.
        assertFalse(UserInfoHelper.getInstance().isLogin());

        app.type(R.id.edt_login_passwd, "abc123");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        app.idle(200);
        assertTrue(UserInfoHelper.getInstance().isLogin());
        assertEquals("测试玩家", UserInfoHelper.getInstance().getUserInfo().getNickName());
        // The logged-in block is shown and the logged-out block is hidden.
        assertEquals(View.VISIBLE, app.view(R.id.rel_login_layout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.lin_logout_layout).getVisibility());
        assertEquals("测试玩家", text(R.id.txv_nickname));
        assertEquals("120", text(R.id.txv_my_gold));
    }

    /** Register by mobile number and a code the server sends, then log in with that number and password. */
    @Test
    public void registerWithMobileAndSmsCodeThenLogIn() {
        app = AppRun.start();
        openLogin();
        app.click(R.id.txv_register);
        app.idle(300);
        assertTrue(app.top() instanceof RegisterMobileFragment);
        check(R.id.evrelio_txv_go_login, "手机号码格式不正确");
        app.type(R.id.evrelio_edt_register_mobile, "13900000009");
        check(R.id.evrelio_txv_go_login, "密码不能为空");
        app.type(R.id.evrelio_edt_register_passwd, "abc");
        check(R.id.evrelio_txv_go_login, "密码长度需为6-20位");
        app.type(R.id.evrelio_edt_register_passwd, "abc_123");
        // On this page the character rule is checked before the two passwords are compared. The
        // reset page below does it the other way round.
        check(R.id.evrelio_txv_go_login, "密码只能包含字母和数字");
        app.type(R.id.evrelio_edt_register_passwd, "play99");
        app.type(R.id.evrelio_edt_register_repeat_passwd, "play98");
        check(R.id.evrelio_txv_go_login, "两次输入的密码不一致");
        app.type(R.id.evrelio_edt_register_repeat_passwd, "play99");
        check(R.id.evrelio_txv_go_login, "验证码不能为空");

        // the user agreement
        app.click(R.id.evrelio_txv_register_mobile_agree);
        app.idle(300);
        assertTrue(app.top() instanceof WebFragment2);
        assertEquals("示例平台用户协议", text(R.id.title_tex));
        app.activity.onBackPressed();
        app.idle(300);
        assertTrue(app.top() instanceof RegisterMobileFragment);

        // Denied first, so nothing is granted yet. The second try must ask again, which is why
        // true is passed next.
        denySmsCode(R.id.evrelio_txv_register_send_smscode);
        sendSmsCode(R.id.evrelio_txv_register_send_smscode, true);
        assertTrue(text(R.id.evrelio_txv_register_send_smscode).endsWith("秒后重新获取"));
        app.type(R.id.evrelio_edt_register_smscode, StandInServer.smsCode("13900000009"));
        app.click(R.id.evrelio_txv_go_login);
        waitToast("注册成功");
        app.waitFor(() -> app.top() instanceof LoginFragment, 5000);
        // The stored record holds the MD5 hex of the password, not the password itself.
        assertTrue(app.server.user("13900000009").contains(HashUtils.hash("play99")));

        // the same password, hashed the same way on the login path, logs in by mobile number
        app.type(R.id.edt_login_accout, "13900000009");
        app.type(R.id.edt_login_passwd, "play99");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        app.idle(200);
        // An account registered by mobile number shows that number as its nickname.
        assertEquals("13900000009", text(R.id.txv_nickname));
    }

    /** One-tap registration with the account the server suggests, then log in with it. */
    @Test
    public void registerWithSuggestedAccount() {
        app = AppRun.start();
        openLogin();
        app.click(R.id.txv_register);
        app.idle(300);
        app.click(R.id.txv_register_auto);
        app.idle(300);
        assertTrue(app.top() instanceof RegisterAutoFragment);
        // This page asks for the phone state when it opens, before the suggested account arrives.
        app.allowPermissions(); // asked for the phone state on entering, then the account comes
        app.waitFor(() -> text(R.id.evrelio_edt_register_accout).length() > 0, 5000);
        String account = text(R.id.evrelio_edt_register_accout);
        // Suggested accounts are "ev" followed by six digits.
        assertTrue(account, account.matches("ev\\d{6}"));

        app.click(R.id.evrelio_txv_register_now);
        // The first tap waits on the storage permission, so check() cannot be used. The toast is
        // read after the answer.
        app.allowPermissions(); // storage, then the checks run
        assertEquals("密码不能为空", AppRun.toast());
        app.type(R.id.evrelio_edt_register_accout, "");
        check(R.id.evrelio_txv_register_now, "账号不能为空");
        // The short password is typed first so the account rules are reached. Account checks run
        // before password checks.
        app.type(R.id.evrelio_edt_register_passwd, "abc");
        app.type(R.id.evrelio_edt_register_accout, "ev12");
        check(R.id.evrelio_txv_register_now, "账号长度需为6-20位");
        app.type(R.id.evrelio_edt_register_accout, "1player");
        check(R.id.evrelio_txv_register_now, "账号须以字母开头，只能包含字母、数字和下划线");
        app.type(R.id.evrelio_edt_register_accout, account);
        check(R.id.evrelio_txv_register_now, "密码长度需为6-20位");
        app.type(R.id.evrelio_edt_register_passwd, "abc_123");
        app.type(R.id.evrelio_edt_register_passwd_again, "abc_123");
        check(R.id.evrelio_txv_register_now, "密码只能包含字母和数字");
        app.type(R.id.evrelio_edt_register_passwd, "play99");
        app.type(R.id.evrelio_edt_register_passwd_again, "play98");
        check(R.id.evrelio_txv_register_now, "两次输入的密码不一致");

        app.type(R.id.evrelio_edt_register_passwd_again, "play99");
        app.click(R.id.evrelio_txv_register_now);
        waitToast("注册成功");
        app.waitFor(() -> app.top() instanceof LoginFragment, 5000);
        assertTrue(app.server.user(account).contains(HashUtils.hash("play99")));

        app.type(R.id.edt_login_accout, account);
        app.type(R.id.edt_login_passwd, "play99");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        app.idle(200);
        assertEquals(account, text(R.id.txv_nickname));
    }

    @Test
    public void resetForgottenPasswordBySmsThenLogIn() {
        app = AppRun.start();
        openLogin();
        app.click(R.id.txv_forgot_passwd);
        app.idle(300);
        assertTrue(app.top() instanceof ForgetPasswordFragment);
        check(R.id.evrelio_txv_go_find, "手机号码格式不正确");
        app.type(R.id.evrelio_edt_find_mobile, "13800000001");
        app.type(R.id.evrelio_edt_find_newpasswd, "abc");
        check(R.id.evrelio_txv_go_find, "密码长度需为6-20位");
        app.type(R.id.evrelio_edt_find_newpasswd, "new_99");
        // Here the comparison runs before the character rule, so "new_99" in one field alone
        // reports a mismatch.
        check(R.id.evrelio_txv_go_find, "两次输入的密码不一致");
        app.type(R.id.evrelio_edt_find_newpasswd_again, "new_99");
        check(R.id.evrelio_txv_go_find, "密码只能包含字母和数字");
        app.type(R.id.evrelio_edt_find_newpasswd, "newpw99");
        app.type(R.id.evrelio_edt_find_newpasswd_again, "newpw99");
        check(R.id.evrelio_txv_go_find, "验证码不能为空");

        // The reset page uses the register page's button id for sending the code.
        denySmsCode(R.id.evrelio_txv_register_send_smscode);
        sendSmsCode(R.id.evrelio_txv_register_send_smscode, true);
        // once a code went out, leaving asks first
        app.click(R.id.back_btn);
        Dialog leave = ShadowDialog.getLatestDialog();
        // The message names the dialog and top page, so a failure shows what was showing instead.
        assertTrue(String.valueOf(leave) + " on " + app.top(), leave instanceof AlertDialog && leave.isShowing());
        ((AlertDialog) leave).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        assertTrue(app.top() instanceof ForgetPasswordFragment);

        app.type(R.id.evrelio_edt_find_smscode, StandInServer.smsCode("13800000001"));
        app.click(R.id.evrelio_txv_go_find);
        waitToast("密码已重置");
        app.waitFor(() -> app.top() instanceof LoginFragment, 5000);

        // The stored phone 13800000001 belongs to "tester", so the reset password logs that
        // account in.
        app.type(R.id.edt_login_accout, "tester");
        app.type(R.id.edt_login_passwd, "newpw99");
        app.click(R.id.txv_go_login);
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        assertTrue(UserInfoHelper.getInstance().isLogin());
    }

    @Test
    public void accountAndSecurityShowsTheUser() {
        app = AppRun.start();
        logIn("tester");
        app.click(R.id.imv_user_header); // the avatar, when logged in
        app.idle(500);
        assertTrue(app.top() instanceof AccountSecurityFragment);
        assertEquals("账号与安全", text(R.id.title_tex));
        assertEquals("测试玩家", text(R.id.txv_user_nickname));
        assertEquals("tester", text(R.id.txv_user_accout));
        // The middle four digits of the bound number are masked.
        assertEquals("138****0001", text(R.id.txv_user_bind_mobile));
        assertEquals("修改绑定", text(R.id.tex_user_mobile));
    }

    /** A new avatar from the gallery, then from the camera: uploaded, stored and shown on the Mine tab. */
    @Test
    public void changeAvatarFromGalleryAndCamera() throws Exception {
        app = AppRun.start();
        logIn("tester");
        openAccountSecurity();

        app.click(R.id.rel_user_header);
        assertEquals("更换头像", dialogTitle());
        app.tapInDialog("从相册选择");
        app.allowPermissions(); // storage
        Intent pick = app.startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery returns a file Uri to a 1200 x 900 PNG written by picture().
        File picture = picture(new File(app.activity.getCacheDir(), "gallery.png"), 1200, 900);
        app.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitToast("上传成功");
        assertEquals(1, app.server.uploads().size());
        String face = UserInfoHelper.getInstance().getUserInfo().getFaceUrl();
        // The face URL is the server base plus "uploads/" plus the name the server gave the
        // upload.
        assertEquals(app.server.getBaseUrl() + "uploads/" + app.server.uploads().get(0), face);

        app.click(R.id.rel_user_header);
        app.tapInDialog("拍照");
        app.allowPermissions(); // camera
        Intent capture = app.startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs here, so the test writes the photo where the app asked the camera to
        // put it.
        picture(new File(output.getPath()), 640, 480); // the camera app writes the photo there
        app.answer(capture, Activity.RESULT_OK, null);
        // The camera path is waited on by upload count, not by toast: the gallery's "上传成功" toast
        // is still the latest.
        app.waitFor(() -> app.server.uploads().size() == 2, 5000);
        app.idle(300);
        face = UserInfoHelper.getInstance().getUserInfo().getFaceUrl();
        assertTrue(face, face.endsWith(app.server.uploads().get(1)));
        assertTrue(app.server.user("tester").contains(app.server.uploads().get(1)));

        app.activity.onBackPressed();
        app.idle(300);
        assertTrue(app.top() instanceof MainFragment);
        SimpleDraweeView avatar = app.view(R.id.imv_user_header);
        // The controller's text names the image it loads, so this shows the Mine tab loading the
        // new face.
        assertTrue(avatar.getController().toString(), avatar.getController().toString().contains(face));
    }

    @Test
    public void changeNickname() {
        app = AppRun.start();
        logIn("tester");
        openAccountSecurity();
        app.click(R.id.rel_user_nickname);
        app.idle(300);
        assertTrue(app.top() instanceof NicknameFragment);
        // The current nickname is shown as the hint, not as text, so an empty field fails with the
        // empty-name rule.
        assertEquals("测试玩家", ((TextView) app.view(R.id.edt_user_nickname)).getHint().toString());
        check(R.id.btn_top_right, "昵称不能为空");
        app.type(R.id.edt_user_nickname, "新 昵称");
        check(R.id.btn_top_right, "昵称只能包含中文、字母和数字");
        app.type(R.id.edt_user_nickname, "一二三四五六七八九十abcde");
        // 10 Chinese characters plus 5 letters make 15, one over the limit of 14.
        check(R.id.btn_top_right, "不能超过14个字符");

        app.type(R.id.edt_user_nickname, "星河玩家01");
        // the phone state, turned off in the system settings since the login: denied, then allowed
        shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        app.click(R.id.btn_top_right);
        app.denyPermissions();
        // A denial must close the progress dialog. Otherwise the page stays blocked.
        assertFalse("progress dialog left open", progressShowing());
        // After the denial the app offers to open system settings. Cancelling keeps the user on
        // this page.
        app.tapInDialog("取消"); // the settings dialog
        app.click(R.id.btn_top_right);
        app.allowPermissions(); // the save runs again
        waitToast("昵称修改成功");
        app.waitFor(() -> app.top() instanceof AccountSecurityFragment, 5000);
        assertEquals("星河玩家01", text(R.id.txv_user_nickname));
        assertEquals("星河玩家01", UserInfoHelper.getInstance().getUserInfo().getNickName());
        assertTrue(app.server.user("tester").contains("\"NickName\":\"星河玩家01\""));
    }

    @Test
    public void changePassword() {
        app = AppRun.start();
        logIn("tester");
        openAccountSecurity();
        app.click(R.id.rel_user_change_passwd);
        app.idle(300);
        assertTrue(app.top() instanceof ChangePasswdFragment);
        app.click(R.id.txv_go_change_passwd);
        // Phone state was granted at login, so this tap asks only for storage. The empty old
        // password is reported after that.
        app.allowPermissions(); // storage (the phone state was allowed at login), then the checks run
        assertEquals("原密码不能为空", AppRun.toast());
        app.type(R.id.edt_old_passwd, "abc124");
        check(R.id.txv_go_change_passwd, "新密码不能为空");
        app.type(R.id.edt_new_passwd, "abc");
        check(R.id.txv_go_change_passwd, "确认密码不能为空");
        app.type(R.id.edt_new_passwd_agin, "abc");
        check(R.id.txv_go_change_passwd, "密码长度需为6-20位");
        app.type(R.id.edt_new_passwd, "new_99");
        check(R.id.txv_go_change_passwd, "两次输入的密码不一致");
        app.type(R.id.edt_new_passwd_agin, "new_99");
        check(R.id.txv_go_change_passwd, "只支持数字和字母");

        app.type(R.id.edt_new_passwd, "newpw99");
        app.type(R.id.edt_new_passwd_agin, "newpw99");
        app.click(R.id.txv_go_change_passwd);
        // All local checks pass here. The server refuses because the old password does not match.
        waitToast("原密码错误"); // the old password must match

        app.type(R.id.edt_old_passwd, "abc123");
        app.click(R.id.txv_go_change_passwd);
        waitToast("密码修改成功");
        app.waitFor(() -> app.top() instanceof AccountSecurityFragment, 5000);
        assertTrue(app.server.user("tester").contains(HashUtils.hash("newpw99")));
    }

    /** player2 has no phone: the phone row binds one with an SMS code. */
    @Test
    public void bindPhone() {
        app = AppRun.start();
        logIn("player2");
        openAccountSecurity();
        // An unbound account shows an empty number and the row offers binding.
        assertEquals("", text(R.id.txv_user_bind_mobile));
        assertEquals("绑定手机号", text(R.id.tex_user_mobile));
        app.click(R.id.rel_user_mobile);
        app.idle(300);
        assertTrue(app.top() instanceof BindMobileFragment);
        check(R.id.evrelio_txv_go_bind, "手机号码格式不正确");
        app.type(R.id.evrelio_edt_bind_mobile, "13900000002");
        check(R.id.evrelio_txv_go_bind, "验证码不能为空");
        app.click(R.id.evrelio_txv_bind_send_smscode);
        waitToast("验证码已发送");
        app.type(R.id.evrelio_edt_bind_smscode, StandInServer.smsCode("13900000002"));
        app.click(R.id.evrelio_txv_go_bind);
        waitToast("绑定成功");
        app.waitFor(() -> app.top() instanceof AccountSecurityFragment, 5000);
        assertEquals("139****0002", text(R.id.txv_user_bind_mobile));
        assertEquals("13900000002", UserInfoHelper.getInstance().getUserInfo().getPhone());
        assertTrue(app.server.user("player2").contains("\"Phone\":\"13900000002\""));
    }

    /** tester's bound phone is changed: a code to the old number, then the new number with its own code. */
    @Test
    public void changeBoundPhone() {
        app = AppRun.start();
        logIn("tester");
        openAccountSecurity();
        app.click(R.id.rel_user_mobile);
        app.idle(500);
        assertTrue(app.top() instanceof ChangePhoneFragment);
        assertEquals("138****0001", text(R.id.txv_unbind_mobile));
        app.click(R.id.evrelio_txv_do_unbind_mobile);
        assertEquals("填写验证码", text(R.id.title_tex));
        check(R.id.evrelio_txv_go_unbind_mobile, "验证码不能为空");
        // No permission is asked, because the phone state was already granted at login.
        sendSmsCode(R.id.evrelio_txv_unbind_send_smscode, false); // to the bound number
        app.type(R.id.evrelio_edt_unbind_smscode, StandInServer.smsCode("13800000001"));
        app.click(R.id.evrelio_txv_go_unbind_mobile);
        waitToast("验证成功");
        app.waitFor(() -> app.top() instanceof BindMobileFragment, 5000);

        app.type(R.id.evrelio_edt_bind_mobile, "13900000003");
        app.click(R.id.evrelio_txv_bind_send_smscode);
        waitToast("验证码已发送");
        app.type(R.id.evrelio_edt_bind_smscode, StandInServer.smsCode("13900000003"));
        app.click(R.id.evrelio_txv_go_bind);
        waitToast("绑定成功");
        app.waitFor(() -> app.top() instanceof AccountSecurityFragment, 5000);
        assertEquals("139****0003", text(R.id.txv_user_bind_mobile));
        assertTrue(app.server.user("tester").contains("\"Phone\":\"13900000003\""));
    }

    @Test
    public void logOut() {
        app = AppRun.start();
        logIn("tester");
        openAccountSecurity();
        app.click(R.id.txv_go_logout);
        waitToast("已退出登录");
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        assertFalse(UserInfoHelper.getInstance().isLogin());
        assertEquals("", UserInfoHelper.getInstance().getUserInfo().getNickName());
        assertEquals(View.VISIBLE, app.view(R.id.lin_logout_layout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.rel_login_layout).getVisibility());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void wrongSmsCodeIsRefused() {
        app = AppRun.start();
        openLogin();
        app.click(R.id.txv_register);
        app.idle(300);
        app.type(R.id.evrelio_edt_register_mobile, "13900000008");
        app.type(R.id.evrelio_edt_register_passwd, "play99");
        app.type(R.id.evrelio_edt_register_repeat_passwd, "play99");
        sendSmsCode(R.id.evrelio_txv_register_send_smscode, true);
        String code = StandInServer.smsCode("13900000008");
        // Any code other than the real one will do. If the real code is 123456, 654321 is used.
        app.type(R.id.evrelio_edt_register_smscode, code.equals("123456") ? "654321" : "123456");
        app.click(R.id.evrelio_txv_go_login);
        waitToast("验证码错误");
        assertTrue(app.top() instanceof RegisterMobileFragment);
        // A refused code creates no user.
        assertNull(app.server.user("13900000008"));
    }

    /** Logged in elsewhere: the next answer is ReLogin, which clears the stored user and shows the Mine tab logged out. */
    @Test
    public void reLoginClearsStoredUser() {
        app = AppRun.start();
        logIn("tester");
        // From now on the server answers this account's requests with ReLogin.
        app.server.logInElsewhere("tester");
        // Any request that needs the login works here. Opening account and security sends one.
        app.click(R.id.rel_security);
        waitToast("您的账号已在其他设备登录，请重新登录。");
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        assertFalse(UserInfoHelper.getInstance().isLogin());
        // The stored account is cleared to an empty string, not left as "tester".
        assertEquals("", UserInfoHelper.getInstance().getUserInfo().getAccount());
        assertEquals(View.VISIBLE, app.view(R.id.lin_logout_layout).getVisibility());
    }

    // ------------------------------------------------------------------ steps

    /** Mine tab -> 点击登录 -> the login page. */
    private void openLogin() {
        app.tapText("我的");
        app.click(R.id.txv_click_login);
        app.idle(300);
        // The click opens a page, so the short idle lets the fragment transaction finish.
        assertTrue(app.top() instanceof LoginFragment);
    }

    /** Logs in through the login page (password abc123), allowing the phone state it asks for. */
    private void logIn(String account) {
        openLogin();
        app.type(R.id.edt_login_accout, account);
        app.type(R.id.edt_login_passwd, "abc123");
        app.click(R.id.txv_go_login);
        // Every login asks for the phone state on this fresh app, so it is always answered here.
        app.allowPermissions();
        app.waitFor(() -> app.top() instanceof MainFragment, 5000);
        app.idle(200);
    }

    /** Mine tab -> 账号与安全, once its user info has come. */
    private void openAccountSecurity() {
        app.click(R.id.rel_security);
        // The page loads the user's info from the server, so it needs a longer idle than a plain
        // page.
        app.idle(500);
        assertTrue(app.top() instanceof AccountSecurityFragment);
    }

    /** Taps the send-code button, confirms the number in the dialog, allows the phone state if asked. */
    private void sendSmsCode(int button, boolean asksPermission) {
        app.click(button);
        assertEquals("确认手机号码", dialogTitle());
        app.tapInDialog("确定");
        if (asksPermission) {
            // Callers pass false when the phone state was already granted. Allowing with no
            // request pending fails the test.
            app.allowPermissions();
        }
        waitToast("验证码已发送");
    }

    /** Taps the send-code button and confirms, then denies the phone state: no code goes, no progress dialog stays. */
    private void denySmsCode(int button) {
        app.click(button);
        app.tapInDialog("确定");
        app.denyPermissions();
        assertFalse("progress dialog left open", progressShowing());
        // Answering the denial leaves the app's settings dialog open. Cancelling it returns to the
        // page.
        app.tapInDialog("取消"); // the settings dialog
    }

    /** The progress dialog, a plain Dialog (the others are alerts or dialog fragments that closed). */
    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Exact class match: AlertDialog and other Dialog subclasses are not taken for the
            // progress dialog.
            if (d.getClass() == Dialog.class && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private void check(int button, String toast) {
        app.click(button);
        // Compares only the latest toast. A check whose tap shows no toast would compare against
        // an older one.
        assertEquals(toast, AppRun.toast());
    }

    private void waitToast(String toast) {
        app.waitFor(() -> toast.equals(AppRun.toast()), 5000);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Title of the dialog on top (a NormalDialogFragment or a BottomMenuDialog). */
    private static String dialogTitle() {
        // Returns null when the latest dialog has neither title view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_normal_title, R.id.dialog_bottom_menu_title}) {
            View v = dialog.findViewById(id);
            if (v != null) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /** A picture file, as the gallery or the camera leaves one. */
    private static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red grows across and green grows down, with blue fixed at 0x80. At x = 1199 of
                // 1200, red is 1199 * 255 / 1200 = 254.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        // ImageIO works on the JVM, so the file is real PNG data the app can decode.
        ImageIO.write(image, "png", file);
        return file;
    }
}
