/*
 * Collects an account and password, sends a hashed login request once the phone-state permission
 * is held, and handles the server's answer. Clicks lead to login, password recovery or
 * registration. Answers come back through onResponseSuccess, which sends each one by action code
 * to the login or register handler. A successful login stores the user info, sends local login and
 * web-refresh broadcasts, and pops this fragment. A successful registration stores the id, code
 * and token and then asks for the user info.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.KeyboardPatch;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.crypto.HashUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioLoginAccount;
import com.evrelio.android.app.data.EvrelioUserInfo;
import com.evrelio.android.app.data.UserRegisterEntity;
import com.evrelio.android.app.entity.UserInfoDataEntity;
import com.evrelio.android.app.entity.UserInfoEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.widget.EditTextObserverLayout;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView titleView;
    private EditTextObserverLayout keyboardLayout;

    /**
     * The argument bundle is empty; it exists so the fragment can be recreated through the usual
     * arguments path.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengHelper.umengEvent(R.string.event_type_login, R.string.event_name_login, R.string.event_parameter_null);
    }

    @Override
    public boolean onResponseSuccess(int action, String content, Object... extra) {
        Log.i(TAG, "onResponseSuccess: " + action);
        // Action 13 goes to the register handler and 14 to the login handler. Any other action,
        // including the user-info request sent after registration, only reaches the base class.
        switch (action) {
            case 13:
                handleRegisterResponse(content);
                break;
            case 14:
                handleLoginResponse(content);
                break;

        }
        return super.onResponseSuccess(action, content, extra);
    }

    @Override
    public boolean onResponseError(int action, String msg, VolleyError error, Object... extra) {
        // Every failed request closes the progress dialog and shows the same no-network message,
        // whatever the error.
        dismissProgressDialog();
        showShortToast(getString(R.string.evrelio_lable_request_no_network));
        return super.onResponseError(action, msg, error, extra);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txv_go_login:
                doLogin();
                break;
            case R.id.txv_forgot_passwd:
                start(ForgetPasswordFragment.newInstance());
                break;
            case R.id.txv_register:
                start(RegisterMobileFragment.newInstance());
                break;
        }
    }

    private void initViews() {
        //绑定软键盘布局，并传入相应对象
        keyboardLayout = findView(R.id.lay_line);
        // Enables the keyboard patch on the layout holding the fields, so it can adjust while the
        // soft keyboard is open.
        KeyboardPatch.patch(getActivity(), keyboardLayout).enable();

        accountEdit = findView(R.id.edt_login_accout);
        passwordEdit = findView(R.id.edt_login_passwd);
        titleView = findView(R.id.title_tex);
        titleView.setText(getActivity().getResources().getString(R.string.lable_login));

        findView(R.id.txv_go_login).setOnClickListener(this);
        findView(R.id.txv_forgot_passwd).setOnClickListener(this);
        findView(R.id.txv_register).setOnClickListener(this);
    }

    /**
     * The annotation's code matches the one used in requestLoginTask, so granting the permission
     * runs this method again with the current field text.
     */
    @AfterPermissionGranted(120)
    private void doLogin() {
        String account = accountEdit.getText().toString();
        String passwd = passwordEdit.getText().toString();
        // The account is checked before the password, so when both are empty only the account
        // message shows. No dialog is opened and no request is sent until both are filled.
        if (CommonUtils.isEmpty(account)) {
            showShortToast(getString(R.string.evrelio_toast_account_cannot_empty));
        } else if (CommonUtils.isEmpty(passwd)) {
            showShortToast(getString(R.string.evrelio_toast_passwd_cannot_empty));
        } else {

            showProgressDialog();
            // Type "1" is sent when the account passes the mobile-number check, and "2" otherwise.
            // In both cases the password is hashed before it leaves the device.
            if (EvrelioHelper.isMobileNO(account)) {
                //手机号码登录方式
                requestLoginTask("1", account, HashUtils.hash(passwd));
            } else {
                //玩家账号登录方式
                requestLoginTask("2", account, HashUtils.hash(passwd));
            }
        }
    }

    private void handleLoginResponse(String content) {
        // The dialog is closed before parsing, so it is gone whatever the result code is.
        dismissProgressDialog();

        BaseEntity baseEntity = JsonUtils.fromJson(content, new TypeToken<BaseEntity<UserInfoDataEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            UserInfoDataEntity userInfoDataEntity = (UserInfoDataEntity) baseEntity.getData();
            // If the data or its user info is missing on a "0" result, nothing is stored, no
            // message is shown, and the fragment stays open.
            if (!CommonUtils.isNull(userInfoDataEntity)) {
                UserInfoEntity userInfo = userInfoDataEntity.getUserInfo();
                if (CommonUtils.isNotNull(userInfo)) {

                    UserInfoHelper.getInstance().setUserInfo(userInfo);
                    //发送登录广播
                    String action = EvrelioApplication.getInstance().getPackageName().concat(".LOGIN");
                    Intent intent = new Intent(action);
                    LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
                    //发送广播,广播通知刷新web页面
                    String webRefreshAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_WEB_REFRESH");
                    Intent refreshIntent = new Intent(webRefreshAction);
                    LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(refreshIntent);
                    pop();
                }
            }
        } else if ("ReLogin".equals(resultCode)) {
            // "ReLogin" and any other non-zero code show the server's message and code alike, and
            // the user stays on this screen.
            showShortToast(resultMessage, resultCode);

        } else {
            showShortToast(resultMessage, resultCode);
        }
    }

    private void handleRegisterResponse(String content) {

        BaseEntity baseEntity = JsonUtils.fromJson(content, new TypeToken<BaseEntity<UserRegisterEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        // On success the progress dialog stays open, because requestUserInfo follows. The dialog
        // is closed only on failure here or by onResponseError.
        if ("0".equals(resultCode)) {
            UserRegisterEntity userRegisterEntity = (UserRegisterEntity) baseEntity.getData();
            long userId = userRegisterEntity.getUserID();
            String autoCode = userRegisterEntity.getAutoCode();
            String token = userRegisterEntity.getUserToken();
            UserInfoHelper.getInstance().setUserId(userId);
            UserInfoHelper.getInstance().setAutoCode(autoCode);
            UserInfoHelper.getInstance().setUserToken(token);
            requestUserInfo();
        } else {
            dismissProgressDialog();
            showShortToast(resultMessage, resultCode);
        }
    }

    private void requestUserInfo() {
        new DataRequestCreator().setRequest(new EvrelioUserInfo()).setResponseListener(this).commit();
    }


    private void requestLogin(String type, String account, String password) {
        new DataRequestCreator().setRequest(new EvrelioLoginAccount(type, account, password)).setResponseListener(this).commit();
    }

    /**
     * Asks for READ_PHONE_STATE with request code 120; once granted, EasyPermissions runs doLogin
     * again, which reads the fields and comes back here.
     */
    private void requestLoginTask(String type, String account, String password) {
        // The request goes out at once if READ_PHONE_STATE is held. Otherwise the user is shown
        // the rationale string and asked, and nothing is sent until it is granted.
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
            requestLogin(type, account, password);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state),
                    120, Manifest.permission.READ_PHONE_STATE);

        }
    }


    @Override
    public void setPagerBack() {
        // Wires the back button only if the layout has one; otherwise the base behaviour is simply
        // replaced with nothing.
        RelativeLayout backBtn = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backBtn)) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        // Closes the host when this is the first fragment on the stack, and otherwise returns to
        // the previous one.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
