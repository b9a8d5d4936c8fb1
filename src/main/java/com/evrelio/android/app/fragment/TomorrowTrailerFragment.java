/*
 * Shows a paged, pull-to-refresh list of server entries for the second tab of the open-service
 * pager. It requests pages with second argument 2 and its own empty-message string. loadServers
 * asks for pageIndex, and the response flows through onResponseSuccess into parseResponse. There
 * the list is emptied, rebuilt on page 0 or extended on later pages, and pageIndex moves up by one
 * when rows are handled. Refresh and the no-network retry start over at page 0, while load-more
 * keeps counting up. Tapping a row opens the detail page for that row's game.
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
 * 明日预告
 */

public class TomorrowTrailerFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        ServerAdapter.ServerItemClickListener {

    private XRecyclerView recyclerView;
    private View emptyLayout,noNetLayout;
    private TextView emptyTitle;
    /**
     * Zero-based page requested next; reset to 0 on refresh or retry, raised by one after each page
     * that arrives.
     */
    private int pageIndex = 0;
    /**
     * Holds the rows used for item clicks. A page-0 load points it at the response's list, and
     * later pages are added to it before the adapter is given it.
     */
    private ArrayList<ServerEntity> servers = new ArrayList<>();
    private BaseEmptyView emptyView;
    private ServerAdapter adapter;
    /**
     * Cleared by the first request, so the full loading view appears only once and later loads use
     * the list's spinners.
     */
    private boolean firstLoad = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tomorrow_trailer, container, false);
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
        // Records an analytics event with the tomorrow parameter each time this page resumes.
        UMengHelper.umengEvent(R.string.event_type_open_service,R.string.event_name_open_service, R.string.event_parameter_open_service_tomorrow);
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_content_recharge);
        emptyLayout = findView(R.id.empty_lay);
        noNetLayout = findView(R.id.no_net_lay);
        emptyTitle = findView(R.id.empty_title);
        recyclerView = findView(R.id.xRcycView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingListener(this);
        // Tapping the no-network layout reloads from page 0.
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                loadServers();
            }
        });
    }

    private void loadServers() {
        // When a network is available, the request goes out and the no-network layout is hidden.
        // Unlike the today tab, the no-network layout is not brought to the front here.
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad){
                firstLoad = false;
                emptyView.showLoading();
            }
            new DataRequestCreator()
                    .setRequest(new EvrelioOpenServiceInfo(pageIndex, 2))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            // Ends a pending pull-to-refresh or load-more spinner, since no request will arrive to
            // end it.
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String response, Object... args) {
        Log.i(TAG, "onResponseSuccess: " + response);
        // Clears the first load's loading view before parsing, whatever the response holds.
        this.emptyView.showContent();
        parseResponse(response);
        return super.onResponseSuccess(requestCode, response, args);
    }

    @Override
    public boolean onResponseError(int requestCode, String response, VolleyError error, Object... args) {
        // A failed request leaves pageIndex and the rows as they were, so a later load-more
        // retries the same page.
        this.emptyView.showContent();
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
        // Only result code "0" changes the list; other codes leave the screen as it was. Every
        // answer ends the refresh and load-more spinners.
        if ("0".equals(code)) {
            OpenserviceEntity entity = base.getData();
            if (CommonUtils.isNotEmpty(entity)){
                // An empty first page shows the empty layout with its own message and clears any
                // existing adapter's rows. pageIndex stays at 0 here; for instance, a refresh that
                // returns nothing leaves the next request still at page 0.
                if (entity.getServerList().size()==0&&pageIndex==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getActivity().getResources().getString(R.string.no_data_mesg2));
                    if (!CommonUtils.isEmpty(adapter)){
                        adapter.servers.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    emptyLayout.setVisibility(View.GONE);
                    // Page 0 swaps in a new adapter, which drops earlier rows. For example, 8 rows
                    // back leaves servers with 8 and pageIndex at 1.
                    if (pageIndex==0){
                        servers.clear();
                        servers  = entity.getServerList();
                        adapter = new ServerAdapter(getActivity(),entity.getServerList());
                        adapter.setListener(this);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        // A non-empty later page is appended: 8 rows plus 8 on page 1 gives 16,
                        // and pageIndex becomes 2. An empty later page only switches the list to
                        // its no-more state, though pageIndex is still raised.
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
        // Already raised by the last page that arrived, so pages count 0, 1, 2 as the user scrolls.
        loadServers();
    }

    @Override
    public void onItemClick(int position) {
        // Clicks are ignored while servers is empty. Otherwise position indexes servers directly.
        if (servers.size()>0){
            start(GameDetailFragment.newInstance(servers.get(position).getGameID()));
        }
    }
}
