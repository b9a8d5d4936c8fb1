/*
 * Base fragment that the app's screens extend; it ties the lifecycle, a photo-taking helper,
 * permissions, navigation and common UI helpers together. When the view is created it restores the
 * TakePhoto state, then wires the title bar and the retry controls of the empty-view placeholder,
 * which subclasses fill in through setPagerTitle and retryRequest. Navigation calls from a nested
 * fragment are passed up to its parent fragment, except in a class whose simple name is
 * MainFragment. Permission results go both to EasyPermissions and to the TakePhoto
 * PermissionManager, which reuses the InvokeParam saved by invoke. The toast and progress dialog
 * helpers run on the UI thread and need mActivity, which onAttach sets.
 */
package com.evrelio.android.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.PermissionManager.TPermissionType;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.renrelix.android.fw2.request.ResponseCallback;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.fragment.LoginFragment;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.UserInfoHelper;

import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseFragment extends SupportFragment implements TakePhoto.TakeResultListener, InvokeListener, ResponseCallback, EasyPermissions.PermissionCallbacks {

    public static final String TAG = BaseFragment.class.getSimpleName();

    public static BaseFragment newInstance(Map<String, String> args) {
        return null;
    }

    /**
     * Set in onAttach and used by the toast, dialog and keyboard helpers; calling those before
     * attach fails on a null activity.
     */
    public Activity mActivity;
    TextView mTxvRetry;
    private Dialog mProgressDialog;
    private Toast mToast;
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;        // 动态权限申请Param
    /**
     * Request codes that tell permission results apart; RC_SETTINGS_SCREEN is the one the settings
     * dialog returns with, which onActivityResult checks.
     */
    public static final int RC_READ_PHONE_STATE_0 = 120;
    public static final int RC_READ_PHONE_STATE_1 = 121;
    public static final int RC_READ_PHONE_STATE_2 = 122;
    public static final int RC_WR_EXTERNAL_STORAGE = 123;
    public static final int RC_SETTINGS_SCREEN = 125;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // TakePhoto restores its saved state before initBaseData runs, so it holds its state
        // before any subclass code in the later steps can use it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        initBaseData();
        initEmptyViewUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the TakePhoto state into the same bundle that onViewCreated later hands back to
        // it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengHelper.startFragmentAnalyze(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengHelper.stopFragmentAnalyze(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Created lazily on first use, so each lifecycle callback that calls this gets the same
     * instance; the instance is bound through TakePhotoInvocationHandler with this fragment as its
     * InvokeListener.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    public static boolean isApkDebugable(Context context) {
        try {
            // Any exception is treated as a release build.
            return ApplicationInfo.FLAG_DEBUGGABLE == (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The request that waited for the permission is not sent, so its progress dialog closes.
        dismissProgressDialog();
        // Only a permanent denial opens the settings prompt; a plain denial just closes the dialog
        // and leaves the request unsent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 弹窗提示转到应用设置
            new AppSettingsDialog.Builder(this, getString(R.string.evrelio_permisssion_msg_settings_dialog))
                    .setTitle(getString(R.string.evrelio_permisssion_title_settings_dialog))
                    .setPositiveButton(getString(R.string.evrelio_permission_button_setting))
                    .setNegativeButton(getString(R.string.evrelio_permission_button_cancle), null)
                    .setRequestCode(RC_SETTINGS_SCREEN)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every activity result first, so it can pick up the results of its own
        // camera or gallery requests.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SETTINGS_SCREEN) {
            // Do something after user returned from app settings screen, like showing a Toast.
            showShortToast(getString(R.string.evrelio_permission_retry));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        // The same result also feeds TakePhoto's permission flow; invokeParam is the one stored by
        // invoke when it returned WAIT, so the paused photo call can go on.
        TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public boolean onResponseSuccess(int requestID, String successInfo, Object... args) {
        return false;
    }

    @Override
    public boolean onResponseError(int requestID, String errorInfo, VolleyError error, Object... args) {
        return false;
    }

    /**
     * Runs once the view exists, since findView needs getView(); a title is set only when
     * setPagerTitle returns non-empty text and the layout has the title view.
     */
    private void initBaseData() {
        //初始化Pager标题
        if (CommonUtils.isNotEmpty(setPagerTitle())) {
            TextView pagerTitle = findView(R.id.evrelio_txv_pager_title);
            if (CommonUtils.isNotNull(pagerTitle)) {
                pagerTitle.setText(setPagerTitle());
            }
        }
        //初始化标题栏返回按钮
        setPagerBack();
    }

    /**
     * 初始化空白占位页面控件
     */
    public void initEmptyViewUI() {
        //空白占位页面加载失败后，点击重新请求网络
        mTxvRetry = findView(R.id.emptyView_errorText);
        TextView noNetworkRetryText = findView(R.id.emptyView_nonetwork_error);
        if (CommonUtils.isNotNull(mTxvRetry)) {
            mTxvRetry.setOnClickListener(mEmptyListener);
        }
        if (CommonUtils.isNotNull(noNetworkRetryText)) {
            noNetworkRetryText.setOnClickListener(mEmptyListener);
        }
    }

    /**
     * 空白占位页面加载失败后，点击重新请求网络
     */
    private View.OnClickListener mEmptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the load-error text and the no-network text lead to the same retryRequest hook.
            switch (v.getId()) {
                case R.id.emptyView_errorText:
                case R.id.emptyView_nonetwork_error:
                    retryRequest();
                    break;

            }
        }
    };

    /**
     * 标题栏页面标题
     */
    public String setPagerTitle() {
        return "";
    }

    /**
     * 标题栏页面返回
     */
    public void setPagerBack() {
        ImageView backImage = findView(R.id.evrelio_imv_pager_back);
        if (CommonUtils.isNotNull(backImage)) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // With no previous fragment there is nothing inside this stack to return to,
                    // so finish() is used; otherwise this fragment is popped.
                    if (CommonUtils.isNull(getPreFragment())) {
                        finish();
                    } else {
                        pop();
                    }
                }
            });
        }
    }

    /**
     * 手动隐藏键盘
     */
    public void hideKeyboard() {
        if (CommonUtils.isNotNull(mActivity)) {
            View currentView = mActivity.getCurrentFocus();
            if (CommonUtils.isNotNull(currentView) && CommonUtils.isNotNull(currentView.getWindowToken())) {
                // The keyboard is hidden only when a focused view with a window token exists;
                // otherwise nothing happens.
                InputMethodManager imm = (InputMethodManager) EvrelioApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void start(SupportFragment toFragment) {
        // A nested fragment passes the start to its parent, so the new fragment is started from
        // the enclosing fragment; a top-level fragment, or the MainFragment class, starts it
        // itself.
        SupportFragment fragment = (SupportFragment) getParentFragment();

        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.start(toFragment);
        } else {
            super.start(toFragment);
        }
    }

    @Override
    public void startForResult(SupportFragment toFragment, int requestCode) {
        SupportFragment fragment = (SupportFragment) getParentFragment();

        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.startForResult(toFragment, requestCode);
        } else {
            super.startForResult(toFragment, requestCode);
        }
    }

    @Override
    public void start(SupportFragment toFragment, int launchMode) {
        SupportFragment fragment = (SupportFragment) getParentFragment();

        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.start(toFragment, launchMode);
        } else {
            super.start(toFragment, launchMode);
        }
    }

    @Override
    public void startWithPop(SupportFragment toFragment) {
        SupportFragment fragment = (SupportFragment) getParentFragment();
        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.startWithPop(toFragment);
        } else {
            super.startWithPop(toFragment);
        }
    }

    @Override
    public void replaceFragment(SupportFragment toFragment, boolean addToBack) {
        SupportFragment fragment = (SupportFragment) getParentFragment();
        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.replaceFragment(toFragment, addToBack);
        } else {
            super.replaceFragment(toFragment, addToBack);
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        SupportFragment fragment = (SupportFragment) getParentFragment();

        // The parent is cast to BaseFragment, so a nested fragment whose parent is not a
        // BaseFragment fails here with ClassCastException.
        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            ((BaseFragment) fragment).onFragmentResult(requestCode, resultCode, data);
        } else {
            super.onFragmentResult(requestCode, resultCode, data);
        }
    }

    /**
     * 返回前一个Fragment
     */
    public void finish() {
        // Does nothing before onAttach has set the activity.
        if (CommonUtils.isNull(mActivity)) {
            return;
        }

        SupportFragment fragment = (SupportFragment) getParentFragment();

        // A nested fragment pops its parent, which closes the enclosing screen as well, not just
        // this fragment.
        if (fragment != null && !(getClass().getSimpleName().equals("MainFragment"))) {
            fragment.pop();
        } else {
            pop();
        }

    }

    public void showLongToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showShortToast(String msg, String... type) {

        // With no type values, or an empty array, this is a plain short toast.
        if (CommonUtils.isEmpty(type) || type.length == 0) {
            showToast(msg, Toast.LENGTH_SHORT);
            return;
        }

        // Each value is handled in turn: two non-ReLogin values show the same toast twice, and a
        // ReLogin value shows the fixed message instead of msg.
        for (String value : type) {
            if ("ReLogin".equals(value)) {
                showToast("\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002", Toast.LENGTH_SHORT);
                // Login and user info are cleared, then a local broadcast goes out with the
                // package name plus ".ACTION_LOGOUT" as its action, and this fragment is popped.
                UserInfoHelper.getInstance().clearLoginInfo();
                UserInfoHelper.getInstance().clearUserInfo();

                String action = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_LOGOUT");
                Intent intent = new Intent(action);
                LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
                pop();
            } else {
                showToast(msg, Toast.LENGTH_SHORT);
            }
        }
    }

    public void showToast(final String message, final int duration) {
        // Posted to the UI thread so it may be called from network callbacks; each call builds a
        // new centered toast from the custom layout and keeps it in mToast.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mToast = new Toast(mActivity);
                View toastView = LayoutInflater.from(mActivity).inflate(R.layout.evrelio_view_toast, null);
                TextView tv = (TextView) toastView.findViewById(R.id.evrelio_txv_toast_message);
                tv.setText(message);
                mToast.setView(toastView);
                mToast.setDuration(duration);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
        });
    }

    public void showProgressDialog() {
        // Dismissing first means repeated calls leave one dialog; runOnUiThread runs the two tasks
        // in this order, so the old dialog goes before the new one is made.
        dismissProgressDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped when the activity is already finishing, as showing it then
                // would attach it to a window that is going away.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mProgressDialog = new Dialog(mActivity, R.style.evrelio_progress_dialog);
                    mProgressDialog.setContentView(R.layout.evrelio_progress_dialog);
                    mProgressDialog.setCancelable(false);
                    Window dialogWindow = mProgressDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);
                    dialogWindow.setAttributes(lp);
                    //设置背景透明
                    mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mProgressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is cleared only once it has been dismissed; if it is not showing, or
                // the activity is finishing, the field keeps its old value.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    public <T extends View> T findView(int resId) {
        // Needs the view to exist (after onCreateView); returns null when the id is not in this
        // layout, and the unchecked cast gives whatever type the caller asks for.
        return (T) getView().findViewById(resId);
    }

    /**
     * 可以重新请求网络
     */
    public void retryRequest() {
    }

    /**
     * 去登录
     */
    public void goLogin() {
        start(LoginFragment.newInstance());
    }

    /**
     * Description:检查网络是否可用
     */
    public boolean isNetworkAvailable(Activity activity) {

        // Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
        // an empty list gives false.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }


    @Override
    public TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a permission request has been raised, so the parameters are kept until
        // onRequestPermissionsResult hands them back to PermissionManager.
        TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

}
