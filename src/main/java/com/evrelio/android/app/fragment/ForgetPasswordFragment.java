/*
 * Runs the forgot-password screen: the user enters a mobile number, requests an SMS code, and
 * submits a new password together with that code. A send-code click first shows a confirmation
 * dialog whose OK callback (flag 0) calls doSendSmsCode. A submit click runs
 * submitForgetPassword's local checks. Both paths check READ_PHONE_STATE before posting through
 * DataRequestCreator. If the permission is missing, they request it with a code whose
 * @AfterPermissionGranted method EasyPermissions reruns once it is granted. Replies come back to
 * onResponseSuccess/onResponseError keyed by tag. A successful SMS reply sets smsSent and starts a
 * 60-second countdown on the send button, and smsSent makes the back button ask for confirmation
 * before leaving.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioForgotPassword;
import com.evrelio.android.app.data.EvrelioPhoneShort;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.base.BaseFragment;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.crypto.HashUtils;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener, DialogFragmentListener {

    /**
     * Permission request codes. Each one ties a granted READ_PHONE_STATE back to the method
     * annotated with the same code: 120 reruns doSendSmsCode and 121 reruns submitForgetPassword.
     */
    private static final int RC_SEND_SMS = 120;
    private static final int RC_FORGET_PASSWD = 121;

    private TextView titleView;
    private EditText mobileText;
    private EditText newPasswdText;
    private EditText smsCodeText;
    private EditText newPasswdAgainText;
    private TextView sendSmsButton;

    /**
     * Set only after a successful SMS-code reply and never reset for this fragment instance. While
     * true, the back button asks for confirmation before leaving.
     */
    private boolean smsSent = false;

    public static ForgetPasswordFragment newInstance() {
        Bundle arg = new Bundle();
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    public ForgetPasswordFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_frag_forget_passwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        UMengHelper.umengEvent(R.string.event_type_forget_pwd, R.string.event_name_forget_pwd, R.string.event_parameter_null);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The timer's callbacks write to sendSmsButton and read resources. Cancelling it here
        // stops ticks from arriving after the view is gone.
        smsTimer.cancel();//取消计时器
    }

    @Override
    public void onClick(View v) {
        final int resId = v.getId();
        if (resId == R.id.evrelio_txv_register_send_smscode) {
            showSmsConfirmDialog();

        } else if (resId == R.id.evrelio_txv_go_find) {
            submitForgetPassword();

        }
    }

    @Override
    public boolean onResponseSuccess(int tag, String result, Object... args) {
        // Tag 3 is handled as the SMS-code reply and tag 4 as the password-reset reply. Each
        // handler dismisses the progress dialog that was shown before posting.
        if (tag == 3) {
            handleSmsResponse(result);
        } else if (tag == 4) {
            handleForgetResponse(result);
        }
        // After any local handling, the result always comes from the base class.
        return super.onResponseSuccess(tag, result, args);
    }

    @Override
    public boolean onResponseError(int tag, String result, VolleyError error, Object... args) {
        if (tag == 3) {
            dismissProgressDialog();
            showShortToast(getString(R.string.evrelio_toast_get_smscode_fail));
        } else if (tag == 4) {
            dismissProgressDialog();
            // Chooses between a generic failure toast and a no-network toast, depending on
            // connectivity at the time of the error.
            if (isNetworkAvailable(getActivity())) {
                showShortToast("找回密码失败");
            } else {
                showShortToast(getString(R.string.evrelio_lable_request_no_network));
            }
        }
        return super.onResponseError(tag, result, error, args);
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.evrelio_lable_forget_password);
    }

    // 处理发送短信确认弹窗回调
    @Override
    public void onDialogFragmentOk(int flag) {
        // Flag 0 matches the KEY_DIALOG_FLAG put into the dialog's bundle in showSmsConfirmDialog.
        // Cancel does nothing, so dismissing the dialog sends no request.
        if (flag == 0) {
            doSendSmsCode();
        }
    }

    @Override
    public void onDialogFragmentCancle(int flag) {
    }

    private void showSmsConfirmDialog() {
        String phone = mobileText.getText().toString();
        // The number is checked before the dialog is shown. doSendSmsCode checks it again because
        // the permission callback can also call that method directly.
        if (CommonUtils.isEmpty(phone) || !EvrelioHelper.isMobileNO(phone)) {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_DIALOG_FLAG", 0);
        bundle.putString("KEY_DIALOG_TITLE", getString(R.string.dialog_title_mobile_send_smscode));
        String dialogContent = String.format(getString(R.string.dialog_content_mobile_send_smscode), mobileText.getText().toString());
        bundle.putString("KEY_DIALOG_CONTENT", dialogContent);
        bundle.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_cancle));
        bundle.putString("KEY_DIALOG_BUTTON_OK", getString(R.string.dialog_button_ok));

        NormalDialogFragment dialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
        // Registers this fragment as the dialog's target with request code 0. onDialogFragmentOk
        // then receives the dialog's result.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
    }

    /**
     * Counts down 60,000 ms, ticking every 1,000 ms, and is created along with the fragment. On
     * each tick the button is disabled and shows whole seconds left; for example, 59,900 ms left
     * shows 59. onFinish restores the button's color and label and enables it again.
     */
    CountDownTimer smsTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendSmsButton.setEnabled(false);
            sendSmsButton.setTextColor(getResources().getColor(R.color.evrelio_gray_2));
            sendSmsButton.setText(getString(R.string.evrelio_lable_register_smscode_time_left, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            sendSmsButton.setEnabled(true);
            sendSmsButton.setTextColor(getResources().getColor(R.color.color_4392d2));
            sendSmsButton.setText(getString(R.string.evrelio_lable_register_get_smscode));

            this.cancel();
        }
    };

    @AfterPermissionGranted(RC_FORGET_PASSWD)
    private void submitForgetPassword() {
        String mobile = mobileText.getText().toString();
        String smsCode = smsCodeText.getText().toString();
        String newPasswd = newPasswdText.getText().toString();
        String newPasswdAgain = newPasswdAgainText.getText().toString();

        if (CommonUtils.isEmpty(mobile) || !EvrelioHelper.isMobileNO(mobile)) {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
            return;
        }
        // Accepts lengths from 6 to 20 inclusive. A 5-character password is rejected, and a
        // 20-character one passes this check.
        if (newPasswd.length() < 6 || newPasswd.length() > 20) {
            showShortToast(getString(R.string.evrelio_toast_passwd_length_error));
            return;
        }
        if (!newPasswd.equals(newPasswdAgain)) {
            showShortToast(getString(R.string.evrelio_toast_new_passwd_cannot_match));
            return;
        }

        if (!EvrelioHelper.isLegalPasswd(newPasswd)) {
            showShortToast(getString(R.string.evrelio_toast_passwd_not_legal));
            return;
        }

        if (CommonUtils.isEmpty(smsCode)) {
            showShortToast(getString(R.string.evrelio_toast_smscode_cannot_empty));
            return;
        }

        showProgressDialog();

        // Only the hashed password is passed on. The plain text never leaves this method.
        requestForgetPasswdTask(mobile, HashUtils.hash(newPasswd), smsCode);
    }

    @AfterPermissionGranted(RC_SEND_SMS)
    private void doSendSmsCode() {
        String mobile = mobileText.getText().toString();
        if (CommonUtils.isEmpty(mobile) || !EvrelioHelper.isMobileNO(mobile)) {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
            return;
        }

        showProgressDialog();
        requestSendSmscodeTask(mobile);
    }

    private void initViews() {
        mobileText = findView(R.id.evrelio_edt_find_mobile);
        newPasswdText = findView(R.id.evrelio_edt_find_newpasswd);
        smsCodeText = findView(R.id.evrelio_edt_find_smscode);
        newPasswdAgainText = findView(R.id.evrelio_edt_find_newpasswd_again);

        titleView = findView(R.id.title_tex);
        titleView.setText(getActivity().getResources().getString(R.string.evrelio_lable_forget_password));

        sendSmsButton = findView(R.id.evrelio_txv_register_send_smscode);
        sendSmsButton.setOnClickListener(this);

        // The submit control is looked up and wired without being kept in a field. Both it and the
        // send button share this fragment's onClick.
        findView(R.id.evrelio_txv_go_find).setOnClickListener(this);
    }

    @Override
    public void setPagerBack() {
        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving after a code was sent first needs the user to confirm. Otherwise the
                    // page exits at once.
                    if (smsSent) {
                        showExitConfirm();
                    } else {
                        exitPage();
                    }
                }
            });
        }
    }

    private void showExitConfirm() {
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.evrelio_dialog_send_smscode_title))
                .setMessage(getString(R.string.evrelio_dialog_send_smscode_message))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitPage();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    private void exitPage() {
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }

    /**
     * Result code "0" means success: the message is shown and this fragment is popped directly,
     * without exitPage's previous-fragment check. "ReLogin" shows the message and sends the user
     * to login. Any other code only shows the server message.
     */
    private void handleForgetResponse(String result) {
        dismissProgressDialog();
        BaseEntity entity = JsonUtils.fromJson(result, new TypeToken<BaseEntity<Map>>() {
        }.getType());
        final String code = entity.getResultCode();
        if ("0".equals(code)) {
            showShortToast(entity.getResultMessage(), code);
            pop();
        } else if ("ReLogin".equals(code)) {
            showShortToast(entity.getResultMessage(), code);
            goLogin();
        } else {
            showShortToast(entity.getResultMessage(), code);
        }
    }

    private void handleSmsResponse(String result) {
        dismissProgressDialog();
        BaseEntity entity = JsonUtils.fromJson(result, new TypeToken<BaseEntity<Map>>() {
        }.getType());
        final String code = entity.getResultCode();
        if ("0".equals(code)) {
            showShortToast(entity.getResultMessage(), code);
            smsSent = true;
            // The countdown starts only on a successful reply. A failed request leaves the button
            // enabled for an immediate retry.
            smsTimer.start();
        } else if ("ReLogin".equals(code)) {
            showShortToast(entity.getResultMessage(), code);
            goLogin();
        } else {
            showShortToast(entity.getResultMessage(), code);
        }
    }

    private void requestSendSmscodeTask(String phone) {
        // With the permission already held, the request is posted now. Otherwise EasyPermissions
        // asks for it, and the annotated method reruns after a grant.
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            postSmsCodeRequest(phone);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), RC_SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void requestForgetPasswdTask(String phone, String passwd, String smsCode) {
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            postForgetPasswordRequest(phone, passwd, smsCode);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), RC_FORGET_PASSWD, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Registers this fragment as the response listener, so the server's reply reaches
     * onResponseSuccess or onResponseError.
     */
    private void postSmsCodeRequest(String phone) {
        new DataRequestCreator()
                .setRequest(new EvrelioPhoneShort(phone))
                .setResponseListener(this)
                .commit();
    }

    private void postForgetPasswordRequest(String phone, String passwd, String smsCode) {
        new DataRequestCreator()
                .setRequest(new EvrelioForgotPassword(phone, passwd, smsCode))
                .setResponseListener(this)
                .commit();
    }
}
