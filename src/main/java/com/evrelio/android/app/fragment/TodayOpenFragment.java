/*
 * Shows a paged, pull-to-refresh list of server entries for the first tab of the open-service
 * pager. loadServers requests the page held in pageIndex, and the answer comes through
 * onResponseSuccess into parseResponse. Depending on the result, parseResponse shows the empty
 * layout, replaces the list with a fresh adapter on page 0, or appends a later page, and then
 * raises pageIndex. Refresh and the no-network retry reset pageIndex to 0 before loading, while
 * load-more reuses the value already raised. Tapping a row opens the game detail for that row's
 * game.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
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
import com.evrelio.android.app.adapter.ServerAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioOpenServiceInfo;
import com.evrelio.android.app.entity.OpenserviceEntity;
import com.evrelio.android.app.entity.ServerEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.util.ArrayList;

/**
 * 今日开服
 */

public class TodayOpenFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        ServerAdapter.ServerItemClickListener {

    private XRecyclerView recyclerView;
    private View emptyLayout,noNetLayout;
    private TextView emptyTitle;
    private ServerAdapter adapter;
    /**
     * Zero-based page requested next; reset to 0 on refresh or retry, raised by one after each page
     * that arrives.
     */
    private int pageIndex = 0;
    /**
     * Holds the rows used for item clicks. After a page-0 load it refers to the list from the
     * response. Later pages are appended to it, and it is then handed to the adapter.
     */
    private ArrayList<ServerEntity> servers = new ArrayList<>();
    private BaseEmptyView emptyView;
    /**
     * Lets the full-screen loading state show only for the first request; later refreshes and
     * load-mores rely on the list's own spinners.
     */
    private boolean firstLoad = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_today, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadServers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records an analytics event with the today parameter each time this page resumes.
        UMengHelper.umengEvent(R.string.event_type_open_service,R.string.event_name_open_service, R.string.event_parameter_open_service_today);
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_content_recharge);
        recyclerView = findView(R.id.xRcycView);
        noNetLayout = findView(R.id.no_net_lay);
        emptyLayout = findView(R.id.empty_lay);
        emptyTitle = findView(R.id.empty_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingListener(this);
        // Tapping the no-network layout retries from the first page.
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                loadServers();
            }
        });
    }

    private void loadServers() {
        // When a network is available, the request is sent and the no-network layout is hidden.
        // The request's second argument is 1 here, while the trailer tab passes 2.
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad){
                firstLoad = false;
                emptyView.showLoading();
            }
            new DataRequestCreator()
                    .setRequest(new EvrelioOpenServiceInfo(pageIndex, 1))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            // Ends any pull-to-refresh and load-more spinner, since no request will arrive to end
            // them.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String response, Object... args) {
        Log.i(TAG, "onResponseSuccess: " + response);
        // Swaps the loading state for the content before parsing, so the first load's spinner
        // clears whatever the response holds.
        emptyView.showContent();
        parseResponse(response);
        return super.onResponseSuccess(requestCode, response, args);
    }

    @Override
    public boolean onResponseError(int requestCode, String response, VolleyError error, Object... args) {
        // A failed request leaves pageIndex and the rows untouched, so the next load-more asks for
        // the same page again.
        emptyView.showContent();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        handleError(response);
        return super.onResponseError(requestCode, response, error, args);
    }

    private void handleError(String response) {

    }

    private void parseResponse(String response) {
        BaseEntity<OpenserviceEntity> base = JsonUtils.fromJson(response, new TypeToken<BaseEntity<OpenserviceEntity>>() {
        }.getType());
        String code = base.getResultCode();
        String msg = base.getResultMessage();
        // Only result code "0" touches the list; any other code leaves the current rows and
        // layouts as they were. Every answer ends the refresh and load-more spinners.
        if ("0".equals(code)) {
                OpenserviceEntity entity = base.getData();
                if (CommonUtils.isNotEmpty(entity)) {
                        // Trace an empty first page: with pageIndex 0 and no servers, the empty
                        // layout shows and any existing adapter's rows are cleared. pageIndex
                        // stays 0, so the next refresh still asks for page 0. An empty later page
                        // goes to the else branch instead.
                        if (entity.getServerList().size()==0&&pageIndex==0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitle.setText(getActivity().getResources().getString(R.string.no_data_mesg));
                            if (!CommonUtils.isEmpty(adapter)){
                                adapter.servers.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            emptyLayout.setVisibility(View.GONE);
                            // Page 0 replaces everything: a new adapter is built and set, which
                            // drops rows from before the refresh. For example, if 10 rows come
                            // back, servers holds those 10 and pageIndex becomes 1.
                            if (pageIndex == 0) {
                                servers.clear();
                                servers = entity.getServerList();
                                adapter = new ServerAdapter(getActivity(), entity.getServerList());
                                adapter.setListener(this);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A later page appends its rows. With 10 rows shown and 10 more on
                                // page 1, servers grows to 20 and pageIndex to 2. An empty later
                                // page marks the list as having no more, and pageIndex is still
                                // raised.
                                if (entity.getServerList().size()>0){
                                    servers.addAll(entity.getServerList());
                                    adapter.servers = servers;
                                    adapter.notifyDataSetChanged();
                                }else{
                                    recyclerView.setNoMore(true);
                                }
                            }
                            // The next load-more asks for the page after this one.
                            pageIndex++;
                        }
                }
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        loadServers();
    }

    @Override
    public void onLoadMore() {
        // Already raised by the last page that arrived, so page numbers count 0, 1, 2 as the user
        // scrolls down.
        loadServers();
    }

    @Override
    public void onItemClick(int position) {
            // The size check skips clicks while servers is empty. Otherwise position is used
            // directly as an index into servers.
            if (servers.size()>0){
                start(GameDetailFragment.newInstance(servers.get(position).getGameID()));
            }
    }
}
