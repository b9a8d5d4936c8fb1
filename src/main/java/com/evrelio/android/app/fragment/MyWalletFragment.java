/*
 * Shows a wallet total as a count-up number with a filling ring, lists the gold entries below, and
 * opens the recharge screen from a button. Loading starts only after the enter animation ends.
 * loadData sends EvrelioMyWalletInfo; an answer with code "0" and data reaches showWallet, and
 * other codes toast the server message. showWallet animates from 0 to the total while turning the
 * ring by the same fraction. The animator is kept in a field so onDestroy can cancel it.
 */
package com.evrelio.android.app.fragment;

import java.util.Map;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.WalletAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioMyWalletInfo;
import com.evrelio.android.app.entity.MyWalletEntity;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.util.DensityUtil;
import com.evrelio.android.app.widget.ListViewForScrollView;
import com.evrelio.android.app.widget.SuperCircleView;

/**
 * Description：钱包或者乐比
 */

public class MyWalletFragment extends BaseFragment implements View.OnClickListener {

    private SuperCircleView circleView;
    private ListViewForScrollView goldList;
    private TextView totalMoneyText;
    private ValueAnimator animator;
    private TextView titleText;
    private TextView rechargeButton;
    private View noNetLayout ;
    private BaseEmptyView loadRetryView;

    /**
     * Factory that takes a map and returns the same fragment as newInstance().
     */
    public static BaseFragment newInstance(Map<String, String> args) {
        return newInstance();
    }

    public static MyWalletFragment newInstance() {
        Bundle bundle = new Bundle();
        MyWalletFragment fragment = new MyWalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        loadData();
    }

    private void initViews() {
        loadRetryView = findView(R.id.evrelio_bev_content_recharge);
        // The loading view shows from view creation until an answer arrives. When offline it stays
        // in loading, and the no-network layer is brought in front.
        loadRetryView.showLoading();
        noNetLayout = findView(R.id.no_net_lay);
        titleText = findView(R.id.title_tex);
        titleText.setText(getActivity().getResources().getString(R.string.event_name_mine_wallet));
        circleView = findView(R.id.Circle_View);
        // Ring sizes are given in dp and converted to pixels: a 100 dp minimum radius and an 8 dp
        // ring width.
        circleView.setMinRadio(DensityUtil.dpToPx(mActivity,100.0F));
        circleView.setRingWidth(DensityUtil.dpToPx(mActivity,8.0F));
        circleView.setShowSelect(false);
        totalMoneyText = findView(R.id.tv_toatl_money);
        goldList = findView(R.id.wallet_list);
        rechargeButton = findView(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);
    }

    private void loadData(){
        if (isNetworkAvailable(getActivity())) {
            new DataRequestCreator().setRequest(new EvrelioMyWalletInfo()).setResponseListener(this).commit();
            // The no-network layer is hidden as soon as the request is sent.
            noNetLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    @Override
    public boolean onResponseSuccess(int requestId, String response, Object... obj) {
        loadRetryView.showContent();
        parseResponse(response);
        return super.onResponseSuccess(requestId, response, obj);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... obj) {
        // An error only switches to the content view; no new request is made.
        loadRetryView.showContent();
        handleError(response);
        return super.onResponseError(requestId, response, error, obj);
    }

    private void handleError(String jsonData){
    }

    private void parseResponse(String response){
        BaseEntity baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<MyWalletEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String message = baseEntity.getResultMessage();
        // Code "0" with non-empty data shows the wallet, and code "0" without data changes
        // nothing. Any other code toasts the server message together with the code.
        if ("0".equals(resultCode)) {
            MyWalletEntity walletInfo = (MyWalletEntity)baseEntity.getData();
            if (CommonUtils.isNotEmpty(walletInfo)) {
                showWallet(walletInfo);
            }
        }else{
            showShortToast(message,resultCode);
        }
    }

    private void showWallet(MyWalletEntity walletInfo) {
        // The total arrives as a string and must parse as a float; final, so the update listener
        // can read it.
        final float total = Float.valueOf(walletInfo.getTotalGold());
        // A zero total shows the server's own text in a muted colour with no animation, so the
        // ring update below never divides by zero.
        if(total == 0){
            totalMoneyText.setTextColor(getResources().getColor(R.color.gray_light_4));
            totalMoneyText.setText(walletInfo.getTotalGold());
        }else{
            totalMoneyText.setTextColor(getResources().getColor(R.color.color_fa8a31));
            // Counts from 0 to the total over 2000 ms. Example: total 50 at animated value 12.3456
            // shows 12.35, and the ring is set to (int)(12.3456/50*360) = 88.
            animator = ValueAnimator.ofFloat(0, total);
            animator.setTarget(totalMoneyText);
            animator.setDuration(2000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value arrives as an Object; it is turned into a string and
                    // parsed back to a Float.
                    Float animatedValue = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                    // Multiplying by 100, rounding and dividing by 100f keeps two decimals.
                    float value = Math.round(animatedValue * 100) / 100f;
                    totalMoneyText.setText(value + "");
                    circleView.setSelect((int) (animatedValue/ total * 360));
                }
            });
            animator.start();
        }
        // The gold list is filled on every call, whether the total is zero or not.
        WalletAdapter walletAdapter = new WalletAdapter(getActivity(),walletInfo.getGoldList());
        goldList.setAdapter(walletAdapter);
    }

    @Override
    public void onDestroy() {
        // Stops update callbacks from writing to the views after destroy; animator stays null when
        // the total was zero or no wallet was shown.
        if (!CommonUtils.isEmpty(animator)) {
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void setPagerBack() {
        RelativeLayout goBackButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(goBackButton)) {
            goBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_recharge:
                // Opens the recharge screen on top of this one.
                start(RechargeInfoFragment.newInstance());
                break;
            default:
                break;
        }
    }
}
