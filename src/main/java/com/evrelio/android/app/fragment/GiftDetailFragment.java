/*
 * Shows one gift's details and lets a logged-in user claim the gift or send an amoy request.
 * onCreate reads the gift ID from the arguments under KEY_GIFT_ID and registers a local receiver
 * for the package's ".LOGIN" action; onDestroy unregisters it. The detail request is sent when the
 * enter animation ends and again on each login broadcast. onResponseSuccess and onResponseError
 * dispatch answers by request id. bindGiftDetail fills the views and sets the receive button from
 * the gift status, and that button then sends one of two requests whose answers show the returned
 * code in a dialog with a copy button.
 */
package com.evrelio.android.app.fragment;

import java.util.Map;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.ToastUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioGiftlInfo;
import com.evrelio.android.app.data.EvrelioReceiveAmoylInfo;
import com.evrelio.android.app.data.EvrelioReceiveGiftlInfo;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.entity.GiftDetailEntity;
import com.evrelio.android.app.entity.ReceiveGiftEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.widget.RoundButton;

public class GiftDetailFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Read from the arguments in onCreate. The detail, receive and amoy requests all send it.
     */
    private String giftId;
    private TextView topRightButton;
    private TextView titleText;
    private SimpleDraweeView giftIcon;
    private TextView giftName;
    private TextView giftTime;
    private TextView contentTitle;
    private TextView centerInfo;
    private TextView termTitle;
    private TextView termInfo;
    private TextView methodTitle;
    private TextView methodInfo;
    private TextView promptTitle;
    private TextView promptInfo;
    private RoundButton downloadButton;
    /**
     * Holds the last detail parsed with result code "0". The receive click reads its status, and
     * the field stays null until such a response arrives.
     */
    private GiftDetailEntity giftDetail;
    private BaseEmptyView emptyView;
    private View noNetLayout;
    /**
     * Set by bindGiftDetail and passed on by the download button. It stays 0 until a detail has
     * been bound.
     */
    private int gameId;
    private Resources resources;
    private TextView percentageText;
    private TextView receiveButton;
    private ProgressBar progressBar;


    /**
     * 登录成功广播接收者
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is built exactly as for the filter in onCreate, so only that
            // action leads to a fresh detail request.
            String loginAction = EvrelioApplication.getInstance().getPackageName().concat(".LOGIN");
            if (loginAction.equals(action)) {
                // 登录成功
                loadGiftDetail();
            }
        }
    };

    /**
     * Map-based factory that reads the "giftid" key and delegates. If the key is absent, Map.get
     * gives null and giftId is null.
     */
    public static BaseFragment newInstance(Map<String, String> args) {
        return newInstance(args.get("giftid"));
    }

    /**
     * The key written here must match the one onCreate reads back.
     */
    public static GiftDetailFragment newInstance(String giftId) {
        Bundle args = new Bundle();
        args.putString("KEY_GIFT_ID", giftId);
        GiftDetailFragment fragment = new GiftDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resources are cached before initViews runs.
        resources = getActivity().getResources();
        initViews();
    }


    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The detail request waits for the enter animation to finish instead of starting in
        // onViewCreated.
        loadGiftDetail();
    }


    private void bindGiftDetail(GiftDetailEntity giftDetail) {

        gameId = giftDetail.getGameID();
        giftIcon.setImageURI(giftDetail.getGiftIcon());
        giftName.setText(giftDetail.getGiftName());
        titleText.setText(giftDetail.getGiftName());
        // The bar shows what is left. For example, totalCount 100 and handOut 30 give a max of 100
        // and progress 70.
        progressBar.setMax(giftDetail.getTotalCount());
        progressBar.setProgress(giftDetail.getTotalCount() - giftDetail.getHandOut());
        percentageText.setText(giftDetail.getRemainPercentage());
        giftTime.setText("领取时间：" + giftDetail.getStartDate()+"至"+giftDetail.getEndDate());
        centerInfo.setText(giftDetail.getDetails());
        termInfo.setText(giftDetail.getValidStartDate()+"至"+giftDetail.getValidEndDate());
        methodInfo.setText(giftDetail.getInstructions());
        promptInfo.setText(giftDetail.getRemind());

        // A status other than 1, 2, 3, 5 or 10 leaves the button as it was, whether from the
        // layout or from an earlier bind.
        if(giftDetail.getGiftStatus()==1) {
            //未开始
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_unreceive);
            receiveButton.setText("未开始");
            receiveButton.setEnabled(false);
        }else if(giftDetail.getGiftStatus()==2){
            //待领取
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_receive);
            receiveButton.setText("领取");
            receiveButton.setEnabled(true);
        }else if(giftDetail.getGiftStatus()==3){
            //待淘号
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_amoy);
            receiveButton.setText("淘号");
            receiveButton.setEnabled(true);
        }else if(giftDetail.getGiftStatus()==4){
            //状态 4 不改变按钮
        }else if(giftDetail.getGiftStatus()==5){
            //已过期
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_unreceive);
            receiveButton.setText("已过期");
            receiveButton.setEnabled(false);
        }else if(giftDetail.getGiftStatus()==10){
            //已领取
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_unreceive);
            receiveButton.setText("已领取");
            receiveButton.setEnabled(false);
        }

    }


    private void loadGiftDetail() {

        // Offline, the loading view set in initViews stays, and the no-network layout is brought
        // in front of it.
        if (isNetworkAvailable(getActivity())) {
            new DataRequestCreator()
                    .setRequest(new EvrelioGiftlInfo(giftId))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... param) {
        // Only id 21 clears the loading view on error, and only id 20 shows the short failure
        // toast. Every other id, including 27, only reaches the superclass.
        switch (requestId) {
            case 21:
                emptyView.showContent();
                showRequestError(response);
                break;

            case 20:
                showShortToast("领取失败");
                break;

            default:
                break;

        }

        return super.onResponseError(requestId, response, error, param);
    }

    private void showRequestError(String response) {
        // The response text is ignored; a fixed string is shown instead.
        ToastUtils.showLong(getString(R.string.evrelio_lable_request_error));
    }

    @Override
    public boolean onResponseSuccess(int requestId, String response, Object... param) {

        // Id 21 answers are read as the gift detail, id 20 answers go to the dialog with an extra
        // message, and id 27 answers go to the plain dialog.
        switch (requestId) {
            case 21:
                emptyView.showContent();
                handleGiftDetail(response);
                break;

            case 20:
                showReceiveDialogWithMsg(response);
                break;

            case 27:
                showReceiveDialog(response);
                break;


            default:
                break;

        }

        return super.onResponseSuccess(requestId, response, param);
    }

    /**
     * Handles id 27. On success it only shows the code dialog: the button is left unchanged and no
     * fragment result is set. On failure it shows a toast and turns the button into its disabled
     * "已领取" state.
     */
    private void showReceiveDialog(String response) {


        BaseEntity<ReceiveGiftEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<ReceiveGiftEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            final ReceiveGiftEntity receiveGift = baseEntity.getData();
            DialogUntil dialogUntil = new DialogUntil(getActivity());
            dialogUntil.builder().setTitle(getResources().getString(R.string.dialog_copy_title))
                    .setCode(receiveGift.getGiftCode())
                    .setCopyButton("复制", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each press puts the gift code into the system clipboard.
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(receiveGift.getGiftCode());
                        }
                    })
                    .setCancelable(true)
                    .show();

        } else {
            showShortToast(resultMessage, resultCode);
            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_unreceive);
            receiveButton.setText("已领取");
            receiveButton.setEnabled(false);
        }
    }

    /**
     * Handles id 20. On success it shows the code dialog with an extra message, disables the
     * button as "已领取" and records a result. On failure it only shows a long toast of the message
     * and leaves the button as it was.
     */
    private void showReceiveDialogWithMsg(String response) {


        BaseEntity<ReceiveGiftEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<ReceiveGiftEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            final ReceiveGiftEntity receiveGift = baseEntity.getData();
            DialogUntil dialogUntil = new DialogUntil(getActivity());
            dialogUntil.builder().setTitle(getResources().getString(R.string.dialog_copy_title))
                    .setCode(receiveGift.getGiftCode())
                    .setMsg(getResources().getString(R.string.dialog_copy_msg))
                    .setCopyButton("复制", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(receiveGift.getGiftCode());
                        }
                    })
                    .setCancelable(true)
                    .show();

            receiveButton.setBackgroundResource(R.drawable.gift_detail_selection_selector_unreceive);
            receiveButton.setText("已领取");
            receiveButton.setEnabled(false);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isReceive", true);
            // Sets RESULT_OK with isReceive set to true as this fragment's result.
            setFragmentResult(Activity.RESULT_OK, bundle);
        } else {
            ToastUtils.showLong(resultMessage);
        }
    }


    private void handleGiftDetail(String response) {
        BaseEntity<GiftDetailEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<GiftDetailEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        // A result code other than "0" is dropped silently. The caller has already cleared the
        // loading view, so the unfilled views are shown.
        if ("0".equals(resultCode)) {
            giftDetail = baseEntity.getData();
            bindGiftDetail(giftDetail);
        }
    }


    private void initViews() {

        emptyView = findView(R.id.evrelio_bev_content_recharge);
        // The loading view appears as soon as the views are bound. Only an id 21 response,
        // successful or failed, clears it.
        emptyView.showLoading();
        giftIcon = findView(R.id.game_image);
        noNetLayout = findView(R.id.no_net_lay);
        giftName = findView(R.id.game_name);
        progressBar = findView(R.id.pb_download_progress);
        percentageText = findView(R.id.tv_percentage);
        giftTime = findView(R.id.gift_time);
        titleText = findView(R.id.title_tex);
        contentTitle = findView(R.id.tv_gift_content_title);
        centerInfo = findView(R.id.tv_gifr_center_info);
        termTitle = findView(R.id.tv_gift_term_title);
        termInfo = findView(R.id.tv_gift_term_info);
        methodTitle = findView(R.id.tv_gift_method_title);
        methodInfo = findView(R.id.tv_gift_method_info);
        promptTitle = findView(R.id.tv_gift_prompt_title);
        promptInfo = findView(R.id.tv_gift_prompt_info);
        topRightButton = findView(R.id.btn_top_right);
        // The top-right button is made visible here; its clicks are handled in onClick.
        topRightButton.setVisibility(View.VISIBLE);
        topRightButton.setOnClickListener(this);
        downloadButton = findView(R.id.btn_download);
        receiveButton = findView(R.id.btn_receive);
        receiveButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, giftId stays null.
        if (CommonUtils.isNotNull(bundle)) {
            giftId = bundle.getString("KEY_GIFT_ID");
        }

        String loginAction = EvrelioApplication.getInstance().getPackageName().concat(".LOGIN");

        // The receiver is registered in onCreate rather than with the view, so it keeps listening
        // until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(loginAction);

        // 注册广播
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance())
                .registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registration in onCreate on the same
        // application-level LocalBroadcastManager.
        if (CommonUtils.isNotNull(loginReceiver)) {
            // 解注册广播
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance())
                    .unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_receive:
                UMengHelper.umengEvent(R.string.event_type_gift_detail
                        , R.string.event_name_gift_detail
                        , R.string.event_parameter_collect_packs);

                // A logged-in user with status 2 sends the receive request, and with status 3 the
                // amoy request; any other status does nothing. A logged-out user goes to
                // LoginFragment, and the login broadcast later reloads the detail.
                if (UserInfoHelper.getInstance().isLogin()) {
                    if(giftDetail.getGiftStatus()==2){
                        //待领取
                        requestReceiveGift();
                    }else if(giftDetail.getGiftStatus()==3){
                        //待淘号
                        requestReceiveAmoy();
                    }

                } else {
                    start(LoginFragment.newInstance());
                }
                break;

            case R.id.btn_download:
                //游戏详情
                UMengHelper.umengEvent(R.string.event_type_gift_detail
                        , R.string.event_name_gift_detail
                        , R.string.event_parameter_download_game);
                // Opens GameDetailFragment with the gameId from the last bind, which is 0 if no
                // detail has been bound.
                start(GameDetailFragment.newInstance(gameId));
                break;

            case R.id.btn_top_right:
                // MyGiftFragment opens only for a logged-in user; otherwise the login screen
                // opens.
                if (UserInfoHelper.getInstance().isLogin()) {
                    start(MyGiftFragment.newInstance());
                }else{
                    start(LoginFragment.newInstance());
                }
                break;

            default:
                break;


        }
    }

    //淘号
    private void requestReceiveAmoy() {
        new DataRequestCreator()
                .setRequest(new EvrelioReceiveAmoylInfo(giftId))
                .setResponseListener(this)
                .commit();

    }

    //领取
    private void requestReceiveGift() {
        new DataRequestCreator()
                .setRequest(new EvrelioReceiveGiftlInfo(giftId))
                .setResponseListener(this)
                .commit();
    }


    @Override
    public void setPagerBack() {
        // The back button is wired only if R.id.back_btn exists in this layout.
        RelativeLayout backLayout = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backLayout)) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }


    /**
     * 返回
     */
    private void goBack() {
        // With no previous fragment, finish is called; otherwise this fragment is popped.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }


}
