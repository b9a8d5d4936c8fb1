/*
 * Screen that binds a mobile number to the account with an SMS code. onClick validates the number
 * for both buttons, then either requests a code or, when a code is typed, sends the bind request.
 * Both paths show a progress dialog that the response callbacks dismiss. onResponseSuccess parses
 * the shared response envelope and sends the user to login on "ReLogin". On a successful bind it
 * stores the number, broadcasts the change and leaves the page in the way the type argument
 * selects.
 */
package com.evrelio.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioBindMobile;
import com.evrelio.android.app.data.EvrelioPhoneShort;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;

import java.util.Map;

/**
 * 绑定手机页面：type 0 首次绑定（账号安全页），type 1 验证旧号码后绑定新号码（更换绑定手机页）
 */
public class BindMobileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once from the KEY_BIND_TYPE argument. A value of 0 returns a result and pops; any other
     * value pops back to AccountSecurityFragment.
     */
    private int type;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    /**
     * Holds the number read from the field on the last click. The success branch saves this value,
     * so it is the number that was sent with the bind request.
     */
    private String mobile;

    public static BindMobileFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("KEY_BIND_TYPE", type);
        BindMobileFragment fragment = new BindMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("KEY_BIND_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_frag_bind_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileEdit = findView(R.id.evrelio_edt_bind_mobile);
        smsCodeEdit = findView(R.id.evrelio_edt_bind_smscode);
        findView(R.id.evrelio_txv_bind_send_smscode).setOnClickListener(this);
        findView(R.id.evrelio_txv_go_bind).setOnClickListener(this);
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.event_parameter_event_bind_mobile);
    }

    @Override
    public void onClick(View v) {
        mobile = mobileEdit.getText().toString();
        // Checked before looking at which button was clicked, so a bad number blocks both sending
        // the code and binding.
        if (CommonUtils.isEmpty(mobile) || !EvrelioHelper.isMobileNO(mobile)) {
            showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
        } else if (v.getId() == R.id.evrelio_txv_bind_send_smscode) {
            showProgressDialog();
            new DataRequestCreator().setRequest(new EvrelioPhoneShort(mobile)).setResponseListener(this).commit();
        } else if (CommonUtils.isEmpty(smsCodeEdit.getText().toString())) {
            showShortToast(getString(R.string.evrelio_toast_smscode_cannot_empty));
        } else {
            // Reaching here means the bind button was clicked with a code typed, since
            // onViewCreated attaches only the two buttons.
            showProgressDialog();
            new DataRequestCreator().setRequest(new EvrelioBindMobile(mobile, smsCodeEdit.getText().toString()))
                    .setResponseListener(this).commit();
        }
    }

    @Override
    public boolean onResponseSuccess(int requestType, String content, Object... objects) {
        dismissProgressDialog();
        // The data part is parsed as an untyped Map because only the result code and message are
        // used.
        BaseEntity<Map> baseEntity = JsonUtils.fromJson(content,
                new TypeToken<BaseEntity<Map>>() {
                }.getType());
        String resultCode = baseEntity.getResultCode();
        showShortToast(baseEntity.getResultMessage(), resultCode);
        // After the ReLogin check, only request type 6 with result code "0" runs the success
        // steps; any other response only shows its message.
        if ("ReLogin".equals(resultCode)) {
            goLogin();
        } else if (requestType == 6 && "0".equals(resultCode)) {
            // 绑定成功：保存号码，通知账号安全页，返回
            UserInfoHelper.getInstance().updateMobile(mobile);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(AccountSecurityFragment.ACTION_BIND_CHANGE));
            if (type == 0) {
                setFragmentResult(1, null);
                pop();
            } else {
                popTo(AccountSecurityFragment.class, false);
            }
        }
        return super.onResponseSuccess(requestType, content, objects);
    }

    @Override
    public boolean onResponseError(int requestType, String message, VolleyError error, Object... objects) {
        // Every request started in onClick showed a progress dialog, so it is closed whatever the
        // request was.
        dismissProgressDialog();
        showShortToast(getString(R.string.evrelio_toast_get_smscode_fail));
        return super.onResponseError(requestType, message, error, objects);
    }
}
