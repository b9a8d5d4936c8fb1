/*
 * Shows the user's gifts as a pull-to-refresh, load-more list filled by paged EvrelioMyGiftInfo
 * requests whose second argument is 0. onViewCreated binds the views and then calls loadData.
 * onRefresh resets pageIndex to 0 before loading, while onLoadMore sends the current pageIndex
 * unchanged. Each successful answer goes through handleGiftList, which does one of three things
 * and then advances pageIndex: it shows the empty layout, rebuilds the adapter for page 0, or
 * appends a later page to the shared gifts list. Tapping a row opens GiftDetailFragment for that
 * gift's ID.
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
import com.evrelio.android.app.adapter.GiftAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioMyGiftInfo;
import com.evrelio.android.app.entity.GiftEntity;
import com.evrelio.android.app.entity.MygiftEntity;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.util.ArrayList;

/**
 * The fragment is its own refresh, load-more and row-click listener. It also passes itself as the
 * response listener, so answers come back through the overridden onResponseSuccess and
 * onResponseError.
 */
public class GiftAlreadyReceiveFragment extends BaseFragment implements XRecyclerView.LoadingListener, GiftAdapter.GiftItemClickListener {

    private XRecyclerView recyclerView;
    private BaseEmptyView emptyView;
    private View noNetLayout;
    private View emptyLayout;
    private TextView emptyTitle;
    /**
     * Page requested next: 0 means a fresh first page, and it rises by one after each page that
     * arrives.
     */
    private int pageIndex = 0;
    private GiftAdapter adapter;
    /**
     * Rows that clicks index into. It is replaced outright for page 0 and extended for later
     * pages, both only in handleGiftList.
     */
    private ArrayList<GiftEntity> gifts = new ArrayList<>();
    /**
     * Only the very first request shows the full loading view; later refreshes and load-mores rely
     * on the list's own spinners.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_already_receive,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews must run first, because loadData uses emptyView, recyclerView and noNetLayout.
        loadData();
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

    }

    /**
     * Without a network the refresh and load-more spinners are stopped by hand, since no response
     * will arrive to stop them.
     */
    private void loadData() {
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad){
                firstLoad = false;
                emptyView.showLoading();
            }
            // pageIndex is read when the request is built and only advanced by handleGiftList. A
            // failed request therefore leaves it unchanged, and the same page is asked for again.
            new DataRequestCreator()
                    .setRequest(new EvrelioMyGiftInfo(pageIndex, 0))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }
    }

    @Override
    public boolean onResponseSuccess(int requestId, String response, Object... param) {
        Log.i(TAG, "onResponseSuccess: " + response);
        // The loading view is cleared before parsing, so it goes away even when the result code is
        // not "0".
        emptyView.showContent();
        handleGiftList(response);
        return super.onResponseSuccess(requestId, response, param);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... param) {
        // Errors never reach handleGiftList, so the spinners are ended here instead.
        emptyView.showContent();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        onRequestFailed(response);
        return super.onResponseError(requestId, response, error, param);
    }

    private void onRequestFailed(String response) {

    }

    private void handleGiftList(String response) {
        // A result code of "0" means success; any other code is shown in a short toast with its
        // message.
        BaseEntity<MygiftEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<MygiftEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            MygiftEntity mygiftEntity = baseEntity.getData();
            if (CommonUtils.isNotEmpty(mygiftEntity)){
                // For an empty first page, the empty layout is shown and pageIndex stays 0. For
                // example, a refresh that returns no gifts leaves the index at 0, so the next
                // load-more asks for page 0 again.
                if (mygiftEntity.getGiftList().size()==0 && pageIndex==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getActivity().getResources().getString(R.string.no_mygift_data_mesg));
                    // The rows of an earlier page 0 go, so none can be tapped under the empty layout.
                    if (!CommonUtils.isEmpty(adapter)){
                        adapter.gifts.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    emptyLayout.setVisibility(View.GONE);
                    // For page 0, a new adapter over the returned list is attached, which drops
                    // every row held before a refresh.
                    if (pageIndex == 0){
                        gifts.clear();
                        gifts = mygiftEntity.getGiftList();
                        adapter = new GiftAdapter(this,mygiftEntity.getGiftList());
                        adapter.setListener(this);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        // For a later page, suppose pageIndex is 2 and 10 gifts arrive: they are
                        // appended and pageIndex becomes 3. An empty later page instead marks the
                        // list as having no more, yet pageIndex still advances.
                        if (mygiftEntity.getGiftList().size()>0){
                            gifts.addAll(mygiftEntity.getGiftList());
                            adapter.gifts = gifts;
                            adapter.notifyDataSetChanged();
                        }else{
                            recyclerView.setNoMore(true);
                        }
                    }
                    // The next load-more asks for the page after this one.
                    pageIndex++;
                }
            }
        }else{
            showShortToast(resultMessage, resultCode);
        }
        // Every answer ends the refresh and load-more spinners, whatever it brought.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }


    @Override
    public void onRefresh() {
        // A refresh always starts again from page 0, so handleGiftList replaces the rows rather
        // than appending.
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The index already holds the next page, so the response is read as a later page and
        // appended.
        loadData();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes gifts directly, so the tap only works while that list matches the
        // rows on screen.
        if (gifts.size()>0) {
            start(GiftDetailFragment.newInstance(gifts.get(position).getGiftID()));
        }
    }
}
