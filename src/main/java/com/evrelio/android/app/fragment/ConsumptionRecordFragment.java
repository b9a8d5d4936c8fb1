/*
 * Shows consumption orders as a paged list with pull-to-refresh and load-more. Both gestures call
 * loadData, which sends an EvrelioConsumptionInfo request for pageIndex with this fragment as
 * listener. The answer comes back through onResponseSuccess or onResponseError. parseResponse uses
 * pageIndex to decide whether the page replaces the list (page 0) or is appended, then advances
 * pageIndex. orderList, the adapter's orders field and pageIndex are the shared state that keeps
 * the shown rows and the next request in step.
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
import com.evrelio.android.app.adapter.OrderAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioConsumptionInfo;
import com.evrelio.android.app.entity.OrderEntity;
import com.evrelio.android.app.entity.OrderPayInfoEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.util.ArrayList;

/**
 * Acts as the list's loading listener, registered in initViews, and as the OrderAdapter click
 * listener, registered each time a page-0 adapter is built.
 */
public class ConsumptionRecordFragment extends BaseFragment implements XRecyclerView.LoadingListener, OrderAdapter.OnItemClickListener {

    private XRecyclerView recyclerView;
    private View          noNetLayout;
    private View          emptyLayout;
    private TextView      emptyTitle;
    private OrderAdapter  orderAdapter;
    /**
     * Page requested next; 0 is the first page. Refresh resets it; each page that arrives
     * increments it.
     */
    private int              pageIndex  = 0;
    /**
     * Rows shown in the list. Page 0 replaces this reference with the list from the response;
     * later pages are appended to it and the adapter's orders field is pointed at it again.
     */
    private ArrayList<OrderEntity> orderList=new ArrayList<>();
    /**
     * Stays true until the first request goes out while online, so the full-screen loading view
     * shows only once; later loads rely on the list's own spinners.
     */
    private boolean firstLoad=true;
    /**
     * Switches between a loading view and the content. It shows loading before the first request
     * and content after any answer, success or error.
     */
    private BaseEmptyView loadRetryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_consumption_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up and the listener set before loadData, because the offline branch
        // touches recyclerView and noNetLayout at once.
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event on each resume; the consumption parameter tells this tab apart
        // from the recharge tab, which logs the same type and name.
        UMengHelper.umengEvent(R.string.event_type_mine_record, R.string.event_name_mine_record, R.string.event_parameter_mine_record_consumption);
    }

    private void initViews() {
        loadRetryView = findView(R.id.evrelio_bev_content_recharge);
        recyclerView = findView(R.id.xRcycView);
        noNetLayout = findView(R.id.no_net_lay);
        emptyLayout = findView(R.id.empty_lay);
        emptyTitle = findView(R.id.empty_title);
        // XRecyclerView needs a layout manager before it can lay out rows; this gives a vertical
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // Pull-to-refresh now reaches onRefresh and scrolling to the end reaches onLoadMore.
        recyclerView.setLoadingListener(this);
    }

    /**
     * Requests the current page. Offline, it stops the refresh and load-more spinners and brings the
     * no-network layer to the front.
     */
    private void loadData() {
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad) {
                firstLoad = false;
                loadRetryView.showLoading();
            }
            new DataRequestCreator().setRequest(new EvrelioConsumptionInfo(pageIndex)).setResponseListener(this).commit();
            // The no-network layer is hidden as soon as a request is sent, before any answer
            // arrives.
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
        // Content replaces the loading view before parsing, so either the list or the empty layout
        // can be seen afterwards.
        loadRetryView.showContent();
        parseResponse(response);
        return super.onResponseSuccess(requestId, response, obj);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... obj) {
        loadRetryView.showContent();
        // The spinners are stopped here because parseResponse is not reached on errors; pageIndex
        // keeps its value.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        handleError(response);
        return super.onResponseError(requestId, response, error, obj);
    }

    private void handleError(String jsonData){
    }

    /**
     * Only result code "0" is handled; unlike the recharge list, other codes show no message.
     * Every answer ends the refresh and load-more spinners.
     */
    private void parseResponse(String response) {
        // The anonymous TypeToken keeps the generic argument, so Gson builds an OrderPayInfoEntity
        // as the data.
        BaseEntity baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<OrderPayInfoEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String message = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            OrderPayInfoEntity consumptionInfo = (OrderPayInfoEntity)baseEntity.getData();
            if (CommonUtils.isNotEmpty(consumptionInfo)) {
                // An empty list counts as "no records" only on page 0. An empty later page takes
                // the else branch and only marks the end. Example: pageIndex 2 with zero orders
                // calls setNoMore(true), and pageIndex still moves to 3.
                if (consumptionInfo.getOrderList().size() == 0 &&
                        pageIndex == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getActivity().getResources().getString(R.string.no_consumption));
                    // The rows of an earlier page 0 go, so none stay under the empty layout.
                    if (!CommonUtils.isEmpty(orderAdapter)) {
                        orderAdapter.orders.clear();
                        orderAdapter.notifyDataSetChanged();
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    if (pageIndex == 0) {
                        // A refresh builds a fresh adapter around the page-0 list, so rows from
                        // earlier pages are dropped.
                        orderList.clear();
                        orderList = consumptionInfo.getOrderList();
                        orderAdapter = new OrderAdapter(getActivity(), orderList);
                        orderAdapter.setOnItemClickListener(this);
                        recyclerView.setAdapter(orderAdapter);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        if (consumptionInfo.getOrderList().size() > 0) {
                            // The new rows go into the same list the adapter already holds; then
                            // the field is set again before notifying.
                            orderList.addAll(consumptionInfo.getOrderList());
                            orderAdapter.orders = orderList;
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }
                    // The next load-more asks for the page after this one.
                    pageIndex++;
                }
            }
        }
        // Reached for every parsed answer, so whichever spinner started the request is stopped.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        // Resetting before loadData makes the answer take the page-0 path in parseResponse, which
        // replaces the list.
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The index already holds the next page; a failed request leaves it, so the same page is
        // asked for again.
        loadData();
    }

    @Override
    public void onItemClick(int position) {
    }
}
