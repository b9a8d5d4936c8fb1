/*
 * Lets the user edit the nickname. The current nickname arrives as an argument and is shown as the
 * field's hint. The top-bar save button validates the text and sends a ChangeNickName request once
 * READ_PHONE_STATE is held. On a "0" reply, the nickname returned by the server is written to the
 * UserInfoHelper cache, RESULT_OK is set and the fragment pops, so the caller can reread the
 * cache. Any other reply, or a network error, only shows a toast and keeps the screen open.
 */
package com.evrelio.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.ChangeNickName;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * <p>修改昵称</p>
 */

public class NicknameFragment extends BaseFragment{
    private final static String KEY_NICKNAME = "KEY_NICKNAME";

    private EditText nicknameEdit;
    private TextView titleView;

    /**
     * Set from the arguments in onCreate and used only as the field's hint, so the field itself
     * starts empty.
     */
    private String initialNickname;

    /**
     * @param nickname 昵称
     * @return 实例化的所需页面
     */
    public static NicknameFragment newInstance(String nickname) {
        final Bundle args = new Bundle();
        args.putString(KEY_NICKNAME, nickname);
        final NicknameFragment fragment = new NicknameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so initialNickname is ready when initViews sets the hint.
        // Without a bundle it stays null and no hint is shown.
        readArguments();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nickname, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String responseString, Object... args) {
        Log.i(TAG, "onResponseSuccess: " + responseString);
        // Every successful reply is treated as the nickname reply, whatever its request code;
        // ChangeNickName is the only request this fragment sends.
        handleNicknameResult(responseString);
        return super.onResponseSuccess(requestCode, responseString, args);
    }

    @Override
    public boolean onResponseError(int requestCode, String response, VolleyError error, Object... args) {
        // A network failure shows a fixed "change nickname failed" toast and leaves the screen
        // open for another try.
        showShortToast("修改昵称失败");
        return super.onResponseError(requestCode, response, error, args);
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.title_user_edit);
    }



    private void setupSaveButton() {
        // Reuses the top bar's right-hand button: it is made visible, labelled 完成, and wired to
        // saveNickname.
        TextView btnSave = findView(R.id.btn_top_right);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("完成");
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });
    }

    /**
     * Checks run in order: empty, then the EvrelioHelper.isNickname format check, then a 14
     * character limit; the first failure shows its toast and nothing is sent.
     */
    @AfterPermissionGranted(120)
    private void saveNickname() {
        final String nickname = nicknameEdit.getText().toString();
        if (CommonUtils.isEmpty(nickname)) {
            showShortToast(getString(R.string.toast_nickname_cannot_empty));
            return;
        } else {
            if (!EvrelioHelper.isNickname(nickname)) {
                showShortToast(getString(R.string.toast_nickname_not_legal));
                return;
            }else if (nickname.length() > 14) {
                showShortToast("不能超过14个字符");
                return;
            }
        }
        // The progress dialog is shown before the permission check; handleNicknameResult closes
        // it, or BaseFragment.onPermissionsDenied when the permission is denied.
        showProgressDialog();
        requestChangeNicknameTask(nickname);
    }

    private void initViews() {
        nicknameEdit = findView(R.id.edt_user_nickname);
        // The old nickname is only a hint, not the text, so a field left untouched reads as empty
        // and saveNickname refuses it.
        nicknameEdit.setHint(initialNickname);
        titleView = findView(R.id.title_tex);
        titleView.setText(getActivity().getResources().getString(R.string.title_game_modify_nickname));
        setupSaveButton();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (CommonUtils.isNotNull(bundle)) {
            initialNickname = bundle.getString(KEY_NICKNAME);
        }
    }



    private void handleNicknameResult(String response) {
        dismissProgressDialog();
        BaseEntity baseEntity = JsonUtils.fromJson(response,
                new TypeToken<BaseEntity<Map>>() {
                }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMsg = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            Map<String, Object> map = (Map<String, Object>) baseEntity.getData();
            // The cache gets the NickName value from the server's reply, not the typed text.
            // AccountSecurityFragment reads it back when request code 10 returns.
            String nickName = (String) map.get("NickName");
            // 修改用户昵称
            UserInfoHelper.getInstance().updateNickname(nickName);

            showShortToast(resultMsg, resultCode);
            // RESULT_OK is -1. The caller's handler for code 10 ignores the result code and
            // rereads the cache anyway.
            setFragmentResult(Activity.RESULT_OK, null);
            pop();
        } else {
            showShortToast(resultMsg, resultCode);
        }
    }

    private void requestChangeNickname(String nickname) {
        new DataRequestCreator()
                .setRequest(new ChangeNickName(nickname))
                .setResponseListener(this)
                .commit();
    }

    /**
     * Once code 120 is granted, EasyPermissions runs saveNickname again, which reads the field and
     * comes back here.
     */
    private void requestChangeNicknameTask(String nickname) {
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), "android.permission.READ_PHONE_STATE")) {
            requestChangeNickname(nickname);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), 120, "android.permission.READ_PHONE_STATE");
        }
    }


    @Override
    public void setPagerBack() {
        final RelativeLayout backButton = findView(R.id.back_btn);

        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        // Finishes the activity when no fragment lies below this one, otherwise pops back to it.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
