/*
 * Shows the signed-in user's account screen: avatar, nickname, account name and a masked bound
 * phone number. All of these are read first from the UserInfoHelper cache, and a user-info request
 * then refreshes that cache. Tapping a row opens a sub-screen or starts an action. Nickname and
 * phone changes come back through onFragmentResult or the local ACTION_BIND_CHANGE broadcast and
 * are redrawn from the cache. Every network reply arrives in onResponseSuccess or onResponseError,
 * and its request code picks the avatar, user-info or logout handler. Avatar changes go through
 * TakePhoto (pick or capture, compress, crop), then an upload whose reply updates the cache and
 * notifies other screens.
 */
package com.evrelio.android.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioLogout;
import com.evrelio.android.app.data.EvrelioUserInfo;
import com.evrelio.android.app.dialog.BottomMenuDialog;
import com.evrelio.android.app.entity.UserInfoDataEntity;
import com.evrelio.android.app.entity.UserInfoEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.io.File;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AccountSecurityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built from the application's package name when the class is first loaded, so the application
     * instance must already exist by then. Senders must use this exact string, or the receiver
     * below never matches.
     */
    public static final String ACTION_BIND_CHANGE = EvrelioApplication.getInstance()
            .getPackageName() + ".ACTION_BIND_CHANGE";

    private final int photoRequestCode = 1001;
    private final int galleryRequestCode = 1000;

    private SimpleDraweeView headerImage;
    private TextView nicknameView;
    private TextView accountView;
    private TextView mobileView;
    private TextView bindHintView;
    private TextView titleView;
    private BottomMenuDialog menuDialog;
    private BaseEmptyView emptyView;
    private View noNetLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * life, not just while its view exists. It rereads the phone from the cache rather than from
     * the intent.
     */
    BroadcastReceiver bindChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.isNotNull(intent)) {
                final String action = intent.getAction();
                if (ACTION_BIND_CHANGE.equals(action)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Masks indexes 3 through 6 of the cached phone: 13800001111 becomes
                    // 138****1111. A phone shorter than 4 characters gets no stars, and one of 5
                    // characters, such as 12345, becomes 123**.
                    for (int i = 0; i < UserInfoHelper.getInstance().getUserInfo().getPhone().length(); i++) {
                        char digit = UserInfoHelper.getInstance().getUserInfo().getPhone().charAt(i);
                        if (i >= 3 && i <= 6) {
                            stringBuilder.append('*');
                        } else {
                            stringBuilder.append(digit);
                        }
                    }

                    mobileView.setText(stringBuilder.toString());
                }
            }
        }
    };

    /**
     * @return 实例化的所需页面
     */
    public static AccountSecurityFragment newInstance() {
        // Takes no arguments; the empty bundle only gives the fragment a non-null argument set.
        final Bundle args = new Bundle();
        final AccountSecurityFragment fragment = new AccountSecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(ACTION_BIND_CHANGE);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(bindChangeReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first. It binds the views that loadUserInfo and every later handler
        // use, and it fills them from the cached user info before any network reply arrives.
        initViews();
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CommonUtils.isNotNull(bindChangeReceiver)) {

            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).unregisterReceiver(bindChangeReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_user_header:
                UMengHelper.umengEvent(R.string.event_type_account_security, R.string.event_name_account_security, R.string.event_parameter_event_modify_avatar);
                showAvatarMenu();
                break;
            case R.id.rel_user_nickname:
                UMengHelper.umengEvent(R.string.event_type_account_security, R.string.event_name_account_security, R.string.event_parameter_event_modify_nickname);
                // Request code 10 is the one onFragmentResult checks to reread the nickname. The
                // current text is passed along and becomes the editor's hint.
                startForResult(NicknameFragment.newInstance(nicknameView.getText().toString()), 10);
                break;
            case R.id.rel_user_mobile:
                UMengHelper.umengEvent(R.string.event_type_account_security, R.string.event_name_account_security, R.string.event_parameter_event_bind_mobile);
                // The shown text is the masked phone, so empty text means no phone is bound.
                // Binding uses request code 0, whose result onFragmentResult handles. Changing an
                // existing phone starts without a result, so onFragmentResult never redraws for
                // it.
                if (CommonUtils.isEmpty(mobileView.getText().toString())) {
                    startForResult(BindMobileFragment.newInstance(0), 0);
                } else {
                    start(ChangePhoneFragment.newInstance());
                }
                break;
            case R.id.rel_user_change_passwd:
                UMengHelper.umengEvent(R.string.event_type_account_security, R.string.event_name_account_security, R.string.event_parameter_event_modify_password);
                start(ChangePasswdFragment.newInstance());
                break;
            case R.id.txv_go_logout:
                UMengHelper.umengEvent(R.string.event_type_account_security, R.string.event_name_account_security, R.string.event_parameter_event_sign_out);
                // Logout first passes the permission check; the request is sent only once
                // READ_PHONE_STATE is held.
                requestLogoutTask();
                break;
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Runs for any result code, including a plain back press. It only rereads the cached
            // nickname, which NicknameFragment updates before it pops.
            case 10:
                nicknameView.setText(UserInfoHelper.getInstance().getUserInfo().getNickName());
                break;
        }
        // Only result code 1 from the bind screen started with request code 0 triggers a redraw.
        // It uses the same masking as the receiver.
        if (requestCode == 0 && resultCode == 1) {
            // 修改绑定手机号成功
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < UserInfoHelper.getInstance().getUserInfo().getPhone().length(); i++) {
                char digit = UserInfoHelper.getInstance().getUserInfo().getPhone().charAt(i);
                if (i >= 3 && i <= 6) {
                    stringBuilder.append('*');
                } else {
                    stringBuilder.append(digit);
                }
            }

            mobileView.setText(stringBuilder.toString());
        }
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String responseString, Object... args) {
        Log.i(TAG, "onResponseSuccess: " + responseString);
        // The request code picks the handler: 7 is treated as the avatar upload reply, 15 as the
        // logout reply and 14 as the user-info reply. Any other code reaches only the base class.
        if (requestCode == 7) {
            handleFaceUrlResult(responseString);
        } else if (requestCode == 15) {
            logoutLocally();
        } else if (requestCode == 14) {

            handleUserInfoResult(responseString);
        }
        return super.onResponseSuccess(requestCode, responseString, args);
    }

    @Override
    public boolean onResponseError(int requestCode, String result, VolleyError error, Object... args) {
        // Closes the dialog opened in takeSuccess and reports that the avatar change failed.
        if (requestCode == 7) {
            dismissProgressDialog();
            showShortToast(getString(R.string.evrelio_toast_change_face_url));
        } else if (requestCode == 15) {
            logoutLocally();
        }
        return super.onResponseError(requestCode, result, error, args);
    }

    private void handleUserInfoResult(String responseString) {
        // Hides the loading state shown by loadUserInfo before parsing, so content appears
        // whatever the result code.
        emptyView.showContent();

        BaseEntity baseEntity = JsonUtils.fromJson(responseString, new TypeToken<BaseEntity<UserInfoDataEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMsg = baseEntity.getResultMessage();
        // Result code "0" replaces the cached user info only when both the data and its nested
        // user-info object are non-null.
        if ("0".equals(resultCode)) {
            UserInfoDataEntity userInfoDataEntity = (UserInfoDataEntity) baseEntity.getData();
            if (!CommonUtils.isNull(userInfoDataEntity)) {
                UserInfoEntity userInfoEntity = userInfoDataEntity.getUserInfo();
                if (CommonUtils.isNotNull(userInfoEntity)) {
                    UserInfoHelper.getInstance().setUserInfo(userInfoEntity);
                }
            }
        } else if ("ReLogin".equals(resultCode)) {
            // A ReLogin code signs the user out locally. It clears both cached stores, broadcasts
            // ACTION_GO_LOGIN and pops this screen.
            showShortToast(resultMsg, resultCode);
            // 清空登录信息
            UserInfoHelper.getInstance().clearLoginInfo();
            // 清空用户信息
            UserInfoHelper.getInstance().clearUserInfo();
            String action = EvrelioApplication.getInstance().getPackageName() + ".ACTION_GO_LOGIN";
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
            pop();
        } else {
            // Any other code only shows the server's message.
            showShortToast(resultMsg, resultCode);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_content_recharge);
        headerImage = findView(R.id.imv_user_header);
        noNetLayout = findView(R.id.no_net_lay);
        nicknameView = findView(R.id.txv_user_nickname);
        accountView = findView(R.id.txv_user_accout);
        mobileView = findView(R.id.txv_user_bind_mobile);
        bindHintView = findView(R.id.tex_user_mobile);
        titleView = findView(R.id.title_tex);
        titleView.setText(getActivity().getResources().getString(R.string.title_game_security));

        findView(R.id.rel_user_header).setOnClickListener(this);
        findView(R.id.rel_user_nickname).setOnClickListener(this);
        findView(R.id.rel_user_mobile).setOnClickListener(this);
        findView(R.id.rel_user_change_passwd).setOnClickListener(this);
        findView(R.id.txv_go_logout).setOnClickListener(this);

        UserInfoHelper userHelper = UserInfoHelper.getInstance();
        UserInfoEntity userInfoEntity = userHelper.getUserInfo();
        // Every initial value comes from the UserInfoHelper cache. An empty face URL leaves the
        // image view untouched.
        String faceUrl = userInfoEntity.getFaceUrl();
        if (CommonUtils.isNotEmpty(faceUrl)) {
            headerImage.setImageURI(faceUrl);
        }
        nicknameView.setText(userInfoEntity.getNickName());
        accountView.setText(userInfoEntity.getAccount());
        // 绑定手机号
        if (!CommonUtils.isEmpty(userInfoEntity.getPhone())) {
            // A non-empty phone is masked the same way as in the receiver. Otherwise the raw empty
            // or null value is set, and either way the text is empty.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < userInfoEntity.getPhone().length(); i++) {
                char digit = userInfoEntity.getPhone().charAt(i);
                if (i >= 3 && i <= 6) {
                    stringBuilder.append('*');
                } else {
                    stringBuilder.append(digit);
                }
            }

            mobileView.setText(stringBuilder.toString());
        } else {
            mobileView.setText(userInfoEntity.getPhone());
        }
        // The hint on the phone row follows the text just set: empty text shows the bind label,
        // anything else the change-binding label.
        if (CommonUtils.isEmpty(mobileView.getText().toString())) {
            bindHintView.setText("绑定手机号");
        } else {
            bindHintView.setText("修改绑定");
        }
    }

    private void handleFaceUrlResult(String response) {
        // Closes the dialog from takeSuccess before parsing, so it closes on every successful
        // reply, whatever the result code.
        dismissProgressDialog();
        BaseEntity baseEntity = JsonUtils.fromJson(response,
                new TypeToken<BaseEntity<Map>>() {
                }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMsg = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            // On "0" the data is read as a map. Its HeaderUrl entry is cached, shown, and
            // announced to local listeners with ACTION_CHANGE_FACE_URL.
            Map<String, Object> map = (Map<String, Object>) baseEntity.getData();
            String headerUrl = (String) map.get("HeaderUrl");
            // 缓存以获取的头像地址
            UserInfoHelper.getInstance().updateFaceUrl(headerUrl);
            headerImage.setImageURI(headerUrl);
            String action = EvrelioApplication.getInstance().getPackageName() + ".ACTION_CHANGE_FACE_URL";
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
            showShortToast(resultMsg, resultCode);
        } else {
            showShortToast(resultMsg, resultCode);
        }
    }

    /**
     * EasyPermissions calls this method again once request code 120 is granted, and that call then
     * sends the logout. NicknameFragment uses the same code 120 for its own save.
     */
    @AfterPermissionGranted(120)
    private void requestLogoutTask() {
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), "android.permission.READ_PHONE_STATE")) {
            requestLogout();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), 120, "android.permission.READ_PHONE_STATE");
        }
    }

    private void loadUserInfo() {
        // With no network, no request is sent and the no-network layout is raised above the
        // content. With a network, the loading view stays up until handleUserInfoResult shows the
        // content.
        if (isNetworkAvailable(getActivity())) {
            emptyView.showLoading();
            new DataRequestCreator()
                    .setRequest(new EvrelioUserInfo())
                    .setResponseListener(this)
                    .commit();

            noNetLayout.setVisibility(View.GONE);

        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }

    }

    private void requestLogout() {
        // Both the success path and the error path for code 15 end in logoutLocally.
        new DataRequestCreator()
                .setRequest(new EvrelioLogout())
                .setResponseListener(this)
                .commit();
    }

    private void logoutLocally() {
        // 清空登录信息
        UserInfoHelper.getInstance().clearLoginInfo();
        // 清空用户信息
        UserInfoHelper.getInstance().clearUserInfo();
        // Clears both cached stores before broadcasting ACTION_LOGOUT, so listeners see the
        // signed-out state, then closes this screen.
        String action = EvrelioApplication.getInstance().getPackageName() + ".ACTION_LOGOUT";
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
        showShortToast(getString(R.string.toast_logout_success));
        pop();
    }

    private void showAvatarMenu() {
        // menuDialog is kept in a field so that each menu item's listener can dismiss it before
        // TakePhoto opens its picker or camera.
        menuDialog = new BottomMenuDialog.Builder(mActivity)
                .setTitle(getString(R.string.lable_change_header))
                .addMenu(getString(R.string.lable_select_header_from_photo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        selectPhoto(false, getTakePhoto());
                    }
                })
                .addMenu(getString(R.string.lable_select_header_from_camera), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        selectPhoto(true, getTakePhoto());
                    }
                }).create();
        menuDialog.show();
    }


    @Override
    public void setPagerBack() {
        // The back button may be absent from the layout; when it is, nothing is wired.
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
        // When no fragment lies below this one on the stack, the whole activity is finished
        // instead of popped.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }

    private void selectPhoto(boolean isCameraSelect, TakePhoto takePhoto) {
        // Each call names a fresh file after the current time in milliseconds, under temp on
        // external storage, and creates the folder if needed. Only the camera path uses this file,
        // as its capture target.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        //压缩设置
        CompressConfig config = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(800)
                .enableReserveRaw(true).create();
        // Compression is capped at 100 * 1024 = 102400 bytes and 800 pixels. enableReserveRaw
        // keeps the uncompressed original, and takeSuccess uploads the compressed copy.
        takePhoto.onEnableCompress(config, true);
        //设置自带相册
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Uses the library's own gallery screen rather than the system picker.
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());

        if (isCameraSelect) {
            takePhoto.onPickFromCaptureWithCrop(imageUri, buildCropOptions());
        } else {
            // Gallery picks are limited to one image, which takeSuccess reads as index 0.
            takePhoto.onPickMultipleWithCrop(1, buildCropOptions());

        }
    }

    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        int size = 800;
        // Equal aspect values of 800 give a 1:1 square crop, done by the library's own cropper.
        builder.setAspectX(size).setAspectY(size);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        showProgressDialog();
        // Uploads the compressed copy of the first image. The progress dialog shown above is
        // closed by the code-7 success handler or error handler.
        File file = new File(result.getImages().get(0).getCompressPath());
        EvrelioHelper.requestUploadFile(0, file, this);
    }
}
