/*
 * Shows the account center: the avatar, nickname and gold balance when a user is logged in, or a
 * login prompt otherwise, plus entries that open other pages, most of them only after login. Login
 * state is read from UserInfoHelper on every refreshView call. That happens on view setup, on
 * resume, after a user-info reply, and on the local broadcasts registered in onCreate and
 * unregistered in onDestroy. Network replies are routed by tid: 14 refreshes the cached user info
 * and 16 drives the update check. The update dialogs report back through the
 * DialogFragmentListener methods using the flag they were built with. A checkbox stores the
 * wifi-only download preference.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioUserInfo;
import com.evrelio.android.app.data.Update;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.dialog.ShareDialogFragment;
import com.evrelio.android.app.entity.UpdateEntity;
import com.evrelio.android.app.entity.UserInfoDataEntity;
import com.evrelio.android.app.entity.UserInfoEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.widget.RoundButton;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人主页.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DialogFragmentListener {

	private SimpleDraweeView faceImage;
	private View logoutLayout;
	private View loginLayout;
	private TextView nicknameText;
	private TextView goldText;
	private CheckBox wifiCheckBox;
	/**
	 * Mirrors the fragment's visibility from onHiddenChanged. While it is false, onCheckedChanged
	 * stores the preference without asking, which covers the setChecked call made during
	 * initViews.
	 */
	private boolean isShown = false;
	/**
	 * Set by handleUpdateResponse for flags 1 and 2, and read later by the dialog callbacks when
	 * the user chooses to update.
	 */
	private String downloadUrl;
	private RoundButton loginButton;
	private View appConfigView;

	/**
	 * The receiver is registered here rather than with the view, so broadcasts are still received
	 * while the view is rebuilt, until onDestroy.
	 */
	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UMengHelper.umengEvent(R.string.event_type_account_center, R.string.event_name_account_center, R.string.event_parameter_null);

		// Action names are the package name plus a suffix. The receiver builds the same strings
		// again to compare them, so both places must keep the same suffixes.
		String goLoginAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_GO_LOGIN");
		String loginAction = EvrelioApplication.getInstance().getPackageName().concat(".LOGIN");
		String logoutAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_LOGOUT");
		String changeAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_CHANGE_FACE_URL");
		IntentFilter filter = new IntentFilter();
		filter.addAction(goLoginAction);
		filter.addAction(loginAction);
		filter.addAction(changeAction);
		filter.addAction(logoutAction);
		LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).registerReceiver(loginReceiver, filter);
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center, container, false);
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
		// The user-info request is sent only for a logged-in user. Its reply updates the cache and
		// redraws the page.
		if (UserInfoHelper.getInstance().isLogin()) {
			requestUserInfo();
		}
	}

	@Override public void onResume() {
		super.onResume();
		UMengHelper.umengEvent(R.string.event_type_home_user, R.string.event_name_home_user, R.string.event_parameter_null);
		// Refreshing on resume picks up login or profile changes made on other pages while this
		// one was paused.
		refreshView();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		if (CommonUtils.isNotNull(loginReceiver)) {
			LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).unregisterReceiver(loginReceiver);
		}
	}

	/**
	 * Only tids 14 and 16 are handled here; any other reply goes straight to the base class.
	 */
	@Override public boolean onResponseSuccess(int tid, String result, Object... object) {
		Log.i(TAG, "onResponseSuccess: " + result);
		switch (tid) {
			case 14:
				handleUserInfoResponse(result);
				break;
			case 16:
				handleUpdateResponse(result);
				break;
			default:
				break;
		}
		return super.onResponseSuccess(tid, result, object);
	}

	/**
	 * Only the update request reports a failure, because it is the only one that showed a progress
	 * dialog. A failed user-info request leaves the cached values on screen.
	 */
	@Override public boolean onResponseError(int tid, String result, VolleyError error, Object... object) {
		switch (tid) {
			case 16:
				dismissProgressDialog();
				showShortToast(getString(R.string.evrelio_lable_request_no_network));
				break;
			default:
				break;
		}
		return super.onResponseError(tid, result, error, object);
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			isShown = true;
		} else {
			isShown = false;
		}
	}

	/**
	 * Unchecking while visible asks for confirmation. Cancel re-checks the box, which fires this
	 * listener again with true, and the else branch stores true. Confirm stores false. Checking
	 * the box always stores the value directly.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		if (!isChecked && isShown) {
			new DialogUntil(getActivity()).builder().setTitle(getActivity().getString(R.string.dialog_title_wifi_download)).setMsg("确定允许在非WIFI环境下载")
					.setLeftButton("取消", new View.OnClickListener() {

						@Override public void onClick(View v) {
							wifiCheckBox.setChecked(true);
						}
					}).setRightButton("确定", new View.OnClickListener() {

				@Override public void onClick(View v) {
					PrefsHelper.getInstance().putBoolean("DOWNLOAD_NOLY_WIFI", isChecked);
				}
			}).setCancelable(false).show();
		} else {
			PrefsHelper.getInstance().putBoolean("DOWNLOAD_NOLY_WIFI", isChecked);
		}
	}

	/**
	 * Flag 1 comes from the optional update dialog; its OK button opens the download URL in a
	 * browser.
	 */
	@Override public void onDialogFragmentOk(int flag) {
		if (flag == 1) {
			EvrelioHelper.downApkWithBrowse(downloadUrl, getActivity());
		}
	}

	/**
	 * Flag 2 comes from the forced update dialog, which puts the update label on its cancel
	 * button. The download opens and the host activity is finished.
	 */
	@Override public void onDialogFragmentCancle(int flag) {
		if (flag == 2) {
			EvrelioHelper.downApkWithBrowse(downloadUrl, getActivity());
			mActivity.finish();
		}
	}

	/**
	 * For entries that need an account, a logged-out user is sent to LoginFragment instead of the
	 * target page. The avatar opens account security when logged in.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imv_user_header:
				if (UserInfoHelper.getInstance().isLogin()) {
					start(AccountSecurityFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.txv_click_login:
				start(LoginFragment.newInstance());
				break;
			case R.id.txv_click_login_desc:
				start(LoginFragment.newInstance());
				break;
			case R.id.txv_login:
				start(LoginFragment.newInstance());
				break;
			case R.id.txv_recharge:
				if (UserInfoHelper.getInstance().isLogin()) {
					start(RechargeInfoFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.txv_my_wallet:
				if (UserInfoHelper.getInstance().isLogin()) {
					UMengHelper.umengEvent(R.string.event_type_mine_wallet, R.string.event_name_mine_wallet, R.string.event_parameter_null);
					start(MyWalletFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.txv_my_voucher:
				if (UserInfoHelper.getInstance().isLogin()) {
					UMengHelper.umengEvent(R.string.event_type_mine_card, R.string.event_name_mine_card, R.string.event_parameter_null);
					start(MineVoucherFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.txv_my_gift:
				if (UserInfoHelper.getInstance().isLogin()) {
					start(MyGiftFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.txv_my_recharge:
				if (UserInfoHelper.getInstance().isLogin()) {
					start(MyConsumptionFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
            case R.id.rel_download:
                DownloadFacade.openDownloadPage(mActivity);
                break;
			case R.id.rel_security:
				if (UserInfoHelper.getInstance().isLogin()) {
					start(AccountSecurityFragment.newInstance());
				} else {
					start(LoginFragment.newInstance());
				}
				break;
			case R.id.rel_help:
				UMengHelper.umengEvent(R.string.event_type_mine_help, R.string.event_name_mine_help, R.string.event_parameter_mine_help_QQ);
				start(CommonWebFragment.newInstance(getResources().getString(R.string.event_name_mine_help), AppConfig.ApiEndpoints.helpCustomerServiceUrl));
				break;
			case R.id.rel_feedback:
				UMengHelper.umengEvent(R.string.event_type_feedback, R.string.event_name_feedback, R.string.event_parameter_null);
				start(FeedBackFragment.newInstance());
				break;
			case R.id.rel_update:
				UMengHelper.umengEvent(R.string.event_type_mine_update, R.string.event_name_mine_update, R.string.event_parameter_null);
				requestUpdateTask();
				break;
			case R.id.rel_fqa:
				start(WebFragment2.newInstance(getString(R.string.title_my_fqa), AppConfig.ApiEndpoints.faqListUrl));
				break;
			case R.id.rel_app_share:
				showShareDialog();
				break;
			case R.id.rel_app_config:
				start(ConfigFragment.newInstance());
				break;
			default:
				break;
		}
	}

	@Override public String setPagerTitle() {
		return getString(R.string.title_my);
	}

	/**
	 * The share dialog gets its title, description and image URL only through the argument bundle.
	 */
	private void showShareDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SHARE_TITLE", "好游戏 好福利 就来GameBox！");
		bundle.putString("KEY_SHARE_DESC", "什么最好玩？下载GameBoxApp，上去乐，乐在其中！");
		bundle.putString("KEY_SHARE_IMAGE_URL", "http://cdn.example/share_sql.png");
		ShareDialogFragment fragment = (ShareDialogFragment) Fragment.instantiate(mActivity, ShareDialogFragment.class.getName(), bundle);
		fragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
	}

	/**
	 * The title bar's right-hand image is shown and repurposed as a button that opens the message
	 * list.
	 */
	private void initTitleRightButton() {
		ImageView messageButton = findView(R.id.evrelio_imv_pager_right);
		messageButton.setVisibility(View.VISIBLE);
		messageButton.setImageResource(R.drawable.ic_title_message);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				start(MessageListFragment.newInstance());
			}
		});
	}

	private void initViews() {
        faceImage = findView(R.id.imv_user_header);
		logoutLayout = findView(R.id.lin_logout_layout);
        loginLayout = findView(R.id.rel_login_layout);
		nicknameText = findView(R.id.txv_nickname);
		goldText = findView(R.id.txv_my_gold);
		wifiCheckBox = findView(R.id.chb_download_wifi);
		loginButton = findView(R.id.txv_login);
		appConfigView = findView(R.id.rel_app_config);
		appConfigView.setOnClickListener(this);
		if(isApkDebugable(getActivity())){
			appConfigView.setVisibility(View.GONE);
		}else{
			appConfigView.setVisibility(View.GONE);
		}

		findView(R.id.rel_app_share).setOnClickListener(this);
		findView(R.id.rel_update).setOnClickListener(this);
		findView(R.id.txv_recharge).setOnClickListener(this);
		findView(R.id.txv_my_voucher).setOnClickListener(this);
		findView(R.id.txv_my_gift).setOnClickListener(this);
		findView(R.id.txv_my_recharge).setOnClickListener(this);
		findView(R.id.rel_fqa).setOnClickListener(this);
		findView(R.id.rel_help).setOnClickListener(this);
		findView(R.id.txv_click_login).setOnClickListener(this);
		findView(R.id.txv_click_login_desc).setOnClickListener(this);
		findView(R.id.txv_login).setOnClickListener(this);
		findView(R.id.txv_my_wallet).setOnClickListener(this);
		findView(R.id.rel_security).setOnClickListener(this);
		findView(R.id.rel_feedback).setOnClickListener(this);
        findView(R.id.rel_download).setOnClickListener(this);
		faceImage.setOnClickListener(this);
		// Both listeners are set on the checkbox. onClick has no case for it, so only
		// onCheckedChanged acts.
		wifiCheckBox.setOnClickListener(this);
		wifiCheckBox.setOnCheckedChangeListener(this);

		initTitleRightButton();
		// If the preference has never been stored, wifi-only defaults to true.
		boolean wifiOnly = PrefsHelper.getInstance().getBoolean("DOWNLOAD_NOLY_WIFI", true);
		wifiCheckBox.setChecked(wifiOnly);
		refreshView();
	}

	/**
	 * Switches between the two layouts and fills the logged-in one from the cached UserInfoEntity.
	 * It is public so other code can force a redraw.
	 */
	public void refreshView() {
		if (UserInfoHelper.getInstance().isLogin()) {
		    loginLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);

			UserInfoEntity userInfo = UserInfoHelper.getInstance().getUserInfo();

			nicknameText.setText(userInfo.getNickName());
			// The gold value is concatenated to a string so setText gets text rather than an int,
			// which it would treat as a resource id.
			goldText.setText(userInfo.getGoldValue() + "");
			faceImage.setImageURI(userInfo.getFaceUrl());
		} else {
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);

			// An empty URI clears the avatar left from a previous login.
			faceImage.setImageURI("");
		}
	}

	/**
	 * Code "0" stores the returned user info and redraws; a null data or user-info object is
	 * ignored. "ReLogin" clears both the login and the user info, so refreshView falls back to the
	 * logged-out layout.
	 */
	private void handleUserInfoResponse(String result) {
		dismissProgressDialog();
		BaseEntity<UserInfoDataEntity> baseEntity = JsonUtils.fromJson(result, new TypeToken<BaseEntity<UserInfoDataEntity>>() {
		}.getType());
		String resultCode = baseEntity.getResultCode();
		String resultMessage = baseEntity.getResultMessage();

		if ("0".equals(resultCode)) {
			UserInfoDataEntity entity = baseEntity.getData();
			if (CommonUtils.isNull(entity)) {
				return;
			}
			UserInfoEntity userInfo = entity.getUserInfo();
			if (CommonUtils.isNotNull(userInfo)) {
				UserInfoHelper.getInstance().setUserInfo(userInfo);
				refreshView();
			}
		} else if ("ReLogin".equals(resultCode)) {
			UserInfoHelper.getInstance().clearLoginInfo();
			UserInfoHelper.getInstance().clearUserInfo();
			refreshView();
		} else {
			showShortToast(resultMessage, resultCode);
		}
	}

	/**
	 * Dismisses the progress dialog shown by requestUpdate before acting on the flag. A flag
	 * outside 0 to 2 does nothing further, and missing data counts as no update.
	 */
	private void handleUpdateResponse(String result) {
		dismissProgressDialog();
		BaseEntity<UpdateEntity> baseEntity = JsonUtils.fromJson(result, new TypeToken<BaseEntity<UpdateEntity>>() {
		}.getType());
		String resultCode = baseEntity.getResultCode();
		String resultMessage = baseEntity.getResultMessage();

		if ("0".equals(resultCode)) {
			UpdateEntity updateEntity = baseEntity.getData();
			if (CommonUtils.isNotNull(updateEntity)) {
				int forceFlag = updateEntity.getForceupdate();
				// forceFlag 强迫升级. 0-2. 0不升级 1提醒升级 2强制升级
				if (forceFlag == 0) {
					showShortToast(getString(R.string.toast_no_update), resultCode);
				} else if (forceFlag == 1) {
					// The URL is stored before the dialog is shown, because the dialog's callback
					// reads downloadUrl later.
					downloadUrl = updateEntity.getUrl();
					showOptionalUpdateDialog(updateEntity.getTitle(), updateEntity.getContent());
				} else if (forceFlag == 2) {
					downloadUrl = updateEntity.getUrl();
					showForceUpdateDialog(updateEntity.getTitle(), updateEntity.getContent());
				}
			} else {
				showShortToast(getString(R.string.toast_no_update), resultCode);
			}
		} else {
			showShortToast(resultMessage, resultCode);
		}
	}

	/**
	 * The target fragment lets the dialog call back into this fragment's DialogFragmentListener
	 * methods, with flag 1 identifying the optional update.
	 */
	private void showOptionalUpdateDialog(String title, String content) {
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_DIALOG_FLAG", 1);
		bundle.putString("KEY_DIALOG_TITLE", title);
		bundle.putString("KEY_DIALOG_CONTENT", content);
		bundle.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_cancle));
		bundle.putString("KEY_DIALOG_BUTTON_OK", "更新");
		NormalDialogFragment fragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
		fragment.setTargetFragment(this, 0);
		fragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
	}

	/**
	 * The OK label is empty and the update label sits on the cancel button, so the update arrives
	 * through onDialogFragmentCancle with flag 2.
	 */
	private void showForceUpdateDialog(String title, String content) {
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_DIALOG_FLAG", 2);
		bundle.putString("KEY_DIALOG_TITLE", title);
		bundle.putString("KEY_DIALOG_CONTENT", content);
		bundle.putString("KEY_DIALOG_BUTTON_CANCLE", "更新");
		bundle.putString("KEY_DIALOG_BUTTON_OK", "");
		NormalDialogFragment fragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
		fragment.setTargetFragment(this, 0);
		fragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
	}

	/**
	 * Request code 120 matches the annotation, so granting the phone-state permission re-runs this
	 * method and starts the check.
	 */
	@AfterPermissionGranted(120) private void requestUpdateTask() {
		if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
			requestUpdate();
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), 120, Manifest.permission.READ_PHONE_STATE);
		}
	}

	private void requestUpdate() {
		showProgressDialog();
		new DataRequestCreator().setRequest(new Update(AppConfig.getAppVer(), 1, 0, mActivity.getPackageName())).setResponseListener(this)
				.commit();
	}

	private void requestUserInfo() {
		new DataRequestCreator().setRequest(new EvrelioUserInfo()).setResponseListener(this).commit();
	}

	/**
	 * Each branch redraws from UserInfoHelper instead of from the intent, so the broadcast only
	 * needs its action. A changed avatar updates the header image alone.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String goLoginAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_GO_LOGIN");
			String loginAction = EvrelioApplication.getInstance().getPackageName().concat(".LOGIN");
			String changeAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_CHANGE_FACE_URL");
			String logoutAction = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_LOGOUT");

			if (loginAction.equals(action)) {// 其他界面登录成功

				refreshView();

			} else if (changeAction.equals(action)) {// 修改头像

				faceImage.setImageURI(UserInfoHelper.getInstance().getUserInfo().getFaceUrl());

			} else if (logoutAction.equals(action)) {// 退出登录

				refreshView();

			} else if (goLoginAction.equals(action)) {

				refreshView();

			}

		}
	};
}
