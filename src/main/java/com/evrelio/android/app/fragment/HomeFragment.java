/*
 * Shows a paged, pull-to-refresh list of games with an optional banner header, and mirrors that
 * list into the shared download state in AppConfig. loadData sends a homepage request for the
 * current page. The answer comes back through onResponseSuccess or onResponseError, and
 * parseHomeData either rebuilds the list (page 0) or appends to it. For every game held, a
 * download request is built into AppConfig.items and an install marker is written to
 * AppConfig.counters, and the adapter reads that same items list. A broadcast receiver and
 * onHiddenChanged point the adapter back at AppConfig.items and redraw it.
 */
package com.evrelio.android.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.BannerAdapter;
import com.evrelio.android.app.adapter.GameListAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioHomepageInfo;
import com.evrelio.android.app.dialog.ShareDialogFragment;
import com.evrelio.android.app.entity.GameEntity;
import com.evrelio.android.app.entity.HomePageEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.util.StorageUtils;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;
import com.zanlabs.widget.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener, GameListAdapter.OnItemClickListener {


    private BaseEmptyView emptyView;
    private XRecyclerView recyclerView;

    private View pagerRightView;
    private View noDataLayout;

    /**
     * Zero-based index of the page requested next; 0 means a refresh, which replaces the list, and
     * any larger value appends. It rises after each page that arrives.
     */
    private int page = 0;
    private ArrayList<GameEntity> games = new ArrayList<>();
    private GameListAdapter gameAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Banner header inflated in initViews but only attached to the list once a refresh returns at
     * least one ad; headerAdded keeps it from being attached twice.
     */
    private View headerView;
    private InfiniteViewPager viewPager;
    private CirclePageIndicator indicator;
    private DownloadFacade downloadManager;
    private Context context;

    private boolean headerAdded = false;

    /**
     * Only the ".ACTION_HOME_REFRESH" action is handled; any other action is ignored. If no answer
     * has built the adapter yet, the broadcast does nothing.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(".ACTION_HOME_REFRESH")) {
                if (gameAdapter != null) {
                    gameAdapter.downloadTasks = AppConfig.items;
                    gameAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private IntentFilter intentFilter;
    /**
     * Makes sure the full-screen loading state is shown only for the first request; later
     * refreshes and load-mores rely on the list's own spinners.
     */
    private boolean firstLoad = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        downloadManager = DownloadFacade.getInstance(context);
        initViews();
        loadData();
        // The filter doubles as a registration flag, so a view that is recreated while this
        // instance lives does not register the receiver twice.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(".ACTION_HOME_REFRESH");
            context.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengHelper.umengEvent(R.string.event_type_home_game, R.string.event_name_home_game, R.string.event_parameter_null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, using the Activity saved there as the
        // context.
        context.unregisterReceiver(refreshReceiver);
    }

    /**
     * When the fragment becomes visible again, the adapter is re-pointed at AppConfig.items so
     * download progress changed elsewhere is drawn. Hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (gameAdapter != null) {
            if (!hidden) {
                gameAdapter.downloadTasks = AppConfig.items;
                gameAdapter.notifyDataSetChanged();
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_content_recharge);
        recyclerView = findView(R.id.xRcycView);
        pagerRightView = findView(R.id.lay_pager_right);
        noDataLayout = findView(R.id.no_data_lay);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);

        recyclerView.setLoadingListener(this);

        headerView = View.inflate(getActivity(), R.layout.header, null);
        viewPager = (InfiniteViewPager) headerView.findViewById(R.id.home_viewpager);
        indicator = (CirclePageIndicator) headerView.findViewById(R.id.home_indicator);

        findView(R.id.imv_user_center).setOnClickListener(this);

        findView(R.id.no_data_lay).setOnClickListener(this);

        initPagerRight();

        // Pauses the image pipeline while a fling settles and resumes it once scrolling stops, so
        // images are not fetched for rows flying past. Dragging leaves the pipeline as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes parseHomeData replace the list, header and download items rather
        // than append.
        page = 0;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page already holds the next one, so parseHomeData sees a non-zero page and appends.
        loadData();
    }

    @Override
    public void onItemClick(int position) {
        // Does nothing while the list is empty. The position is assumed to index games directly,
        // in step with the adapter's rows.
        if (games.size() > 0) {
            startForResult(GameDetailFragment.newInstance(games.get(position).getGameId()), 1);
        }
    }

    public void initPagerRight() {
        ImageView rightBtn = findView(R.id.imv_pager_right);
        rightBtn.setImageResource(R.drawable.ic_nav_download);
        rightBtn.setVisibility(View.VISIBLE);
        pagerRightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_lay:
                // Tapping the no-data layout retries from the first page, as a refresh would.
                page = 0;
                loadData();
                break;
            case R.id.imv_user_center:
                showShareDialog();
                break;
            case R.id.lay_pager_right:
                DownloadFacade.openDownloadPage(context);
                break;
        }
    }

    private void showShareDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SHARE_TITLE", "好游戏 好福利 就来Playzone！");
        bundle.putString("KEY_SHARE_DESC", "什么最好玩？下载PlayzoneApp，上去乐，乐在其中！");
        bundle.putString("KEY_SHARE_IMAGE_URL", "http://share.example/share_sql.png");
        String className = ShareDialogFragment.class.getName();
        // The dialog is created by class name with the share title, description and image in its
        // argument bundle, then shown under its class name as tag.
        Fragment fragment = instantiate(mActivity, className, bundle);

        ((ShareDialogFragment) fragment).show(getFragmentManager(), ShareDialogFragment.class.getName());
    }

    /**
     * Without a network, the refresh and load-more spinners are stopped and the no-data layout is
     * shown so the user can tap to retry; no request is sent.
     */
    private void loadData() {
        // When online, a request is sent for the current page with this fragment as listener, and
        // the no-data layout is hidden before any answer arrives.
        if (isNetworkAvailable(getActivity())) {
            if(firstLoad){
                firstLoad = false;
                emptyView.showLoading();
            }
            new DataRequestCreator().setRequest(new EvrelioHomepageInfo(page)).setResponseListener(this).commit();
            noDataLayout.setVisibility(View.GONE);
        } else {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onResponseSuccess(int action, String content, Object... extra) {
        Log.i(TAG, "onResponseSuccess: " + content);
        // Leaves the loading state before parsing, so the list shows even when parseHomeData finds
        // a non-zero result code.
        emptyView.showContent();
        parseHomeData(content);
        return super.onResponseSuccess(action, content, extra);
    }

    @Override
    public boolean onResponseError(int action, String msg, VolleyError error, Object... extra) {
        // Stops both spinners so a failed refresh or load-more does not spin forever. The page
        // number is not changed, so the next attempt asks for the same page.
        emptyView.showContent();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        handleError(msg);
        return super.onResponseError(action, msg, error, extra);
    }

    private void handleError(String content) {
    }

    /**
     * Any result code other than "0", or an empty payload, leaves the list and AppConfig
     * untouched; every answer ends the refresh and load-more spinners.
     */
    private void parseHomeData(String content) {
        // The JSON is read as BaseEntity holding a HomePageEntity; the cast below relies on this
        // type token.
        BaseEntity baseEntity = JsonUtils.fromJson(content, new TypeToken<BaseEntity<HomePageEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            HomePageEntity homePageEntity = (HomePageEntity) baseEntity.getData();
            if (CommonUtils.isNotEmpty(homePageEntity)) {
                if (page == 0) {//刷新
                    // The banner is rebuilt only on a refresh with ads. With no ads, a header
                    // added earlier stays in place with its old adapter.
                    if (homePageEntity.getAdList().size() > 0) {
                        if (!headerAdded) {
                            recyclerView.addHeaderView(headerView);
                            headerAdded = true;
                        }
                        // A single ad disables swiping, so the pager does not cycle one page. Two
                        // or more ads allow it.
                        if (homePageEntity.getAdList().size() == 1) {
                            viewPager.setNoScroll(true);
                        } else {
                            viewPager.setNoScroll(false);
                        }
                        // A new adapter is set for each refresh, auto-scroll is started with a
                        // time of 3000, and the indicator is bound again to follow the new pages.
                        bannerAdapter = new BannerAdapter(context, homePageEntity.getAdList());
                        viewPager.setAdapter(bannerAdapter);
                        viewPager.setAutoScrollTime(3000);
                        viewPager.startAutoScroll();
                        indicator.setViewPager(viewPager);
                    }
                    // After a refresh, games becomes the list returned by the server, so later
                    // appends go into that list.
                    games.clear();
                    games = homePageEntity.getGameList();
                    // AppConfig.items is cleared and rebuilt in the same order as games, so index
                    // i of both lists refers to the same game.
                    AppConfig.items.clear();
                    for (int i = 0; i < games.size(); i++) {
                        AppConfig.items.add(downloadManager.createRequest(
                                games.get(i).getGameId(),
                                games.get(i).getGameDownloadUrl(),
                                games.get(i).getGameName())
                                .setIcon(games.get(i).getGameIcon())
                                .setPackageName(games.get(i).getGamePackageName())
                                .build());
                        //标记已安装的游戏

                        if (StorageUtils.isPackageInstalled(mActivity, games.get(i).getGamePackageName())) {
                            // Each game id, as a string, maps to 2 if its package is installed and
                            // 0 if not. Entries for games that are no longer listed are not
                            // removed.
                            AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 2);
                        } else {
                            AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 0);
                        }
                    }
                    // A new adapter is built on each refresh around the server's list and the
                    // shared items list, then attached to the list view.
                    gameAdapter = new GameListAdapter(getActivity(), homePageEntity.getGameList(), recyclerView, AppConfig.items);
                    gameAdapter.setOnItemClickListener(this);
                    recyclerView.setAdapter(gameAdapter);
                    gameAdapter.notifyDataSetChanged();
                } else {
                    if (homePageEntity.getGameList().size() > 0) {
                        games.addAll(homePageEntity.getGameList());
                        // Every download request is rebuilt for the whole list, not just the new
                        // page. For example, 20 held games plus 10 new ones give 30 requests.
                        AppConfig.items.clear();
                        for (int i = 0; i < games.size(); i++) {
                            AppConfig.items.add(downloadManager.createRequest(games.get(i).getGameId(),
                                    games.get(i).getGameDownloadUrl(),
                                    games.get(i).getGameName())
                                    .setIcon(games.get(i).getGameIcon())
                                    .setPackageName(games.get(i).getGamePackageName())
                                    .build());
                            if (StorageUtils.isPackageInstalled(mActivity, games.get(i).getGamePackageName())) {
                                AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 2);
                            } else {
                                AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 0);
                            }
                        }
                        // The existing adapter from the last refresh is reused. Its game and
                        // download lists are replaced in place, then redrawn.
                        gameAdapter.games = games;
                        gameAdapter.downloadTasks = AppConfig.items;
                        gameAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging.
                        recyclerView.setNoMore(true);
                    }
                }
                // The next load-more asks for the page after this one.
                page += 1;
            }
        }
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }
}
