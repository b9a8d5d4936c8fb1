/*
 * Runs the mobile-number registration screen: the user enters a phone number, the password twice
 * and an SMS code, and submits them as one registration request. Sending the code takes several
 * steps: a confirmation dialog whose OK comes back through onDialogFragmentOk, then a phone-state
 * permission check, then the request, whose successful reply starts a 60-second countdown that
 * locks the send button. Requests go through DataRequestCreator with this fragment as listener, so
 * replies return to onResponseSuccess and onResponseError keyed by request id, 3 for the code and
 * 2 for registration. A link opens one-step registration in RegisterAutoFragment, and a successful
 * registration pops this screen.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.crypto.HashUtils;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioPhoneShort;
import com.evrelio.android.app.data.EvrelioRegisterAccount;
import com.evrelio.android.app.data.UserRegisterEntity;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.widget.RoundButton;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 注册-手机
 */
public class RegisterMobileFragment extends BaseFragment implements View.OnClickListener, DialogFragmentListener {
    /**
     * Looked up in initViews; until onViewCreated has run they are null.
     */
    private EditText mobileEdit, passwdEdit, repeatPasswdEdit, smscodeEdit;
    private TextView sendSmscodeButton;
    /**
     * Hidden while the keyboard is open and shown again 50 ms after it closes; tapping it starts
     * RegisterAutoFragment.
     */
    private RoundButton autoRegisterButton;
    private TextView titleText;

    public RegisterMobileFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle; no state is passed in.
     */
    public static RegisterMobileFragment newInstance() {
        Bundle args = new Bundle();
        RegisterMobileFragment fragment = new RegisterMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_frag_register_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengHelper.umengEvent(R.string.event_type_reg_mobile,
                R.string.event_name_reg_mobile, R.string.event_parameter_null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops pending ticks from touching sendSmscodeButton and resources after
        // its view is gone.
        smscodeTimer.cancel();
    }

    /**
     * Set true when a code request succeeds and false when the server rejects it; network errors
     * leave it unchanged.
     */
    private boolean smscodeSent = false;
    /**
     * Counts down 60 seconds in 1-second ticks; it is created with the fragment and started only
     * by a successful code reply, so the send button stays disabled for that minute.
     */
    CountDownTimer smscodeTimer = new CountDownTimer(60 * 1000, 1000) {
        // Each tick reapplies the disabled state and gray color and shows whole seconds left: with
        // 45,300 ms left the label gets 45, because of integer division.
        @Override
        public void onTick(long millisUntilFinished) {
            //τ发送验证码按钮不可用
            sendSmscodeButton.setEnabled(false);
            //τ设置字体颜色
            sendSmscodeButton.setTextColor(getResources().getColor(R.color.evrelio_gray_2));
            //τ显示剩余时间
            sendSmscodeButton.setText(getString(R.string.evrelio_lable_register_smscode_time_left,
                    millisUntilFinished / 1000));
        }

        // Restores the enabled state, the blue color and the original label, so a new code can be
        // requested.
        @Override
        public void onFinish() {
            //τ重置发送验证码按钮
            sendSmscodeButton.setEnabled(true);
            //τ設置字體顏色
            sendSmscodeButton.setTextColor(getResources().getColor(R.color.color_4392d2));
            sendSmscodeButton.setText(getString(R.string.evrelio_lable_register_get_smscode));
            //τ取消計時
            cancel();
        }
    };

    /*********/
    /*Network*/
    /*********/
    @Override
    public boolean onResponseSuccess(int what, String response, Object... object) {
        // Every successful reply body is written to the log before dispatch.
        Log.i(TAG, "onResponseSuccess: " + response);
        if (what == 3) {
            handleSmscodeResponse(response);
        } else if (what == 2) {
            handleRegisterResponse(response);
        }
        // The base handler still runs after dispatch, and its result is returned.
        return super.onResponseSuccess(what, response, object);
    }

    @Override
    public boolean onResponseError(int what, String response, VolleyError volleyError, Object... object) {
        // A failed request 3 shows a fixed message; every other request id, registration included,
        // gets the connectivity-dependent failure toast.
        if (what == 3) {
            dismissProgressDialog();
            showShortToast("获取验证码失败");
        } else {
            dismissProgressDialog();
            if (isNetworkAvailable(getActivity())) { //网络是否畅通
                showShortToast("注册失败");
            } else {
                showShortToast(getString(R.string.evrelio_lable_request_no_network));
            }
        }
        return super.onResponseError(what, response, volleyError, object);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evrelio_txv_go_login://立即注册
                submitRegister();
                break;
            case R.id.evrelio_txv_register_send_smscode://发送验证码
                // Sending is not immediate: a confirmation dialog is shown first, and the code
                // goes out only from onDialogFragmentOk.
                showSmscodeConfirmDialog();
                break;
            case R.id.evrelio_txv_register_mobile_agree:// 用户协议
                UMengHelper.umengEvent(R.string.event_type_user_agreemt,
                        R.string.event_name_user_agreemt, R.string.event_parameter_null);
                // Unlike the one-step screen, the agreement page gets a title here.
                start(WebFragment2.newInstance("示例平台用户协议", AppConfig.ApiEndpoints.userAgreementUrl));
                break;
            // RegisterAutoFragment is pushed above this one, so its mobile button pops back to
            // this screen.
            case R.id.txv_register_auto:
                //跳转一键注册
                start(RegisterAutoFragment.newInstance());
                break;
        }
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.evrelio_title_register_mobile);
    }

    /**
     * 基类Fragment有设置没有设置标题返回按钮的方法，如果子类有特殊需求可以具体设置
     */
    @Override
    public void setPagerBack() {
        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }
    }

    /**
     * 返回
     */
    private void handleBack() {
        // Hides the keyboard before leaving; with no earlier fragment on the stack it finishes
        // instead of popping.
        hideKeyboard();
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }

    @Override
    public void onDialogFragmentOk(int flag) {
        // Flag 0 is the value showSmscodeConfirmDialog puts under KEY_DIALOG_FLAG, which ties this
        // OK press to the send-code dialog; other flags are ignored.
        if (flag == 0) {
            //發送驗證碼
            confirmSendSmscode();
        }
    }

    /**
     * Cancelling the dialog sends nothing and leaves the countdown untouched.
     */
    @Override
    public void onDialogFragmentCancle(int flag) {

    }

    /********/
    /* Util */
    /********/
    private void submitRegister() {
        // Validation stops at the first failed rule with a single toast, in this order: mobile
        // format, empty password, length 6–20, password format, repeat match, empty SMS code. The
        // repeat field has no length check of its own because it must equal a password that
        // already passed one.
        String mobile = mobileEdit.getText().toString();
        String smscode = smscodeEdit.getText().toString();
        String passwd = passwdEdit.getText().toString();
        String repeatPasswd = repeatPasswdEdit.getText().toString();

        /*手机号校验*/
        if (CommonUtils.isEmpty(mobile) || !EvrelioHelper.isMobileNO(mobile)) { //手机号格式错误
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
            return;
        }
        /*密码校验*/
        if (CommonUtils.isEmpty(passwd)) { //密码为空
            showShortToast(getString(R.string.evrelio_toast_passwd_cannot_empty));
            return;
        }
        if (passwd.length() < 6 || passwd.length() > 20) { //验证密码长度
            showShortToast(getString(R.string.evrelio_toast_passwd_length_error));
            return;
        }
        if (!EvrelioHelper.isLegalPasswd(passwd)) { //验证密码合规性
            showShortToast(getString(R.string.evrelio_toast_passwd_not_legal));
            return;
        }
        if (!repeatPasswd.equals(passwd)) { //判断两次输入的新密码是否一致
            showShortToast(getString(R.string.evrelio_toast_new_passwd_cannot_match));
            return;
        }
        /*验证码校验*/
        if (CommonUtils.isEmpty(smscode)) { //验证码校验
            showShortToast(getString(R.string.evrelio_toast_smscode_cannot_empty));
            return;
        }
        /*请求注册*/
        showProgressDialog();
        // Registration is sent directly, without the phone-state check the code request goes
        // through; the password goes out hashed and the SMS code as typed.
        sendRegisterRequest(mobile, HashUtils.hash(passwd), smscode);
    }

    /**
     * 显示确认发送验证码对话框
     */
    private void showSmscodeConfirmDialog() {
        // The number is validated before the dialog is built, so a bad number only gets a toast
        // and no dialog appears.
        String mobile = mobileEdit.getText().toString();
        if (!CommonUtils.isEmpty(mobile) && EvrelioHelper.isMobileNO(mobile)) { //判断手机格式
            Bundle args = new Bundle();
            args.putInt("KEY_DIALOG_FLAG", 0);
            args.putString("KEY_DIALOG_TITLE", getString(R.string.dialog_title_mobile_send_smscode));
            // The dialog text is the format string filled with the number as typed.
            args.putString("KEY_DIALOG_CONTENT", String.format(getString(R.string.dialog_content_mobile_send_smscode), mobileEdit.getText().toString()));
            args.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_cancle));
            args.putString("KEY_DIALOG_BUTTON_OK", getString(R.string.dialog_button_ok));
            // Built through Fragment.instantiate from the args Bundle; the target fragment set
            // next gives the dialog a reference back to this fragment.
            NormalDialogFragment dialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), args);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
        } else {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
        }
    }

    /**
     * Reads and checks the number again, because this runs later, from the dialog's OK or after a
     * permission grant, when the field may have changed.
     */
    @AfterPermissionGranted(120)
    private void confirmSendSmscode() {
        String mobile = mobileEdit.getText().toString();
        if (!CommonUtils.isEmpty(mobile) && EvrelioHelper.isMobileNO(mobile)) { //手机号格式错误
            // If the permission is missing, the dialog stays open while EasyPermissions asks; after
            // the grant EasyPermissions runs this method again and the code is sent then; a denial
            // closes it.
            showProgressDialog();
            requestSendSmscodeTask(mobile);
        } else {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
        }
    }

    private void initViews() {
        mobileEdit = findView(R.id.evrelio_edt_register_mobile);
        passwdEdit = findView(R.id.evrelio_edt_register_passwd);
        repeatPasswdEdit = findView(R.id.evrelio_edt_register_repeat_passwd);
        smscodeEdit = findView(R.id.evrelio_edt_register_smscode);
        sendSmscodeButton = findView(R.id.evrelio_txv_register_send_smscode);
        autoRegisterButton = findView(R.id.txv_register_auto);

        titleText = findView(R.id.title_tex);
        // The title view shows the general register label, not the string that setPagerTitle
        // returns.
        titleText.setText(getActivity().getResources().getString(R.string.lable_login_register));

        sendSmscodeButton.setOnClickListener(this);
        findView(R.id.evrelio_txv_go_login).setOnClickListener(this);
        findView(R.id.evrelio_txv_register_mobile_agree).setOnClickListener(this);
        autoRegisterButton.setOnClickListener(this);
        // Keyboard open and close events from the host activity call updateAutoButtonVisibility.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(mActivity,
                new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {

            @Override
            public void onVisibilityChanged(boolean open) {
                updateAutoButtonVisibility(open);
            }
        });
    }

    /**
     * Hides the link as soon as the keyboard opens; on close the show is posted to run 50 ms
     * later.
     */
    private void updateAutoButtonVisibility(boolean open) {
        if (open) {
            autoRegisterButton.setVisibility(View.GONE);
        } else {
            //延迟50ms显示
            autoRegisterButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    autoRegisterButton.setVisibility(View.VISIBLE);
                }
            }, 50);
        }
    }

    /**
     * Success is result code "0"; the server message is shown either way, and only success pops
     * this screen, so the fields stay filled on failure.
     */
    private void handleRegisterResponse(String response) {
        dismissProgressDialog();
        BaseEntity<UserRegisterEntity> entity = JsonUtils.fromJson(response,
                new TypeToken<BaseEntity<UserRegisterEntity>>() {
                }.getType());
        String code = entity.getResultCode();
        String msg = entity.getResultMessage();
        if ("0".equals(code)) {
            UserRegisterEntity data = entity.getData();
            showShortToast(msg, code);
            pop();
        } else {
            showShortToast(msg, code);
        }
    }

    /**
     * Only the result code and message are used; data is parsed as an untyped Map and not read.
     */
    private void handleSmscodeResponse(String response) {
        dismissProgressDialog();
        BaseEntity<Map> entity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<Map>>() {
        }.getType());
        String code = entity.getResultCode();
        if ("0".equals(code)) {
            showShortToast(entity.getResultMessage(), code);
            smscodeSent = true;
            // The countdown starts only once the server accepts the request, not when the user
            // confirms the dialog.
            smscodeTimer.start();
        } else {
            showShortToast(entity.getResultMessage(), code);
            smscodeSent = false;
        }
    }

    /*************/
    /*Application*/
    /*************/
    private void requestSendSmscodeTask(String mobile) {
        // Without READ_PHONE_STATE it asks under code 120, the same code as confirmSendSmscode's
        // annotation, so that method runs again after a grant.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            requestSmscode(mobile);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.evrelio_permission_read_phone_state),
                    120, perms);
        }
    }

    /**
     * Sends the registration only when READ_PHONE_STATE is held; otherwise it asks for it under
     * code 121.
     */
    @AfterPermissionGranted(121)
    private void requestRegisterMobileTask(String mobile, String hashPasswd, String smscode) {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            sendRegisterRequest(mobile, hashPasswd, smscode);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.evrelio_permission_read_phone_state),
                    121, perms);
        }
    }

    /*请求手机验证码发送*/
    private void requestSmscode(String mobile) {
        // The reply arrives as request id 3 in onResponseSuccess or onResponseError; the progress
        // dialog was opened by confirmSendSmscode.
        new DataRequestCreator()
                .setRequest(new EvrelioPhoneShort(mobile))
                .setResponseListener(this)
                .commit();
    }

    /*请求注册*/
    private void sendRegisterRequest(String mobile, String hashPassword, String smscode) {
        // The reply arrives as request id 2; the progress dialog was opened by submitRegister.
        new DataRequestCreator()
                .setRequest(new EvrelioRegisterAccount(mobile, hashPassword, smscode))
                .setResponseListener(this)
                .commit();
    }
}
