/*
 * Drives changing the phone number bound to the account across two panels: the first shows the
 * current number with its middle digits masked, and the second takes an SMS code. Once the enter
 * animation ends, the page asks the server for the bound phone. The user then confirms a dialog to
 * send a code to that phone and submits the code for checking; a successful check opens
 * BindMobileFragment. Every network call first checks READ_PHONE_STATE, and replies come back
 * through onResponseSuccess and onResponseError keyed by request type 8 (get phone), 3 (send code)
 * or 9 (check code). A 60-second countdown locks the send button after a code has been sent.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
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
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioCheckChangePhone;
import com.evrelio.android.app.data.EvrelioGetUserPhone;
import com.evrelio.android.app.data.EvrelioPhoneShort;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;

import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 游戏页面--更换绑定手机页面
 */

public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener,
		DialogFragmentListener {

	private boolean codeSent = false;

	private EditText smsCodeInput;
	private TextView maskedPhoneText;
	private TextView maskedPhoneText2;
	private TextView sendSmsCodeButton;
	/**
	 * Copied from the cached user info in initViews and never overwritten by the server reply, so
	 * this is the number that is validated and sent with the SMS request.
	 */
	private String phoneNumber;
	private TextView titleText;
	/**
	 * onClick hides this panel and shows fillCodeLayout; nothing in this class switches back.
	 */
	private View changePhoneLayout;
	private View fillCodeLayout;

	/**
	 * Arguments are set to an empty Bundle, so the page takes no parameters.
	 */
	public static ChangePhoneFragment newInstance() {
		Bundle args = new Bundle();
		ChangePhoneFragment fragment = new ChangePhoneFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.evrelio_frag_unbind_mobile, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	protected void onEnterAnimationEnd(Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
		// 打开页面即获取用户绑定的手机号码
		showProgressDialog();
		requestGetUserPhoneTask();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps onTick and onFinish from touching the send button after its view is
		// gone.
		smsCountDownTimer.cancel();
	}

	@Override
	protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// When a page opened with request code 0 reports result 1, this page passes result 1 on to
		// its own caller and closes itself.
		if (requestCode == 0) {
			if (resultCode == 1) {
				setFragmentResult(1, null);
				pop();
			}
		}
	}

	@Override
	public boolean onResponseSuccess(int requestType, String content, Object... objects) {
		Log.i(TAG, "onResponseSuccess: " + content);
		// The type codes match the requests: 8 is EvrelioGetUserPhone, 3 is EvrelioPhoneShort and
		// 9 is EvrelioCheckChangePhone.
		if (requestType == 8) {
			handleGetUserPhoneResponse(content);
		} else if (requestType == 3) {
			handleSendSmsCodeResponse(content);
		} else if (requestType == 9) {
			handleCheckChangePhoneResponse(content);
		}
		return super.onResponseSuccess(requestType, content, objects);
	}

	@Override
	public boolean onResponseError(int requestType, String message, VolleyError error,
			Object... objects) {
		// A failed phone lookup only closes the dialog, with no toast, so the masked number taken
		// from cached user info stays on screen.
		if (requestType == 8) {
			dismissProgressDialog();
		} else if (requestType == 3) {
			dismissProgressDialog();
			showShortToast(getString(R.string.evrelio_toast_get_smscode_fail));
		} else if (requestType == 9) {
			dismissProgressDialog();
			showShortToast(getString(R.string.evrelio_toast_check_change_phone_fail));
		}
		return super.onResponseError(requestType, message, error, objects);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evrelio_txv_do_unbind_mobile:
			changePhoneLayout.setVisibility(View.GONE);
			fillCodeLayout.setVisibility(View.VISIBLE);
			// The title view is looked up again here, although initViews already stored it.
			titleText = findView(R.id.title_tex);
			titleText.setText(getActivity().getResources().getString(R.string.title_game_fill_code));
			break;
		case R.id.evrelio_txv_unbind_send_smscode:
			showSendSmsConfirmDialog();
			break;
		case R.id.evrelio_txv_go_unbind_mobile:
			submitSmsCode();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDialogFragmentOk(int dialogFlag) {
		// Flag 0 is the KEY_DIALOG_FLAG put in the bundle by showSendSmsConfirmDialog, so only
		// that dialog's OK button sends a code.
		if (dialogFlag == 0) {
			sendSmsCode();
		}
	}

	@Override
	public void onDialogFragmentCancle(int dialogFlag) {
	}

	@Override
	public String setPagerTitle() {
		return getString(R.string.evrelio_title_unbind_mobile);
	}

	// 显示发送短信验证码确认对话框
	private void showSendSmsConfirmDialog() {
		String phoneNo = phoneNumber;
		// The number must be non-empty and pass EvrelioHelper.isMobileNO before the dialog is
		// shown; otherwise only a format-error toast appears.
		if (!CommonUtils.isEmpty(phoneNo) && EvrelioHelper.isMobileNO(phoneNo)) {
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_DIALOG_FLAG", 0);
			bundle.putString("KEY_DIALOG_TITLE",
					getString(R.string.dialog_title_mobile_send_smscode));
			// The dialog text is built from the masked label, not from phoneNumber, so the
			// confirmation shows only the masked digits.
			bundle.putString("KEY_DIALOG_CONTENT",
					String.format(getString(R.string.dialog_content_mobile_send_smscode),
							maskedPhoneText.getText().toString()));
			bundle.putString("KEY_DIALOG_BUTTON_CANCLE",
					getString(R.string.dialog_button_cancle));
			bundle.putString("KEY_DIALOG_BUTTON_OK", getString(R.string.dialog_button_ok));
			NormalDialogFragment dialogFragment = (NormalDialogFragment) Fragment.instantiate(
					mActivity, NormalDialogFragment.class.getName(), bundle);
			// Setting the target fragment lets NormalDialogFragment reach this page's
			// DialogFragmentListener callbacks.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
		} else {
			showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
		}
	}

	/**
	 * 提交短信验证码到服务器验证
	 */
	@AfterPermissionGranted(122)
	private void submitSmsCode() {
		// Because of @AfterPermissionGranted(122), this method runs again once the permission
		// asked for in requestCheckChangePhoneTask is granted, and it rereads the input box at
		// that point.
		String smsCode = smsCodeInput.getText().toString();
		if (CommonUtils.isEmpty(smsCode)) {
			showShortToast(getString(R.string.evrelio_toast_smscode_cannot_empty));
		} else {
			showProgressDialog();
			requestCheckChangePhoneTask(smsCode);
		}
	}

	/**
	 * 发送短信验证码
	 */
	@AfterPermissionGranted(121)
	private void sendSmsCode() {
		// The check is repeated because @AfterPermissionGranted(121) can re-enter this method
		// directly after a grant, without passing through the dialog.
		String phoneNo = phoneNumber;
		if (!CommonUtils.isEmpty(phoneNo) && EvrelioHelper.isMobileNO(phoneNo)) {
			showProgressDialog();
			requestSendSmscodeTask(phoneNo);
		} else {
			showShortToast(getString(R.string.evrelio_toast_mobile_format_error));
		}
	}

	/**
	 * 处理验证短信验证码返回结果
	 */
	private void handleCheckChangePhoneResponse(String content) {
		dismissProgressDialog();
		BaseEntity<Map> baseEntity = JsonUtils.fromJson(content,
				new TypeToken<BaseEntity<Map>>() {
				}.getType());
		String resultCode = baseEntity.getResultCode();
		// Result code "0" means the code was accepted: the server message is shown and
		// BindMobileFragment opens with argument 1.
		if ("0".equals(resultCode)) {
			showShortToast(baseEntity.getResultMessage(), resultCode);
			start(BindMobileFragment.newInstance(1));
		} else {
			showShortToast(baseEntity.getResultMessage(), resultCode);
		}
	}

	/**
	 * 处理发送短信请求
	 */
	private void handleSendSmsCodeResponse(String content) {
		dismissProgressDialog();
		BaseEntity<Map> baseEntity = JsonUtils.fromJson(content,
				new TypeToken<BaseEntity<Map>>() {
				}.getType());
		String resultCode = baseEntity.getResultCode();
		String resultMessage = baseEntity.getResultMessage();
		// On "0", codeSent is set and the 60-second countdown starts. On "ReLogin", the message is
		// shown and the user is sent to login. Any other code only shows the server message.
		if ("0".equals(resultCode)) {
			showShortToast(baseEntity.getResultMessage(), resultCode);
			codeSent = true;
			// 发送验证码成功，等待短信验证
			smsCountDownTimer.start();
		} else if ("ReLogin".equals(resultCode)) {
			showShortToast(resultMessage, resultCode);
			goLogin();
		} else {
			showShortToast(baseEntity.getResultMessage(), resultCode);
		}
	}

	/**
	 * 处理获取用户绑定手机请求结果
	 */
	private void handleGetUserPhoneResponse(String content) {
		dismissProgressDialog();
		BaseEntity<Map> baseEntity = JsonUtils.fromJson(content,
				new TypeToken<BaseEntity<Map>>() {
				}.getType());
		String resultCode = baseEntity.getResultCode();
		String resultMessage = baseEntity.getResultMessage();
		if ("0".equals(resultCode)) {
			Map data = baseEntity.getData();
			// The reply's Phone entry is cast to String and masked by keeping indexes 0–2 and 7
			// onward and starring indexes 3–6. For example, "12345678901" becomes "123****8901",
			// and the five-character "12345" becomes "123**".
			String phoneNo = (String) data.get("Phone");

			// 掩盖手机号码中间四位
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < phoneNo.length(); i++) {
				char c = phoneNo.charAt(i);
				if (i < 3 || i > 6) {
					sb.append(c);
				} else {
					sb.append('*');
				}
			}

			// Both labels are refreshed with the server's number, but phoneNumber is left
			// unchanged.
			maskedPhoneText.setText(sb.toString());
			maskedPhoneText2.setText(sb.toString());

		} else if ("ReLogin".equals(resultCode)) {
			showShortToast(resultMessage, resultCode);
			goLogin();
		} else {
			showShortToast(resultMessage, resultCode);
		}
	}

	/**
	 * Runs for 60 seconds and ticks once a second. Each tick disables and greys the send button
	 * and shows the whole seconds left, so 59999 ms displays as 59. onFinish re-enables the button
	 * and restores its colour and text.
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			sendSmsCodeButton.setEnabled(false);
			sendSmsCodeButton.setTextColor(getResources().getColor(R.color.evrelio_gray_2));
			sendSmsCodeButton.setText(getString(R.string.evrelio_lable_register_smscode_time_left,
					millisUntilFinished / 1000));
		}

		public void onFinish() {
			sendSmsCodeButton.setEnabled(true);
			sendSmsCodeButton.setTextColor(getResources().getColor(R.color.color_4392d2));
			sendSmsCodeButton.setText(getString(R.string.evrelio_lable_register_get_smscode));

			cancel();
		}
	};

	private void initViews() {
		smsCodeInput = findView(R.id.evrelio_edt_unbind_smscode);
		maskedPhoneText = findView(R.id.txv_unbind_mobile);
		maskedPhoneText2 = findView(R.id.txv_unbind_mobile_2);
		changePhoneLayout = findView(R.id.lay_change_phone);
		fillCodeLayout = findView(R.id.lay_fill_code);

		sendSmsCodeButton = findView(R.id.evrelio_txv_unbind_send_smscode);
		titleText = findView(R.id.title_tex);
		// The page opens with the change-phone title; clicking evrelio_txv_do_unbind_mobile
		// replaces it with the fill-code title.
		titleText.setText(getActivity().getResources().getString(R.string.title_game_change_phone));
		sendSmsCodeButton.setOnClickListener(this);
		findView(R.id.evrelio_txv_go_unbind_mobile).setOnClickListener(this);
		findView(R.id.evrelio_txv_do_unbind_mobile).setOnClickListener(this);
		StringBuilder sb = new StringBuilder();
		// The number is masked here from cached user info so the labels have text before the
		// server lookup returns. The loop uses the same rule as handleGetUserPhoneResponse and
		// reads getPhone() again on each pass.
		phoneNumber = UserInfoHelper.getInstance().getUserInfo().getPhone();
		for (int i = 0; i < UserInfoHelper.getInstance().getUserInfo().getPhone().length(); i++) {
			char c = UserInfoHelper.getInstance().getUserInfo().getPhone().charAt(i);
			if (i < 3 || i > 6) {
				sb.append(c);
			} else {
				sb.append('*');
			}
		}
		maskedPhoneText.setText(sb.toString());
		maskedPhoneText2.setText(sb.toString());
	}

	// 执行获取用户绑定手机号码任务
	@AfterPermissionGranted(120)
	private void requestGetUserPhoneTask() {
		// Each request method follows this pattern: run the request if READ_PHONE_STATE is held;
		// otherwise ask for it with code 120, 121 or 122. Each code matches the
		// @AfterPermissionGranted annotation on the method that should run again after a grant.
		String[] permissions = { Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), permissions)) {
			doGetUserPhone();
		} else {
			// Ask for one permission
			EasyPermissions.requestPermissions(this,
					getString(R.string.evrelio_permission_read_phone_state),
					120, permissions);
		}
	}

	// 执行获取短信验证码任务
	private void requestSendSmscodeTask(String phoneNo) {
		String[] permissions = { Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), permissions)) {
			doSendSmsCode(phoneNo);
		} else {
			// Ask for one permission
			EasyPermissions.requestPermissions(this,
					getString(R.string.evrelio_permission_read_phone_state),
					121, permissions);
		}
	}

	// 执行提交短信验证码任务
	private void requestCheckChangePhoneTask(String smsCode) {
		String[] permissions = { Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), permissions)) {
			doCheckChangePhone(smsCode);
		} else {
			// Ask for one permission
			EasyPermissions.requestPermissions(this,
					getString(R.string.evrelio_permission_read_phone_state),
					122, permissions);
		}
	}

	// 获取用户绑定的手机号码
	private void doGetUserPhone() {
		// The request reports to this fragment as its response listener, so results arrive in
		// onResponseSuccess and onResponseError with type 8.
		new DataRequestCreator().setRequest(new EvrelioGetUserPhone())
				.setResponseListener(this).commit();
	}

	// 获取短信验证码
	private void doSendSmsCode(String phoneNo) {
		// The number is passed into EvrelioPhoneShort, and the reply is handled as type 3.
		new DataRequestCreator().setRequest(new EvrelioPhoneShort(phoneNo))
				.setResponseListener(this).commit();
	}

	// 提交短信验证码到服务器验证
	private void doCheckChangePhone(String smsCode) {
		// The entered code is sent as EvrelioCheckChangePhone, and the reply is handled as type 9.
		new DataRequestCreator().setRequest(new EvrelioCheckChangePhone(smsCode))
				.setResponseListener(this).commit();
	}

	@Override
	public void setPagerBack() {
		// The back button is only wired up if the layout contains back_btn.
		RelativeLayout backBtn =(RelativeLayout)findView(R.id.back_btn);
		if(CommonUtils.isNotNull(backBtn)) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	private void goBack(){
		// With no earlier fragment on the stack, the whole activity is finished; otherwise only
		// this page is popped.
		if(CommonUtils.isNull(getPreFragment())) {
			finish();
		}else {
			pop();
		}
	}

}
