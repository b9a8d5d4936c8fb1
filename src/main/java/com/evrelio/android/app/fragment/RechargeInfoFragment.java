/*
 * Shows a recharge screen. After the phone-state permission is granted, it loads the recharge
 * packages, the gold balance and the payment channels, and fills a grid and a balance label from
 * the reply. Tapping a package, or typing an amount and pressing the recharge button, opens
 * RechargeMethodFragment for a result with the package id or the amount, the channel list and the
 * recipient userId. A toggle turns the account field into an editable one, and the server
 * validates each edit. accountValid gates both recharge paths. Both server replies come back
 * through onResponseSuccess.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.NetworkUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.RechargeInfoAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioRechargeInfo;
import com.evrelio.android.app.data.EvrelioValidateUser;
import com.evrelio.android.app.entity.ChannelInfoEntity;
import com.evrelio.android.app.entity.RechargeInfoEntity;
import com.evrelio.android.app.entity.RechargeListInfoEntity;
import com.evrelio.android.app.entity.ValidateUserEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.widget.NonScrollGridView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 充值信息fragment。
 */
public class RechargeInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    /**
     * Mirrors the digits typed into moneyInput and is cleared when the input starts with a zero.
     */
    private TextView goldText;
    private EditText moneyInput;
    private NonScrollGridView rechargeGrid;
    // 充值列表适配器
    private RechargeInfoAdapter rechargeAdapter;

    // 空视图帮助类
    private BaseEmptyView emptyView;
    
    /**
     * While true, a successful recharge-info reply replaces the grid data and the channel list. It
     * is set false once a payment screen returns, so later reloads only refresh the balance text.
     */
    private boolean shouldUpdateList;

    private EditText accountInput;
    private View accountBalanceView;
    private TextView accountBalanceText;
    private ViewGroup otherAccountView;
    private Button otherRechargeButton;
    /**
     * True while the account field is editable for recharging another account; only
     * toggleOtherAccount flips it.
     */
    private boolean otherAccountMode;
    /**
     * Created on the first switch into other-account mode and reused after that. It is added when
     * entering the mode and removed when leaving it.
     */
    private TextWatcher accountWatcher;
    /**
     * Starts true for the user's own account. It becomes false on entering other-account mode or
     * on any edit there. It becomes true again only on a validation reply with a non-zero user id,
     * or on leaving the mode.
     */
    private boolean accountValid = true;
    /**
     * Payment channels from the last reply that updated the list. This same list is passed to each
     * payment screen.
     */
    private ArrayList<ChannelInfoEntity> channelInfos = new ArrayList<>();
    /**
     * Recipient passed to the payment screen: 0 while recharging the user's own account, otherwise
     * the id from the latest accepted validation reply.
     */
    private int userId;
    
    

    /**
     * The fragment starts on the user's own account (userId 0), with the list set to be filled by
     * the first successful reply.
     */
    public RechargeInfoFragment() {
    	userId = 0;
    	shouldUpdateList = true;
    }

    /**
     * The arguments bundle is empty; every value the screen shows comes from the network.
     */
    public static RechargeInfoFragment newInstance() {
        Bundle args = new Bundle();
        RechargeInfoFragment fragment = new RechargeInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.evrelio_frag_recharge_info, container, false);
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化
        initViews();
    }

    /**
     * Loading waits for the enter animation to end, so the request starts after initViews has set
     * the empty view to its loading state.
     */
    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);

        // 访问网络获取充值信息
        requestRechargeInfoTask();
    }

    /**
     * Runs when a RechargeMethodFragment started with request code 0 returns. Any result code
     * triggers a reload with shouldUpdateList false, so only the balance changes and the grid and
     * channels stay as they were.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

      //不再刷新充值列表，重新进行请求
        shouldUpdateList = false;
        requestRechargeInfoTask();
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String response, Object... objects) {
    	// Replies with request code 26 go to the validation handler, with the account that was
    	// sent as an extra in objects[0]. Every other code is handled as a recharge-info reply.
    	if(requestCode == 26)
    		onValidateUserResponse(response, objects[0]);
    	else
    		onRechargeInfoResponse(response);
        return super.onResponseSuccess(requestCode, response, objects);
    }

    @Override
    public boolean onResponseError(int requestCode, String errorMessage, VolleyError volleyError, Object... requestArguments) {
        // Any failed request, validation included, switches the empty view to its error or
        // no-network state.
        updateEmptyView();
        return super.onResponseError(requestCode, errorMessage, volleyError, requestArguments);
    }

    @Override
    public void retryRequest() {
        // A retry sends the info request directly, without the permission check in
        // requestRechargeInfoTask.
        super.retryRequest();

        //发送网络请求
        requestRechargeInfo();
    }

    /**
     * 加载空视图具体类型
     */
    private void updateEmptyView() {
        // Chooses the error state when a network is available and the no-network state otherwise.
        if(NetworkUtils.isNetworkAvailable(EvrelioApplication.getAppContext()))
            emptyView.showError();
        else
            emptyView.showNoNetwork();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //gridView的item点击事件，跳转到充值方式界面
        RechargeInfoEntity rechargeInfo = rechargeAdapter.getItem(position);
        // A tapped package is sent with amount 0. This mirrors rechargeByAmount, which sends
        // package id 0 together with the typed amount.
        if (CommonUtils.isNotNull(rechargeInfo)) {
            // 进入充值方式界面
        	if(accountValid)
        		startForResult(RechargeMethodFragment.newInstance(rechargeInfo.getRechargeID(), 0, channelInfos, userId), 0);
        	else
        		showShortToast("请输入正确的账号");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.evrelio_txv_go_recharge:
                //跳转到充值方式界面，充值按钮
            	if(accountValid){
            		UMengHelper.umengEvent(R.string.event_type_mine_recharge, R.string.event_name_mine_recharge, R.string.event_parameter_mine_recharge_mine);
            		rechargeByAmount();
            	} else
            		showShortToast("请输入正确的账号");
                break;

            case R.id.other_recharge_button:
            	UMengHelper.umengEvent(R.string.event_type_mine_recharge, R.string.event_name_mine_recharge, R.string.event_parameter_mine_recharge_other);
            	toggleOtherAccount();
            	break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the text starts with a zero, clearing the field fires this listener again with
        // empty text, which the empty check skips, so the field stays blank. Examples: "0" is
        // cleared, "120" shows 120 in goldText, and "60000" shows the warning and still sets
        // goldText to 60000.
        String rechargeMoney = s.toString();
        if(!CommonUtils.isEmpty(rechargeMoney)){
        	if(rechargeMoney.startsWith("0")){
        		goldText.setText("");
        		moneyInput.getText().clear();
        	} else {
        		// Only digits can be typed here; with no leading zero, more than five of them is
        		// over 50000 and is not parsed, as it may not fit a long.
        		// Over 50000 only warns here; the amount is still mirrored into the gold field and
        		// the real block is in rechargeByAmount.
        		if(rechargeMoney.length() > 5 || Long.parseLong(rechargeMoney) > 50000)
        			showShortToast("单次最多充值5万");
        		goldText.setText(rechargeMoney);
        	}
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //跳转到充值方式界面，充值按钮设定
        findView(R.id.evrelio_txv_go_recharge).setOnClickListener(this);
        // Called from onViewCreated, so findView looks inside the layout inflated in onCreateView.
        goldText = findView(R.id.umgame_txv_recharge_input_gold);
        moneyInput = findView(R.id.umgame_edt_recharge_input_money);

        // 加载帮助类
        emptyView = findView(R.id.evrelio_bev_content_recharge);
        emptyView.showLoading();

        // 初始化充值信息grid
        rechargeGrid = findView(R.id.evrelio_gv_recharge_list);

        otherAccountView = findView(R.id.recharge_other_account_view);
        accountInput = findView(R.id.recharge_account_text);
        accountBalanceView = findView(R.id.recharge_account_balance_view);
        accountBalanceText = findView(R.id.recharge_account_balance_text);
        otherRechargeButton = findView(R.id.other_recharge_button);
        
        // 初始化Adapter
        rechargeAdapter = new RechargeInfoAdapter(EvrelioApplication.getAppContext());
        rechargeGrid.setAdapter(rechargeAdapter);
        rechargeGrid.setOnItemClickListener(this);

        // Limiting input to digits means the later parseLong and parseInt calls never receive
        // signs or separators.
        moneyInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        moneyInput.addTextChangedListener(this);

        // The account field starts with the logged-in user's account.
        accountInput.setText(UserInfoHelper.getInstance().getUserInfo().getAccount());
        otherRechargeButton.setOnClickListener(this);
    }

    /**
     * Checks the same limits again before leaving the screen. For example, "50000" opens the
     * payment screen with amount 50000, while "50001" or "123456" only shows the warning.
     */
    private void rechargeByAmount() {
    	String gold = moneyInput.getText().toString();
    	if(CommonUtils.isEmpty(gold)){
    		showShortToast(getString(R.string.evrelio_toast_recharge_cannot_empty));
    	} else {
    		// More than five digits (the field keeps no leading zero) is over 50000 and is not
    		// parsed, as it may not fit an int.
    		if(gold.length() > 5 || Integer.parseInt(gold) > 50000)
    			showShortToast("单次最多充值5万");
    		else
    			startForResult(RechargeMethodFragment.newInstance(0, Integer.parseInt(gold), channelInfos, userId), 0);
    	}
    }
    
    private void toggleOtherAccount(){
    	// Entering the mode clears the field before the watcher is attached, so the clearing sends
    	// no validation. Leaving the mode removes the watcher before the user's own account is
    	// written back, for the same reason.
    	otherAccountMode = !otherAccountMode;
    	if(otherAccountMode){
    		accountValid = false;
    		accountBalanceView.setVisibility(View.GONE);
    		// The framed background and padding mark the field as editable; leaving the mode
    		// reverts both.
    		otherAccountView.setBackgroundDrawable(getResources().getDrawable(R.drawable.evrelio_common_edit_bg));
    		otherAccountView.setPadding(10, 0, 10, 0);
    		accountInput.setEnabled(true);
    		accountInput.setText("");
    		//根据输入的账号进行验证，设置图标显示
    		if(accountWatcher == null){
    			accountWatcher = new TextWatcher() {
    				
    				@Override
    				public void onTextChanged(CharSequence s, int start, int before, int count) {
    					String account = accountInput.getText().toString();
    					// Changed text is not valid until a validation reply for it says so.
    					accountValid = false;
    					// Only accounts of 6 to 20 characters are sent for validation; shorter or
    					// longer ones get the error icon without a request.
    					if(account.length() >= 6 && account.length() <= 20){
    						// For example, "abc" (3 characters) gets the error icon at once, while
    						// "player01" (8 characters) sends a request and stays invalid until
    						// the reply arrives.
    						validateAccount(account);
    					} else {
    						Drawable icon = getResources().getDrawable(R.drawable.icon_account_error);
    						accountInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    					}
    				}
    				
    				@Override
    				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    				
    				@Override
    				public void afterTextChanged(Editable s) { }
    			};
    		}
    		accountInput.addTextChangedListener(accountWatcher);
    		otherRechargeButton.setText("取消");
    	} else {
    		// Leaving the mode sets the recipient back to the user's own account and allows
    		// recharging again without validation.
    		accountValid = true;
    		userId = 0;
    		accountBalanceView.setVisibility(View.VISIBLE);
    		otherAccountView.setBackgroundDrawable(null);
    		otherAccountView.setPadding(0, 0, 0, 0);
    		accountInput.setEnabled(false);
    		accountInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		accountInput.removeTextChangedListener(accountWatcher);
    		accountInput.setText(UserInfoHelper.getInstance().getUserInfo().getAccount());
    		otherRechargeButton.setText("为他人充值");
    	}
    }
    
    private void validateAccount(String account){
    	// The account is attached as an extra so that onValidateUserResponse can match the reply
    	// to the text it was sent for. Each qualifying keystroke sends its own request.
    	new DataRequestCreator().setRequest(new EvrelioValidateUser(account)).setResponseListener(this).setExtras(account).commit();
    }
    
    private void onValidateUserResponse(String response, Object account){
    	// Only the reply for the account now in the field counts: one for text typed over since,
    	// or arriving after other-account mode was cancelled, is dropped.
    	if(!otherAccountMode || !accountInput.getText().toString().equals(account))
    		return;
    	BaseEntity<ValidateUserEntity> validate = JsonUtils.fromJson(response, new TypeToken<BaseEntity<ValidateUserEntity>>(){}.getType());
    	validate.getResultCode();
    	validate.getResultMessage();
    	// userId 0 means the account was not found; any non-zero id becomes the recipient passed
    	// to the payment screen.
    	userId = validate.getData().getUserID();
        // The trailing icon shows the result: an error icon for an unknown account, a correct icon
        // for a found one.
        if(userId == 0){
    		accountValid = false;
    		Drawable icon = getResources().getDrawable(R.drawable.icon_account_error);
    		accountInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        } else {
    		accountValid = true;
    		Drawable icon = getResources().getDrawable(R.drawable.icon_account_correct);
    		accountInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    	}
    }
    
    private void onRechargeInfoResponse(String response){
    	BaseEntity<RechargeListInfoEntity> rechargeInfo = JsonUtils.fromJson(response, new TypeToken<BaseEntity<RechargeListInfoEntity>>(){}.getType());
        String resultCode = rechargeInfo.getResultCode();
        String resultMessage = rechargeInfo.getResultMessage();
        // Result code "0" is success. "ReLogin" clears the stored login, broadcasts the
        // package-name-prefixed ACTION_GO_LOGIN locally and pops this screen. Any other code shows
        // the message and the error state.
        if("0".equals(resultCode)){
        	emptyView.showContent();
            //获取数据，填充到list中；刷新适配器
            RechargeListInfoEntity info = rechargeInfo.getData();
            if(CommonUtils.isNotNull(info))
            	accountBalanceText.setText(info.getGoldValue() + "乐币");
            if(shouldUpdateList && CommonUtils.isNotNull(info)){
            	ArrayList<RechargeInfoEntity> recordList = info.getRechargeInfo();
            	// 刷新数据
            	rechargeAdapter.clearData();
            	rechargeAdapter.addData(recordList);
            	// The list is cleared and refilled in place, so the field keeps the same list
            	// object.
            	channelInfos.clear();
            	List<ChannelInfoEntity> channels = info.getChannelInfo();
            	channelInfos.addAll(channels);
            }
        } else if("ReLogin".equals(resultCode)){
        	//清除登录信息
            showShortToast(resultMessage, resultCode);
            UserInfoHelper.getInstance().clearLoginInfo();
            UserInfoHelper.getInstance().clearUserInfo();
            // The action is the app's package name followed by ".ACTION_GO_LOGIN", and it is sent
            // only inside this app through LocalBroadcastManager.
            String strAction = EvrelioApplication.getAppContext().getPackageName().concat(".ACTION_GO_LOGIN");
			Intent intent = new Intent(strAction);
			LocalBroadcastManager.getInstance(EvrelioApplication.getAppContext()).sendBroadcast(intent);
			pop();
        } else {
        	//请求充值信息失败空视图显示
        	showShortToast(resultMessage, resultCode);
        	emptyView.showError();
        }
    }

    /**
     * When the user grants READ_PHONE_STATE for request 120, EasyPermissions calls this method
     * again, and this time the permission check passes and the request is sent.
     */
    @AfterPermissionGranted(120)
    private void requestRechargeInfoTask() {
        //判断是否获取读手机状态
        if (EasyPermissions.hasPermissions(EvrelioApplication.getAppContext(),
                Manifest.permission.READ_PHONE_STATE))
            requestRechargeInfo();
        else
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state),
                    120, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 请求充值信息
     */
    private void requestRechargeInfo() {
        //发送网络请求获取充值信息
    	new DataRequestCreator().setRequest(new EvrelioRechargeInfo())
                .setResponseListener(this)
                .commit();
    }

    @Override
    public String setPagerTitle() {
        //Toolbar标题显示
        TextView titleText = findView(R.id.title_tex);
        // The title view may be absent from the layout, so the text is set only when it is found.
        if(titleText != null) {
            titleText.setText(getString(R.string.title_recharge_info));
        }
        return super.setPagerTitle();
    }

    @Override
    public void setPagerBack() {
        //返回按钮处理
        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the host when there is no previous fragment; otherwise it pops back
                    // to that fragment.
                    goBack();
                }
            });
        }
    }

    /**
     * 返回上一级Fragment或关闭界面
     */
    private void goBack(){
        //判断是否没有上一级Fragment
        if(CommonUtils.isNull(getPreFragment()))
            finish();
        else
            pop();
    }
}
