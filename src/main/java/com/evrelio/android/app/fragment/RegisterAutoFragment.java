/*
 * Runs the one-step registration screen: once the enter animation finishes, it asks the server for
 * a generated account name and fills it into the account field, then lets the user set a password
 * and register. Both network calls go through DataRequestCreator with this fragment as listener,
 * so replies come back through onResponseSuccess and onResponseError keyed by request id.
 * Registration passes two permission gates in turn, storage then phone state, before the password
 * is checked, hashed and sent. On success the stack is popped back to LoginFragment; the mobile
 * button and the back button leave without registering.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.evrelio.android.app.data.AutoAccountEntity;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioAutoAccount;
import com.evrelio.android.app.data.EvrelioRegisterAccount;
import com.evrelio.android.app.data.UserRegisterEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.widget.RoundButton;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 一键注册
 */
public class RegisterAutoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound in initViews once the view exists; they are null before onViewCreated, so nothing that
     * reads them may run earlier.
     */
    private EditText accountEdit, passwdEdit, passwdAgainEdit;
    /**
     * Hidden while the soft keyboard is open and shown again after it closes; tapping it pops back
     * to the previous fragment.
     */
    private RoundButton mobileButton;
    private TextView titleText;

    /**
     * Empty public constructor is kept so the framework can recreate the fragment from its class
     * name; build instances through newInstance.
     */
    public RegisterAutoFragment() {
    }

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments and fetches its account name
     * itself once shown.
     */
    public static RegisterAutoFragment newInstance() {
        Bundle args = new Bundle();
        RegisterAutoFragment fragment = new RegisterAutoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_frag_register_auto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Account allocation starts here rather than in onViewCreated, so the request and its progress
     * dialog begin only after the enter transition has finished.
     */
    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        requestEvrelioAccountTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the analytics event each time the screen resumes, including returns from the
        // agreement page.
        UMengHelper.umengEvent(R.string.event_type_reg_account,
                R.string.event_name_reg_account, R.string.event_parameter_null);
    }

    /*********/
    /*Network*/
    /*********/
    @Override
    public boolean onResponseSuccess(int what, String response, Object... object) {
        // Request id 1 is the account allocation and 2 is registration; both arrive here with the
        // raw response body passed as the response argument.
        if (what == 1) {
            handleAutoAccountResponse(response);
        } else if (what == 2) {
            handleRegisterResponse(response);
        }
        // Base handling still runs after either handler, and its return value is passed back
        // unchanged.
        return super.onResponseSuccess(what, response, object);
    }

    @Override
    public boolean onResponseError(int what, String response, VolleyError volleyError, Object... object) {
        // A failed allocation only closes the progress dialog and shows no toast, leaving the
        // account field empty for the user to fill in.
        if (what == 1) {
            dismissProgressDialog();
        } else if (what == 2) {
            dismissProgressDialog();
            // The toast is chosen by current connectivity: the generic failure text when online,
            // the no-network string otherwise.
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
            case R.id.evrelio_txv_register_now:
                registerNowTask();
                break;
            case R.id.txv_register_auto_agree: //用户协议
                UMengHelper.umengEvent(R.string.event_type_user_agreemt,
                        R.string.event_name_user_agreemt, R.string.event_parameter_null);
                // The agreement page is opened with an empty title string.
                start(WebFragment2.newInstance("", AppConfig.ApiEndpoints.userAgreementUrl));
                break;
            case R.id.txv_register_mobile:
                // Popping returns to the fragment below; when reached from
                // RegisterMobileFragment's auto-register link, that is the mobile registration
                // screen.
                pop();
                break;
        }
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.evrelio_title_register_auto);
    }

    /******/
    /*Util*/
    /******/
    private void initViews() {
        accountEdit = findView(R.id.evrelio_edt_register_accout);
        passwdEdit = findView(R.id.evrelio_edt_register_passwd);
        passwdAgainEdit = findView(R.id.evrelio_edt_register_passwd_again);
        mobileButton = findView(R.id.txv_register_mobile);

        titleText = findView(R.id.title_tex);
        // The title view is set directly from the same string that setPagerTitle returns.
        titleText.setText(getActivity().getResources().getString(R.string.evrelio_title_register_auto));

        findView(R.id.evrelio_txv_register_now).setOnClickListener(this);
        findView(R.id.txv_register_auto_agree).setOnClickListener(this); //用户协议
        mobileButton.setOnClickListener(this);
        // The listener is registered against the host activity and calls
        // updateMobileButtonVisibility on every keyboard open or close.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(mActivity,
                new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean open) {
                updateMobileButtonVisibility(open);
            }
        });
    }

    /**
     * Hides the button as soon as the keyboard opens; when it closes, the show is posted to run 50
     * ms later instead of immediately.
     */
    private void updateMobileButtonVisibility(boolean open) {
        if (open) {
            mobileButton.setVisibility(View.GONE);
        } else {
            //延迟50ms显示
            mobileButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mobileButton.setVisibility(View.VISIBLE);
                }
            }, 50);
        }
    }

    /*立即注册*/
    @AfterPermissionGranted(123)
    public void registerNowTask() {
        // Both storage permissions must be held; if not, EasyPermissions asks under code 123 and,
        // once granted, calls this annotated method again, so the registration goes on without a
        // second tap.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            validateAndRegister();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.evrelio_permission_read_write_external_storge),
                    123, perms);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: empty account,
     * empty password, account length, account format, both password lengths, password format, then
     * match. For example, account "abc12" (5 characters) fails the 6–20 length test before its
     * format is looked at.
     */
    @AfterPermissionGranted(121)
    private void validateAndRegister() {
        String account = accountEdit.getText().toString();
        String passwd = passwdEdit.getText().toString();
        String passwdAgain = passwdAgainEdit.getText().toString();

        /*账号是否为空*/
        if (CommonUtils.isEmpty(account)) {
            showShortToast(getString(R.string.evrelio_toast_account_cannot_empty));
            return;
        }
        /*密码是否为空*/
        if (CommonUtils.isEmpty(passwd)) {
            showShortToast(getString(R.string.evrelio_toast_passwd_cannot_empty));
            return;
        }
        /*账号长度*/
        if (account.length() < 6 || account.length() > 20) { //验证账号长度
            showShortToast(getString(R.string.evrelio_toast_account_length_error));
            return;
        }
        /*账号是否合乎格式*/
        if (!EvrelioHelper.isLegalAccount(account)) { //验证账号是否合规
            showShortToast(getString(R.string.evrelio_toast_account_not_legal));
            return;
        }
        /*密码长度*/
        if (passwd.length() < 6 || passwd.length() > 20) { //验证密码长度
            showShortToast(getString(R.string.evrelio_toast_passwd_length_error));
            return;
        }
        // The repeat field gets its own length check before the match test, so a short repeat
        // shows the length toast rather than the mismatch one.
        if (passwdAgain.length() < 6 || passwdAgain.length() > 20) { //验证密码长度
            showShortToast(getString(R.string.evrelio_toast_passwd_length_error));
            return;
        }
        /*密码是否合乎格式*/
        if (!EvrelioHelper.isLegalPasswd(passwd)) { //验证密码合规性
            showShortToast(getString(R.string.evrelio_toast_passwd_not_legal));
            return;
        }
        /*两次密码是否相同*/
        if (!passwd.equals(passwdAgain)) { //判断两次输入的新密码是否一致
            showShortToast(getString(R.string.evrelio_toast_new_passwd_cannot_match));
            return;
        }
        // Only the hashed password is passed on from here; the plain text stays in the edit
        // fields.
        requestEvrelioRegisterTask(account, HashUtils.hash(passwd));
    }

    /**
     * Parses the reply as a BaseEntity of UserRegisterEntity; result code "0" means success, and
     * comparing with the literal first makes a missing code count as failure without an exception.
     */
    private void handleRegisterResponse(String response) {
        dismissProgressDialog();
        BaseEntity<UserRegisterEntity> entity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<UserRegisterEntity>>() {
        }.getType());
        String code = entity.getResultCode();
        String msg = entity.getResultMessage();
        if ("0".equals(code)) {
            UserRegisterEntity data = entity.getData();
            showShortToast(msg, code);
            // On success the server message is shown and the stack is popped back down to
            // LoginFragment.
            popTo(LoginFragment.class, false);
        } else {
            // On any other code the fields are left as typed, so the user can correct them and
            // retry.
            showShortToast(msg, code);
        }
    }

    /**
     * Parses the allocation reply; its data is an untyped Map from which only the "Account" key is
     * used.
     */
    private void handleAutoAccountResponse(String response) {
        dismissProgressDialog();
        AutoAccountEntity entity = JsonUtils.fromJson(response, new TypeToken<AutoAccountEntity>() {
        }.getType());
        String code = entity.getResultCode();
        String msg = entity.getResultMessage();
        if ("0".equals(code)) {
            Map data = entity.getData();
            // When the data map is empty the account field is left as it is.
            if (CommonUtils.isNotEmpty(data)) {
                String account = (String) data.get("Account");
                // A null "Account" value is written as an empty string.
                accountEdit.setText(account == null ? "" : account);
            }
        } else {
            showShortToast(msg, code);
        }
    }

    /*************/
    /*Application*/
    /*************/
    @AfterPermissionGranted(120)
    private void requestEvrelioAccountTask() {
        // Allocation needs READ_PHONE_STATE; without it EasyPermissions asks under code 120 and
        // reruns this annotated method after the grant, which then starts the request.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            requestAutoAccount();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.evrelio_permission_read_phone_state),
                    120, perms);
        }
    }

    /**
     * Once code 121 is granted, EasyPermissions runs validateAndRegister again, which reads the
     * fields and comes back here with the account and password.
     */
    private void requestEvrelioRegisterTask(String account, String passwd) {
        // This second gate runs after validation and already receives the hashed password; it asks
        // under code 121 when the permission is missing.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            sendRegisterRequest(account, passwd);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.evrelio_permission_read_phone_state),
                    121, perms);
        }
    }

    /*请求分配账号*/
    private void requestAutoAccount() {
        // The progress dialog opened here is closed by handleAutoAccountResponse or by the request
        // 1 error branch.
        showProgressDialog();
        new DataRequestCreator()
                .setRequest(new EvrelioAutoAccount())
                .setResponseListener(this)
                .commit();
    }

    /*请求注册*/
    private void sendRegisterRequest(String account, String passwd) {
        // The progress dialog opened here is closed by handleRegisterResponse or by the request 2
        // error branch.
        showProgressDialog();
        new DataRequestCreator()
                .setRequest(new EvrelioRegisterAccount(account, passwd))
                .setResponseListener(this)
                .commit();
    }

    /**
     * 基类Fragment有设置没有设置标题返回按钮的方法，如果子类有特殊需求可以具体设置
     */
    @Override
    public void setPagerBack() {
        // The click is wired only when the layout actually contains a back button.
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
        // With no earlier fragment on the stack there is nothing to pop, so finish is used
        // instead.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
