/*
 * Lists the user's vouchers in an XRecyclerView with refresh and load-more, and redeems a voucher
 * code typed into a field. The first list load starts once the enter animation ends, and pages of
 * 20 are fetched by a zero-based page counter that moves on only after a non-empty page arrives.
 * Both kinds of request report to the same callbacks, which send request code 24 to the list
 * handler and 25 to the exchange handler. A successful exchange clears the input and asks the list
 * to refresh. A help link in the top-right button and a custom back and keyboard handling complete
 * the screen.
 */
package com.evrelio.android.app.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.VoucherAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.ExchangeVoucher;
import com.evrelio.android.app.data.MineVoucher;
import com.evrelio.android.app.entity.VoucherEntity;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Description：我的卡券界面
 * <p/>
 */
public class MineVoucherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Zero-based next page to fetch: 0 by default, set to 0 on refresh and raised after each
     * non-empty page; at 0 the list handler replaces rows instead of appending.
     */
    private int page;

    private EditText codeInput;
    private Button exchangeButton;
    private XRecyclerView voucherList;
    private View emptyView;
    private TextView emptyTitle;
    private BaseEmptyView loadRetryView;
    private View noNetLayout;
    private TextView rightButton;

    /**
     * The map argument is ignored; it returns the same fragment as the no-argument factory.
     */
    public static BaseFragment newInstance(Map<String, String> args) {
        return newInstance();
    }

    public static MineVoucherFragment newInstance() {
        Bundle args = new Bundle();
        MineVoucherFragment fragment = new MineVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_voucher, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRetryView = findView(R.id.evrelio_bev_content_recharge);
        // Stays in the loading state until the first list reply or error arrives.
        loadRetryView.showLoading();
        rightButton = findView(R.id.btn_top_right);
        codeInput = findView(R.id.mine_voucher_code_text);
        noNetLayout = findView(R.id.no_net_lay);
        exchangeButton = findView(R.id.mine_voucher_exchange_button);
        voucherList = findView(R.id.mine_voucher_list_view);
        emptyView = findView(R.id.empty_view);
        emptyTitle = findView(R.id.empty_title);

        // Turns the text button into a 20 dp square icon with 10 dp top and bottom margins; the
        // cast needs the button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.width = dpToPx(20);
        layoutParams.height = dpToPx(20);
        layoutParams.setMargins(0, dpToPx(10), 0, dpToPx(10));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("");
        rightButton.setLayoutParams(layoutParams);
        rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_mine_voucher_right));

        rightButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                if (CommonUtils.isEmpty(code)) {
                    showShortToast(getString(R.string.toast_voucher_code_cannot_empty));
                } else {
                    // Disabled so the same code is not submitted twice; both the exchange reply
                    // and the exchange error enable it again.
                    exchangeButton.setEnabled(false);
                    exchangeVoucher(code);
                }
            }
        });

        voucherList.setLayoutManager(new LinearLayoutManager(getContext()));
        voucherList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Position 0 gets no gap; every later item gets 30 raw pixels below it, not
                // converted from dp.
                if(position > 0){
                    outRect.bottom = 30;
                }
            }
        });
        voucherList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts from page 0, while load-more reuses the field, which already
                // points at the next unseen page.
                page = 0;
                loadVouchers(page);
            }

            @Override
            public void onLoadMore() {
                loadVouchers(page);
            }
        });

        emptyTitle.setText("您还没有卡券哦~");
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first list load waits for the enter animation, always asking for page 0.
        loadVouchers(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_top_right) {
            String url = AppConfig.ApiEndpoints.userVoucherQuestionUrl;
            String title = "代金券问题";
            start(WebFragment2.newInstance(title, url));
        }
    }

    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Scales by screen density and truncates: at density 2.75, 10 dp gives 27.5, stored as 27.
        return (int) (dp * scale);
    }

    private void exchangeVoucher(String code) {
        showProgressDialog();
        new DataRequestCreator()
                .setRequest(new ExchangeVoucher(code))
                .setResponseListener(this)
                .commit();
    }

    private void loadVouchers(int page) {
        // With no network, no request is sent; both indicators stop and the no-network layout is
        // shown above the list.
        if (isNetworkAvailable(getActivity())) {
            new DataRequestCreator()
                    .setRequest(new MineVoucher(page, 20))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            voucherList.refreshComplete();
            voucherList.loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    private void handleVouchersResponse(String response) {
        BaseEntity<Map<String, List<VoucherEntity>>> baseEntity =
                JsonUtils.fromJson(response, new TypeToken<BaseEntity<Map<String, List<VoucherEntity>>>>() {
                }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            Map<String, List<VoucherEntity>> resultMap = baseEntity.getData();
            // The rows sit under the "VoucherList" key of the data map.
            List<VoucherEntity> items = resultMap.get("VoucherList");

            if (items != null && !items.isEmpty()) {
                // The adapter is created on the first non-empty page 0; a later page can only be
                // reached after that, so the append branch always has an adapter.
                VoucherAdapter adapter = (VoucherAdapter) this.voucherList.getAdapter();
                if (page == 0) {
                    if (adapter == null) {
                        adapter = new VoucherAdapter(getContext(), items);
                        this.voucherList.setAdapter(adapter);
                    } else {
                        adapter.setVouchers(items);
                    }
                    this.voucherList.setVisibility(View.VISIBLE);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    adapter.addVouchers(items);
                }
                // Load-more stays on only after a full page: 20 rows keep it on, 13 turn it off.
                this.voucherList.setLoadingMoreEnabled(items.size() >= 20);
                adapter.notifyDataSetChanged();
                page++;
            } else {
                // An empty first page shows the empty view and returns early, so only the refresh
                // indicator is stopped; an empty later page marks the list as having no more.
                if (page == 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.voucherList.setVisibility(View.GONE);
                    this.voucherList.refreshComplete();
                    return;
                }
                this.voucherList.setNoMore(true);
                this.voucherList.setLoadingMoreEnabled(false);
            }
        } else {
            // A non-zero code shows the server message and leaves rows and page unchanged.
            showShortToast(resultMessage, resultCode);
        }
        // Both indicators are stopped on every path that reaches here.
        this.voucherList.refreshComplete();
        this.voucherList.loadMoreComplete();
    }

    private void handleExchangeResponse(String response) {
        // Only the result code and message are read, so the data is parsed as a raw Map.
        BaseEntity<Map> baseEntity =
                JsonUtils.fromJson(response, new TypeToken<BaseEntity<Map>>() {
                }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();

        if ("0".equals(resultCode)) {
            showShortToast(resultMessage, resultCode);
            this.codeInput.setText("");
            // Refreshing the list runs the onRefresh listener, which resets page to 0 and reloads
            // so the new voucher appears.
            this.voucherList.refresh();
        } else {
            showShortToast(resultMessage, resultCode);
        }

        // Enabled again whatever the result, so the user can retry another code.
        exchangeButton.setEnabled(true);
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String result, Object... params) {
        // Code 25 is handled as an exchange reply and 24 as a list reply; any other code only
        // reaches the base class.
        if (requestCode == 25) {
            dismissProgressDialog();
            handleExchangeResponse(result);
        } else if (requestCode == 24) {
            loadRetryView.showContent();
            handleVouchersResponse(result);
        }

        return super.onResponseSuccess(requestCode, result, params);
    }

    @Override
    public boolean onResponseError(int requestCode, String result, VolleyError error, Object... params) {
        // On failure the exchange button comes back, or the list stops its indicators with page
        // unchanged so the same page is asked for next time.
        if (requestCode == 25) {
            dismissProgressDialog();
            exchangeButton.setEnabled(true);
        } else if (requestCode == 24) {
            loadRetryView.showContent();
            this.voucherList.refreshComplete();
            this.voucherList.loadMoreComplete();
        }

        return super.onResponseError(requestCode, result, error, params);
    }

    @Override
    public String setPagerTitle() {
        // Sets the title on the title_tex view itself and returns the base class value.
        TextView titleView = findView(R.id.title_tex);
        if (titleView != null) {
            titleView.setText("我的卡券");
        }
        return super.setPagerTitle();
    }

    @Override
    public void setPagerBack() {
        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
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
        // The keyboard is hidden first; with no earlier fragment in the stack the whole host is
        // finished, otherwise this fragment is popped.
        me.yokeyword.fragmentation.SupportFragment preFragment = getPreFragment();
        hideKeyboard();
        if (CommonUtils.isNull(preFragment)) {
            finish();
        } else {
            pop();
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void hideKeyboard(){
        // Hides the soft keyboard only when there is an activity, a focused view and a window
        // token, using the application's input method service.
        if(CommonUtils.isNotNull(mActivity)) {
            View view = mActivity.getCurrentFocus();
            if(CommonUtils.isNotNull(view)){
                if(CommonUtils.isNotNull(view.getWindowToken())){
                    InputMethodManager imm = (InputMethodManager) EvrelioApplication.getInstance()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}
