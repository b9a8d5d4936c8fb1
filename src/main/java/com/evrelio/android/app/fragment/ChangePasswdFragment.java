/*
 * Lets a logged-in user change their password. It checks three text fields locally, hashes the old
 * and new values, and sends them in one request whose reply arrives through the response
 * callbacks. A click on the submit view goes through changePasswdTask, which first makes sure
 * three runtime permissions are held; EasyPermissions calls that method again under request code
 * 123 once they are granted. The success path reads the reply's result code to decide between
 * closing the page, sending the user to login, or only showing the server's message. The error
 * path picks its toast by whether a network is available.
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
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioChangePasswd;
import com.evrelio.android.app.helper.EvrelioHelper;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 修改密码.
 */
public class ChangePasswdFragment extends BaseFragment implements View.OnClickListener {

	private EditText oldPasswdEdit;
	private EditText newPasswdEdit;
	private EditText confirmPasswdEdit;
	private TextView titleText;

	public static ChangePasswdFragment newInstance() {
		Bundle args = new Bundle();
		ChangePasswdFragment fragment = new ChangePasswdFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_passwd, container, false);
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txv_go_change_passwd:
				changePasswdTask();
				break;
			default:
				break;
		}
	}

	/**
	 * The reply is handled before the base class sees it, so the progress dialog is already gone
	 * by then.
	 */
	@Override public boolean onResponseSuccess(int tid, String result, Object... object) {
		handleChangeResponse(result);
		return super.onResponseSuccess(tid, result, object);
	}

	/**
	 * Dismisses the dialog opened in checkAndSubmit, then uses network availability to tell a
	 * server failure apart from an offline device.
	 */
	@Override public boolean onResponseError(int tid, String result, VolleyError error, Object... object) {
		dismissProgressDialog();
		if (isNetworkAvailable(getActivity())) {
			showShortToast(getString(R.string.evrelio_toast_change_passwd_error));
		} else {
			showShortToast(getString(R.string.evrelio_lable_request_no_network));
		}
		return super.onResponseError(tid, result, error, object);
	}

	/**
	 * Result code "0" shows the message and pops back to the previous page. "ReLogin" shows the
	 * message and opens login. Any other code leaves the page open so the user can retry.
	 */
	private void handleChangeResponse(String result) {
		dismissProgressDialog();

		BaseEntity<Map> baseEntity = JsonUtils.fromJson(result, new TypeToken<BaseEntity<Map>>() {
		}.getType());
		String resultCode = baseEntity.getResultCode();
		String resultMessage = baseEntity.getResultMessage();

		if ("0".equals(resultCode)) {
			showShortToast(resultMessage);
			pop();
		} else if ("ReLogin".equals(resultCode)) {
			showShortToast(resultMessage, resultCode);
			goLogin();
		} else {
			showShortToast(resultMessage, resultCode);
		}
	}

	/**
	 * The 123 in the annotation must match the request code passed below. Otherwise a grant would
	 * not re-run this method, and the user would have to tap again.
	 */
	@AfterPermissionGranted(123) public void changePasswdTask() {
		String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), permissions)) {
			checkAndSubmit();
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_write_external_storge_and_read_phone_state),
					123, permissions);
		}
	}

	/**
	 * Checks run in a fixed order and each failure returns after one toast, so only the first
	 * problem is reported.
	 */
	private void checkAndSubmit() {
		String oldPasswd = oldPasswdEdit.getText().toString();
		String newPasswd = newPasswdEdit.getText().toString();
		String confirmPasswd = confirmPasswdEdit.getText().toString();

		if (CommonUtils.isEmpty(oldPasswd)) {
			showShortToast(getString(R.string.evrelio_toast_old_passwd_cannot_empty));
			return;
		}
		if (CommonUtils.isEmpty(newPasswd)) {
			showShortToast(getString(R.string.evrelio_toast_new_passwd_cannot_empty));
			return;
		}
		if (CommonUtils.isEmpty(confirmPasswd)) {
			showShortToast(getString(R.string.evrelio_toast_new_again_passwd_cannot_empty));
			return;
		}
		// Accepted lengths are 6 to 20 inclusive: 5 characters is rejected and 20 passes. Length
		// is checked before the match, so a short new password gets the length toast even when the
		// confirmation differs.
		if (newPasswd.length() < 6 || newPasswd.length() > 20) {
			showShortToast(getString(R.string.evrelio_toast_passwd_length_error));
			return;
		}
		if (!newPasswd.equals(confirmPasswd)) {
			showShortToast(getString(R.string.evrelio_toast_new_passwd_cannot_match));
			return;
		}
		// EvrelioHelper.isPasswd decides which characters are allowed, and the toast reports digits
		// and letters only.
		if(!EvrelioHelper.isPasswd(newPasswd)){
			showShortToast("只支持数字和字母");
			return;
		}

		// Either response callback dismisses this dialog.
		showProgressDialog();
		// Plain text never leaves this method. Both passwords are hashed with HashUtils.hash
		// before the request is built.
		requestChangePasswd(HashUtils.hash(oldPasswd), HashUtils.hash(newPasswd));
	}

	private void requestChangePasswd(String oldPassword, String newPassword) {
		// This fragment is the response listener, so the reply returns to onResponseSuccess or
		// onResponseError.
		new DataRequestCreator().setRequest(new EvrelioChangePasswd(oldPassword, newPassword)).setResponseListener(this).commit();
	}

	/**
	 * Runs from onViewCreated because findView needs the inflated layout.
	 */
	private void initViews() {
		oldPasswdEdit = findView(R.id.edt_old_passwd);
		newPasswdEdit = findView(R.id.edt_new_passwd);
		confirmPasswdEdit = findView(R.id.edt_new_passwd_agin);
		titleText = findView(R.id.title_tex);
		titleText.setText(getActivity().getResources().getString(R.string.title_change_passwd));
		findView(R.id.txv_go_change_passwd).setOnClickListener(this);
	}

	/**
	 * With no previous fragment in the stack, back finishes the host activity; otherwise it pops
	 * to that fragment.
	 */
	@Override public void setPagerBack() {
		RelativeLayout backButton = findView(R.id.back_btn);
		if (CommonUtils.isNotNull(backButton)) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	private void goBack() {
		if (CommonUtils.isNull(getPreFragment())) {
			finish();
		} else {
			pop();
		}
	}
}
