/*
 * Shows the user's gifts as a pull-to-refresh, load-more list filled by paged EvrelioMyGiftInfo
 * requests whose second argument is 1, where GiftAlreadyReceiveFragment passes 0. onRefresh resets
 * pageIndex to 0 and onLoadMore keeps it, and both go through loadData. Successful answers go to
 * handleGiftList, which shows the empty layout, replaces the adapter for page 0, or appends later
 * pages to gifts, and then advances pageIndex. Unlike GiftAlreadyReceiveFragment, a non-"0" result
 * code shows no toast. A row tap opens GiftDetailFragment for that gift.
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

public class GiftExpiredFragment extends BaseFragment implements XRecyclerView.LoadingListener, GiftAdapter.GiftItemClickListener {
    private XRecyclerView recyclerView;
    private BaseEmptyView emptyView;
    private View noNetLayout;
    private View emptyLayout;
    private TextView emptyTitle;
    /**
     * Page requested next; 0 means a fresh first page. It rises after each page that arrives.
     */
    private int pageIndex = 0;
    private GiftAdapter adapter;
    /**
     * The list row clicks index into. It is reassigned for page 0 and appended to for later pages,
     * only in handleGiftList.
     */
    private ArrayList<GiftEntity> gifts = new ArrayList<>();
    /**
     * Only the first request shows the full loading view; after that the list spinners signal
     * progress.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_expired,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // loadData relies on the views that initViews has just bound.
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
     * Without a network the refresh and load-more spinners are stopped here, since no response
     * will come to stop them.
     */
    private void loadData() {
        if (isNetworkAvailable(getActivity())) {
            if (firstLoad){
                firstLoad = false;
                emptyView.showLoading();
            }
            // pageIndex advances only when a successful answer is handled, so after an error the
            // same page is requested again.
            new DataRequestCreator()
                    .setRequest(new EvrelioMyGiftInfo(pageIndex, 1))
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
        // The loading view is cleared before parsing, whatever the result code turns out to be.
        emptyView.showContent();
        handleGiftList(response);
        return super.onResponseSuccess(requestId, response, param);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... param) {
        emptyView.showContent();
        // Errors skip handleGiftList, so both spinners are ended here.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        onRequestFailed(response);
        return super.onResponseError(requestId, response, error, param);
    }

    private void onRequestFailed(String response) {

    }

    private void handleGiftList(String response) {
        BaseEntity<MygiftEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<MygiftEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        // Any code other than "0" is ignored apart from ending the spinners.
        if ("0".equals(resultCode)) {
            MygiftEntity mygiftEntity = baseEntity.getData();
            if (CommonUtils.isNotEmpty(mygiftEntity)){
                // An empty first page shows the empty layout and keeps pageIndex at 0. For
                // example, a refresh with no expired gifts means the next load-more requests page
                // 0 again.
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
                    // Page 0 swaps in a new adapter over the returned list, which drops the rows
                    // from before a refresh.
                    if (pageIndex == 0){
                        gifts.clear();
                        gifts = mygiftEntity.getGiftList();
                        adapter = new GiftAdapter(this,mygiftEntity.getGiftList());
                        adapter.setListener(this);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        // Later pages are appended, for example 5 gifts at pageIndex 1 make
                        // pageIndex 2. An empty later page sets no-more but still advances the
                        // index.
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
        }
        // Every answer ends the refresh and load-more spinners, whatever it brought.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }


    @Override
    public void onRefresh() {
        // Resetting to 0 makes the next answer replace the rows instead of appending to them.
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The index already holds the next page, so the response is appended as a later page.
        loadData();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes gifts directly, so a tap only works while gifts matches the rows
        // shown.
        if (gifts.size()>0) {
            start(GiftDetailFragment.newInstance(gifts.get(position).getGiftID()));
        }
    }
}
