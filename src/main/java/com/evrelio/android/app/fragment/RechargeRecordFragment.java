/*
 * Shows recharge records as a paged list with pull-to-refresh and load-more. Both gestures call
 * loadData, which sends an EvrelioLeBiRechargeInfo request for pageIndex with this fragment as
 * listener. Answers return through onResponseSuccess or onResponseError. parseResponse either
 * replaces the list (page 0) or appends a page, then advances pageIndex. payList, the adapter's
 * records field and pageIndex together hold the list state and the next page to request.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.PayRecordAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioLeBiRechargeInfo;
import com.evrelio.android.app.entity.LeBiRechargeInfoEntity;
import com.evrelio.android.app.entity.PayEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.util.ArrayList;

/**
 * Listens for the list's refresh and load-more events, registered in initViews, and for adapter
 * clicks, registered on each page-0 adapter.
 */
public class RechargeRecordFragment extends BaseFragment implements XRecyclerView.LoadingListener, PayRecordAdapter.OnItemClickListener {

    private XRecyclerView recyclerView;
    private View          noNetLayout;
    private View          emptyLayout;
    private TextView      emptyTitle;
    private PayRecordAdapter rechargeAdapter;
    /**
     * Page requested next; 0 means the first page. Refresh resets it to 0; each page that arrives
     * increments it.
     */
    private int             pageIndex  = 0;
    /**
     * Rows shown in the list. Page 0 swaps in the response's list as this reference; later pages
     * are appended, and the adapter's records field is pointed at it again.
     */
    private ArrayList<PayEntity>  payList=new ArrayList<>();
    /**
     * True until the first request goes out while online, so the full-screen loading view appears
     * only once; later loads use the list spinners.
     */
    private boolean firstLoad = true;
    /**
     * Shows loading before the first request and content after any answer, success or error.
     */
    private BaseEmptyView loadRetryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_consumption_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since loadData reads recyclerView and noNetLayout when
        // offline.
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the records event on each resume; the recharge parameter tells this tab apart from
        // the consumption tab.
        UMengHelper.umengEvent(R.string.event_type_mine_record, R.string.event_name_mine_record, R.string.event_parameter_mine_record_recharge);
    }

    private void initViews() {
        loadRetryView = findView(R.id.evrelio_bev_content_recharge);
        recyclerView = findView(R.id.xRcycView);
        noNetLayout = findView(R.id.no_net_lay);
        emptyLayout = findView(R.id.empty_lay);
        emptyTitle = findView(R.id.empty_title);
        // XRecyclerView needs a layout manager before it can show rows; this gives a vertical
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // Pull-to-refresh now calls onRefresh and reaching the end calls onLoadMore.
        recyclerView.setLoadingListener(this);
    }


    /**
     * Sends a request for the current pageIndex. Without a network it stops the refresh and
     * load-more spinners and shows the no-network layer on top of the list.
     */
    private void loadData() {
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad) {
                firstLoad = false;
                loadRetryView.showLoading();
            }
            new DataRequestCreator().setRequest(new EvrelioLeBiRechargeInfo(pageIndex)).setResponseListener(this).commit();
            // The no-network layer is hidden once a request is sent, before the answer.
            noNetLayout.setVisibility(View.GONE);
        } else {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    @Override
    public boolean onResponseSuccess(int requestId, String response, Object... obj) {
        // Content replaces the loading view first, so either the list or the empty layout is
        // visible after parsing.
        loadRetryView.showContent();
        parseResponse(response);
        return super.onResponseSuccess(requestId, response, obj);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... obj) {
        loadRetryView.showContent();
        // Errors skip parseResponse, so the spinners are stopped here; pageIndex is left
        // unchanged.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        handleError(response);
        return super.onResponseError(requestId, response, error, obj);
    }

    private void handleError(String jsonData){
    }

    /**
     * Only result code "0" counts as success; other codes show the server message as a toast. An
     * empty page 0 shows the empty-state text instead of a list. Every answer ends the refresh and
     * load-more spinners.
     */
    private void parseResponse(String response) {
        // The anonymous TypeToken keeps the generic argument, so Gson builds a
        // LeBiRechargeInfoEntity as the data.
        BaseEntity baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<LeBiRechargeInfoEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String message = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            LeBiRechargeInfoEntity rechargeInfo = (LeBiRechargeInfoEntity)baseEntity.getData();
            // Code "0" without data changes nothing but still stops the spinners below.
            if (CommonUtils.isNotEmpty(rechargeInfo)) {
                // Only page 0 with zero records shows the empty state. A later empty page takes
                // the else branch and calls setNoMore(true). Example: pageIndex 1 with no records
                // marks the end, and pageIndex becomes 2.
                if (rechargeInfo.getPayList().size() == 0 &&
                        pageIndex == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getActivity().getResources().getString(R.string.no_recharge));
                    // The rows of an earlier page 0 go, so none stay under the empty layout.
                    if (!CommonUtils.isEmpty(rechargeAdapter)) {
                        rechargeAdapter.records.clear();
                        rechargeAdapter.notifyDataSetChanged();
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    if (pageIndex == 0) {
                        // A refresh builds a new adapter around the page-0 list, so rows from
                        // earlier pages do not remain.
                        payList.clear();
                        payList = rechargeInfo.getPayList();
                        rechargeAdapter = new PayRecordAdapter(getActivity(), payList);
                        rechargeAdapter.setListener(this);
                        recyclerView.setAdapter(rechargeAdapter);
                        rechargeAdapter.notifyDataSetChanged();
                    } else {
                        if (rechargeInfo.getPayList().size() > 0) {
                            // New rows go into the list the adapter already holds; the field is
                            // set again before notifying.
                            payList.addAll(rechargeInfo.getPayList());
                            rechargeAdapter.records = payList;
                            rechargeAdapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }
                    // The next load-more asks for the page after this one.
                    pageIndex++;
                }
            }
        }else{
            showShortToast(message,resultCode);
        }
        // Reached for every parsed answer, whatever the code, so both spinners are stopped.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 before loadData sends the answer down the page-0 path, which replaces the
        // list.
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 0 loads, load-more requests page 1. A failed request leaves the index
        // as it was, so the same page is asked for again.
        loadData();
    }

    @Override
    public void onItemClick(int position) {
    }
}
