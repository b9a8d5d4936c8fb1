/*
 * Lists the games of one category set, filtered by the selected category ids. The set and ids come
 * in through newInstance and are restored in onCreate; once the enter animation ends, a first page
 * is requested with a key built from them. Each search answer either replaces or extends the list,
 * depending on the pageIndex field. The same answer rebuilds the tag row from its first category
 * set, checks tags whose ids are selected, and registers download entries for unseen games in the
 * shared AppConfig tables. Tag clicks replace the selection with one id and search again from page
 * 0, while pull-to-refresh and load-more drive paging.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.GameListAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.Search;
import com.evrelio.android.app.entity.GameEntity;
import com.evrelio.android.app.entity.SearchCategoryEntity;
import com.evrelio.android.app.entity.SearchCatesetEntity;
import com.evrelio.android.app.entity.SearchResultEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.util.StorageUtils;
import com.evrelio.android.app.widget.TagGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏分类页
 */
public class GameCategoryFragment extends BaseFragment {

    /**
     * The tag row height from the layout, captured before any expand so that collapsing can
     * restore it.
     */
    private int collapsedTagHeight;
    private boolean tagsExpanded;
    private SearchCatesetEntity categorySet;
    private XRecyclerView gameListView;
    private View emptySearchView;
    private BaseEmptyView emptyView;
    private TagGroup categoryTagGroup;

    private ViewGroup expandContainer;
    private ImageView expandButton;
    private View expandDivider;
    private TextView emptyTitleView;

    /**
     * Selected category ids. A tag click replaces the content with one id, and the list is read
     * both when building the search key and when checking tags.
     */
    private List<Long> categoryIds;
    /**
     * All games shown so far, in adapter order; item clicks index into it.
     */
    private List<GameEntity> games;
    /**
     * The next page to request. It is 0 before any results, rises by one after each non-empty
     * page, and is reset to 0 by refresh and tag clicks.
     */
    private int pageIndex;
    private DownloadFacade downloadManager;

    /**
     * The category set and the selected ids are passed by setter and in the bundle, which brings
     * them back when the system recreates the page. The id list is kept as given and later cleared
     * and refilled by tag clicks.
     */
    public static GameCategoryFragment newInstance(SearchCatesetEntity catesetEntity, List<Long> categoryIds) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_CATESET", catesetEntity);
        args.putSerializable("KEY_CATEGORY_IDS", (Serializable) categoryIds);
        GameCategoryFragment fragment = new GameCategoryFragment();
        fragment.setArguments(args);
        // The setters fill the fields at once; onCreate then overwrites them with the bundle
        // values every time the fragment is created.
        fragment.setCategorySet(catesetEntity);
        fragment.setCategoryIds(categoryIds);
        return fragment;
    }

    public GameCategoryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (CommonUtils.isNotNull(args)) {
            categorySet = (SearchCatesetEntity) args.getSerializable("KEY_CATESET");
            categoryIds = (List<Long>) args.getSerializable("KEY_CATEGORY_IDS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadManager = DownloadFacade.getInstance(getActivity());
        setPagerTitle();
        initViews();
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The first search waits for the enter animation, and asks for page 0 with no search text.
        requestSearch(null, buildCategoryKey(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from a pushed page.
        UMengHelper.umengEvent(R.string.event_type_home_search, R.string.event_name_home_search, R.string.event_parameter_home_search_type);
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_notice_view);
        categoryTagGroup = findView(R.id.game_catelist_tag_view);
        findView(R.id.lay_type).bringToFront();
        categoryTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String tag) {
                // The group stays disabled until a search answer or error re-enables it, so taps
                // cannot start overlapping searches.
                categoryTagGroup.setEnabled(false);
                SearchCategoryEntity currentCategory = null;
                // Matching is by title; if two categories share a title the last one is used.
                for (int i = 0; i < categorySet.getCategoryList().size(); i++) {
                    if (categorySet.getCategoryList().get(i).getCateTitle().equals(tag)) {
                        currentCategory = categorySet.getCategoryList().get(i);
                    }
                }
                // The id list is changed in place, so the selection becomes exactly this one id.
                categoryIds.clear();
                categoryIds.add(currentCategory.getCateID());
                pageIndex = 0;
                // The tapped tag's checked state is flipped here, but the answer rebuilds the row
                // and checks it again from categoryIds.
                categoryTagGroup.setTagChecked(position, !categoryTagGroup.isTagChecked(position));
                requestSearch(null, buildCategoryKey(), 0);
            }
        });
        categoryTagGroup.setOnTagGroupListener(new TagGroup.OnTagGroupListener() {
            @Override
            public void onLayoutChanged() {
                updateTagLayout();
            }
        });
        collapsedTagHeight = categoryTagGroup.getLayoutParams().height;

        gameListView = findView(R.id.game_catelist_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        gameListView.setLayoutManager(layoutManager);
        gameListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 so the next answer replaces the list instead of
                // appending to it.
                pageIndex = 0;
                requestSearch(null, buildCategoryKey(), 0);
            }

            @Override
            public void onLoadMore() {
                // pageIndex already holds the next page. The field itself only moves forward when
                // a non-empty page arrives.
                requestSearch(null, buildCategoryKey(), pageIndex);
            }
        });

        expandContainer = findView(R.id.expand_view);
        expandDivider = findView(R.id.expand_line);
        expandButton = findView(R.id.expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded uses WRAP_CONTENT to show every line; collapsed restores the height
                // saved in collapsedTagHeight.
                tagsExpanded = !tagsExpanded;
                if (tagsExpanded) {
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.up_img));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) categoryTagGroup.getLayoutParams();
                    tagParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    categoryTagGroup.setLayoutParams(tagParams);
                } else {
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.down_img));
                    LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) categoryTagGroup.getLayoutParams();
                    tagParams.height = collapsedTagHeight;
                    categoryTagGroup.setLayoutParams(tagParams);
                }
            }
        });
        emptySearchView = findView(R.id.empty_search);
        emptyTitleView = findView(R.id.empty_title);
        emptySearchView.setBackgroundColor(getResources().getColor(android.R.color.white));
        emptyTitleView.setText("啥也没有找到，换个词试试呗！");
    }


    private void requestSearch(String searchKey, String categoryKey, int pageIndex) {
        // Pages hold 20 games, and the search text is always null from this page. The page
        // argument only goes into the request; handleSearchResponse reads the pageIndex field to
        // choose between replacing and appending.
        new DataRequestCreator().setRequest(new Search(searchKey, categoryKey, pageIndex, 20)).setResponseListener(this).commit();
    }

    private void handleSearchResponse(String response) {
        BaseEntity<SearchResultEntity> baseEntity = JsonUtils.fromJson(response, new TypeToken<BaseEntity<SearchResultEntity>>() {
        }.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();

        if ("0".equals(resultCode)) {
            SearchResultEntity resultEntity = baseEntity.getData();
            // An empty first page means no results and shows the empty view; an empty later page
            // means the end, so load-more is stopped.
            if (resultEntity.getGameList() == null || resultEntity.getGameList().size() <= 0) {
                if (pageIndex == 0) {
                    showEmptyState();
                } else {
                    gameListView.setNoMore(true);
                    gameListView.setLoadingMoreEnabled(false);
                }
            } else {
                showResultList();
                if (pageIndex == 0) {
                    // Page 0 empties both the adapter's list and this one, then copies the page
                    // into a new list.
                    clearGameList();
                    games = new ArrayList<>(resultEntity.getGameList());
                } else {
                    games.addAll(resultEntity.getGameList());
                }
                showGames(resultEntity.getGameList());
                // Load-more stays on only after a full page: 20 games keep it enabled, while 13
                // turn it off.
                gameListView.setLoadingMoreEnabled(resultEntity.getGameList().size() >= 20);
                // After page 0 arrives the field becomes 1, so the next load-more asks for page 1.
                pageIndex++;
            }

            List<SearchCatesetEntity> catesetList = resultEntity.getCategorySetList();
            if (catesetList != null && catesetList.size() > 0) {
                // Only the first category set in the answer feeds the tags, and every successful
                // answer that carries one rebuilds them. A tag is checked when its id is in
                // categoryIds.
                List<SearchCategoryEntity> categories = catesetList.get(0).getCategoryList();
                List<String> tags = new ArrayList<>();
                List<Integer> selectedTags = new ArrayList<>();
                SearchCategoryEntity category;
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    tags.add(category.getCateTitle());
                    if (categoryIds != null && categoryIds.contains(category.getCateID())) {
                        selectedTags.add(i);
                    }
                }
                categoryTagGroup.setTags(tags);

                for (int i : selectedTags) {
                    categoryTagGroup.setTagChecked(i, true);
                }

                expandContainer.setVisibility(View.VISIBLE);
            }
        } else {
            showShortToast(resultMessage);
        }
        // Runs for every result code: the tags become clickable again and both spinners stop.
        categoryTagGroup.setEnabled(true);
        gameListView.refreshComplete();
        gameListView.loadMoreComplete();
    }

    @Override
    public boolean onResponseSuccess(int qt, String response, Object... params) {
        switch (qt) {
            // Only query type 19 is handled here; every answer still goes to the base class.
            case 19:
                handleSearchResponse(response);
                break;
        }
        return super.onResponseSuccess(qt, response, params);
    }

    @Override
    public boolean onResponseError(int qt, String response, VolleyError e, Object... params) {
        // On error the tags are released and the refresh and load-more spinners are ended.
        categoryTagGroup.setEnabled(true);
        gameListView.refreshComplete();
        gameListView.loadMoreComplete();
        return super.onResponseError(qt, response, e, params);
    }

    /**
     * 修正Tag长度
     */
    private void updateTagLayout() {
        // Runs only once tags exist. More than two lines shows the expand button and pulls the
        // expand bar up by 10dp. Two lines or fewer hides the button, fixes the bar at 20dp high
        // and shifts the divider up by 10dp.
        if (categoryTagGroup.getChildCount() > 0) {
            int lineCount = categoryTagGroup.getLineCount(categoryTagGroup.getChildCount());
            if (lineCount > 2) {
                expandButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandContainer.getLayoutParams();
                layoutParams.setMargins(0, (int) dpToPx(-10), 0, 0);
                RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) expandDivider.getLayoutParams();
                lineParams.setMargins(lineParams.leftMargin, lineParams.topMargin, (int) dpToPx(7), lineParams.bottomMargin);
            } else {
                expandButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandContainer.getLayoutParams();
                layoutParams.height = (int) dpToPx(20);
                RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) expandDivider.getLayoutParams();
                lineParams.setMargins(lineParams.leftMargin, (int) dpToPx(-10), (int) dpToPx(15), lineParams.bottomMargin);
            }
        }
    }

    /**
     * 清空游戏列表刷新
     */
    public void clearGameList() {
        // Both the adapter's list and the field are emptied; either may not exist yet before the
        // first page.
        GameListAdapter adapter = (GameListAdapter) gameListView.getAdapter();
        if (adapter != null) {
            adapter.games.clear();
            adapter.notifyDataSetChanged();
        }
        if (games != null) {
            games.clear();
        }
    }

    private void showGames(List<GameEntity> games) {
        for (int i = 0; i < games.size(); i++) {
            boolean isAdded = false;
            // A game already in AppConfig.items with the same id is skipped, so repeated pages or
            // refreshes add no second download entry for it.
            for (int k = 0; k < AppConfig.items.size(); k++) {
                if (AppConfig.items.get(k).getId() == games.get(i).getGameId()) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                AppConfig.items.add(downloadManager.createRequest(games.get(i).getGameId(), games.get(i).getGameDownloadUrl(),
                        games.get(i).getGameName()).setIcon(games.get(i).getGameIcon()).setPackageName(games.get(i).getGamePackageName()).build());
                // The counter for a new entry is keyed by the game id as a string: it is 2 when
                // the package is installed and 0 otherwise.
                if (StorageUtils.isPackageInstalled(mActivity, games.get(i).getGamePackageName())) {
                    AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 2);
                } else {
                    AppConfig.counters.put(String.valueOf(games.get(i).getGameId()), 0);
                }
            }
        }

        GameListAdapter adapter = (GameListAdapter) gameListView.getAdapter();
        // The first page creates the adapter with that page's list; later pages are appended to
        // the adapter's list, and the adapter is pointed at the current AppConfig.items.
        if (adapter == null) {
            adapter = new GameListAdapter(getContext(), games, gameListView, AppConfig.items);
            adapter.setOnItemClickListener(new GameListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is looked up in the field rather than the adapter, which works
                    // because both lists receive the same pages in the same order.
                    GameEntity gameEntity = GameCategoryFragment.this.games.get(position);
                    start(GameDetailFragment.newInstance(gameEntity.getGameId()));
                }
            });
            gameListView.setAdapter(adapter);
        } else {
            adapter.games.addAll(games);
            adapter.downloadTasks = AppConfig.items;
        }
        adapter.notifyDataSetChanged();
    }

    public String buildCategoryKey() {
        // Builds type#id1$id2: a set type of 3 with ids 5 and 8 gives 3#5$8. A set with no ids
        // gives 3#, ids with no set give 5$8, and neither gives an empty key.
        StringBuffer keyBuilder = new StringBuffer();
        if (categorySet != null) {
            keyBuilder.append(categorySet.getCatesetType()).append("#");
        }
        if (categoryIds != null && categoryIds.size() > 0) {
            for (int i = 0; i < categoryIds.size(); i++) {
                keyBuilder.append(categoryIds.get(i));
                if (i < categoryIds.size() - 1) {
                    keyBuilder.append("$");
                }
            }
        }
        return keyBuilder.toString();
    }

    /**
     * 展示空状态
     */
    public void showEmptyState() {
        // The result list and the empty view swap visibility; showResultList undoes this.
        gameListView.setVisibility(View.GONE);
        emptySearchView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示列表
     */
    public void showResultList() {
        gameListView.setVisibility(View.VISIBLE);
        emptySearchView.setVisibility(View.GONE);
    }

    public float dpToPx(float dp) {
        // Converts using the screen density: at density 2.0, 7dp becomes 14px. Callers cast the
        // result to int, which drops any fraction.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public void setCategorySet(SearchCatesetEntity categorySet) {
        this.categorySet = categorySet;
    }

    public void setCategoryIds(List<Long> categoryIds) {
        this.categoryIds = categoryIds;
    }

    @Override
    public String setPagerTitle() {
        TextView titleView = findView(R.id.title_tex);
        if (titleView != null) {
            // categorySet must be set before the view is created (onCreate reads it from the
            // bundle), because its title is read here with no null check.
            titleView.setText(categorySet.getCatesetTitle());
        }
        return super.setPagerTitle();
    }

    @Override
    public void setPagerBack() {
        // Binds the title-bar back button, when the layout has one, to goBack.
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

    private void goBack() {
        Object preFragment = getPreFragment();
        // Finishes the activity when this is the bottom fragment; otherwise pops back to the
        // previous one.
        if (CommonUtils.isNull(preFragment)) {
            finish();
        } else {
            pop();
        }
    }
}
