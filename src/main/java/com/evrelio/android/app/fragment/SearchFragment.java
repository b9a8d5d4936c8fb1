/*
 * Runs the search screen, which switches among three panels: the category list, the hot word and
 * history panel, and the result list. On view creation it requests categories and hot words and
 * wires up the search bar and panels. Focusing the text box shows the hot word panel and hides the
 * parent's bottom bar; cancel restores the category list. performSearch moves the keyword to the
 * front of the history, saves the history in default shared preferences, resets paging and sends
 * the request. onResponseSuccess routes each reply by request code to a handler that parses the
 * JSON and fills a panel. currentPage and currentKeyword are shared by performSearch, the refresh
 * and load-more listeners and handleSearchResponse.
 */
package com.evrelio.android.app.fragment;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.GameListAdapter;
import com.evrelio.android.app.adapter.SearchCatesetAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.Search;
import com.evrelio.android.app.data.SearchCategory;
import com.evrelio.android.app.data.SearchHotword;
import com.evrelio.android.app.entity.GameEntity;
import com.evrelio.android.app.entity.SearchCategoryEntity;
import com.evrelio.android.app.entity.SearchCatesetEntity;
import com.evrelio.android.app.entity.SearchHotwordEntity;
import com.evrelio.android.app.entity.SearchResultEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.route.UrlRouter;
import com.evrelio.android.app.widget.SearchBar;
import com.evrelio.android.app.widget.SearchCatesetView;
import com.evrelio.android.app.widget.SearchHotwordView;
import com.evrelio.android.app.widget.SearchResultView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements SearchCatesetView.OnCategoryClickListener {

    /**
     * Shown whenever a request is skipped for lack of network, and brought to the front over the
     * panels; tapping it retries.
     */
    private View noNetLayout;

    private SearchBar searchBar;
    private EditText searchEditText;

    private ViewGroup mainContainer;
    private RecyclerView categoryContainer;
    private SearchHotwordView hotwordView;
    private SearchResultView resultView;

    private List<SearchCatesetEntity> categorySets;
    private List<SearchHotwordEntity> hotwords;
    /**
     * Most recent first, without duplicates; loaded in setupViews and saved after every change.
     */
    private List<String> searchHistory;
    /**
     * Index of the next page to request. A new search or a refresh resets it to 0, and
     * handleSearchResponse advances it only after a non-empty page.
     */
    private int currentPage;
    /**
     * Keyword reused by refresh and load-more, which do not read the text box.
     */
    private String currentKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noNetLayout = findView(R.id.no_net_lay);
        // Both requests are only sent here; their replies come back later through
        // onResponseSuccess.
        loadCategories();
        loadHotwords();

        setupSearchBar();
        setupViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        UMengHelper.umengEvent(R.string.event_type_home_search, R.string.event_name_home_search, R.string.event_parameter_home_search_box);

    }

    private void setupViews() {
        mainContainer = findView(R.id.search_main_container);
        categoryContainer = findView(R.id.search_category_container);

        hotwordView = findView(R.id.search_hotword_container);

        resultView = findView(R.id.search_result_container);
        resultView.setItemClickListener(new GameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the game list held by the result view, which
                // handleSearchResponse replaces or extends.
                GameEntity gameEntity = resultView.getGameList().get(position);
                start(GameDetailFragment.newInstance(gameEntity.getGameId()));
            }
        });

        resultView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes handleSearchResponse replace the list instead of
                // appending to it.
                currentPage = 0;
                requestSearch(currentKeyword, null, currentPage);
            }

            @Override
            public void onLoadMore() {
                // The page counter already holds the next page; handleSearchResponse increments it
                // only once a non-empty page comes back.
                requestSearch(currentKeyword, null, currentPage);
            }
        });

        // The decoration adds 30 pixels of space below every category-set row.
        categoryContainer.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryContainer.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 30;
            }
        });
        categoryContainer.setVisibility(View.VISIBLE);

        // Read from preferences once here; later changes go through this list and are written back
        // with saveSearchHistory.
        searchHistory = loadSearchHistory();
        hotwordView.setHistorys(searchHistory);

        hotwordView.setOnSearchHotwordListener(new SearchHotwordView.OnSearchHotwordListener() {
            @Override
            public void onHotwordClick(int position, String value) {
                SearchHotwordEntity hotword = null;
                // A hot word that has its own URL opens that route and skips the search. Otherwise
                // the word is typed into the box and searched like any other keyword.
                if (position < hotwords.size()) {
                    hotword = hotwords.get(position);
                }
                if (hotword != null && CommonUtils.isNotEmpty(hotword.getUrl())) {
                    hideSoftInput();
                    UrlRouter.open(hotword.getUrl());
                    UMengHelper.umengEvent(R.string.event_type_search, R.string.event_name_search, R.string.event_parameter_search_hot);

                } else {

                    searchEditText.setText(value);
                    performSearch();

                }
            }

            @Override
            public void onHistoryClick(int position, String value) {
                searchEditText.setText(value);
                performSearch();
                UMengHelper.umengEvent(R.string.event_type_search, R.string.event_name_search, R.string.event_parameter_search_history);

            }

            @Override
            public void onHistoryRemove(int position, String value) {
                // Removes by position, which matches the order of the list last passed to
                // setHistorys.
                searchHistory.remove(position);
                saveSearchHistory(searchHistory);
                hotwordView.setHistorys(searchHistory);
            }

            @Override
            public void onHistoryClear() {
                searchHistory.clear();
                saveSearchHistory(searchHistory);
                hotwordView.setHistorys(null);
                UMengHelper.umengEvent(R.string.event_type_search, R.string.event_name_search, R.string.event_parameter_search_clean);

            }
        });
        // Retrying re-requests categories and hot words and rebinds the search bar; each request
        // hides this layout again if the network is back.
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
                loadHotwords();
                setupSearchBar();

            }
        });
    }

    private void setupSearchBar() {
        searchBar = findView(R.id.search_bar);
        searchBar.setOnSearchBarListener(new SearchBar.OnSearchBarListener() {
            @Override
            public void onSearch() {
                performSearch();
            }

            @Override
            public void onCancel() {

                hotwordView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                categoryContainer.setVisibility(View.VISIBLE);
                // Emptying the results means the next search starts from a blank list.
                resultView.clearGameList();


                searchEditText.setText("");
                searchEditText.clearFocus();
                searchBar.hideCancelButton();
                hideSoftInput();

                // The bottom bar belongs to the parent fragment's view, so the parent must be a
                // SupportFragment. Cancel shows the bar again after focus hid it.
                View tabView = ((me.yokeyword.fragmentation.SupportFragment) getParentFragment()).getView().findViewById(R.id.main_bottomBar);
                tabView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onClear() {
                searchEditText.setText("");
            }
        });
        searchBar.refreshButtons();

        searchEditText = findView(R.id.nav_search_text);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus switches panels. When performSearch clears focus, the next
                // panel change comes from handleSearchResponse.
                if (hasFocus) {

                    resultView.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.GONE);
                    hotwordView.setVisibility(View.VISIBLE);

                    searchBar.showCancelButton();
                    searchBar.refreshButtons();

                    View tabView = ((me.yokeyword.fragmentation.SupportFragment) getParentFragment()).getView().findViewById(R.id.main_bottomBar);
                    tabView.setVisibility(View.GONE);


                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one search per key press instead of one for down
                // and one for up. Returning false lets the key event go on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    performSearch();
                }

                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown exactly when the box holds text.
                if (searchEditText.getText().length() > 0) {
                    searchBar.showClearButton();
                } else {
                    searchBar.hideClearButton();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void performSearch() {
        String keyword = searchEditText.getText().toString();
        // An empty keyword sends no request; it shows a prompt, puts focus back on the box and
        // opens the keyboard.
        if (CommonUtils.isEmpty(keyword)) {
            Toast.makeText(getContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            searchEditText.requestFocus();
            showSoftInput(searchEditText);
            return;
        }

        // Removing any existing copy before inserting at index 0 moves a repeated keyword to the
        // front: history [a, b, c] with search "b" becomes [b, a, c].
        if (searchHistory.contains(keyword)) {
            searchHistory.remove(keyword);
        }

        // A new keyword always starts at page 0, so its first response replaces the previous
        // results.
        currentPage = 0;
        currentKeyword = keyword;

        searchHistory.add(0, keyword);
        hotwordView.setHistorys(searchHistory);
        searchEditText.clearFocus();

        saveSearchHistory(searchHistory);


        requestSearch(keyword, null, currentPage);
        hideSoftInput();
    }

    // History entries are stored as one string joined by "###"
    private List<String> loadSearchHistory() {
        // An absent key gives an empty list. Empty segments are skipped, so the stored "b###a###"
        // reads back as [b, a].
        List<String> historys = new ArrayList<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();
        String histories = pref.getString("SEARCH_HISTORY", null);
        if (CommonUtils.isNotEmpty(histories)) {
            String[] array = histories.split("###");
            for (String history : array) {
                if (CommonUtils.isNotEmpty(history)) {
                    historys.add(history);
                }
            }
        }
        return historys;
    }

    private void saveSearchHistory(List<String> historys) {
        // Each non-empty entry is followed by "###": [b, a] is stored as "b###a###".
        StringBuffer sb = new StringBuffer();
        if (historys != null && historys.size() > 0) {
            for (String history : historys) {
                if (CommonUtils.isNotEmpty(history)) {
                    sb.append(history).append("###");
                }
            }
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();
        String histories = sb.toString();
        // An empty history removes the key instead of storing an empty string, so
        // loadSearchHistory sees it as absent.
        if (CommonUtils.isEmpty(histories)) {
            editor.remove("SEARCH_HISTORY");
        } else {
            editor.putString("SEARCH_HISTORY", histories);
        }
        // commit writes synchronously, so the history is on disk before the search request goes
        // out.
        editor.commit();
    }



    private void loadCategories() {

        // Without network no request is sent; the retry layout is shown instead, and tapping it
        // calls this method again.
        if (isNetworkAvailable(getActivity())) {
            new DataRequestCreator()
                    .setRequest(new SearchCategory())
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }



    }

    private void loadHotwords() {
        if (isNetworkAvailable(getActivity())) {
            new DataRequestCreator()
                    .setRequest(new SearchHotword())
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }

    }

    private void requestSearch(String keyword, String categoryId, int pageIndex) {

        if (isNetworkAvailable(getActivity())) {
            // Pages hold 20 games. handleSearchResponse uses the same 20 to decide whether
            // load-more stays enabled. The category argument is null for every call in this class.
            new DataRequestCreator()
                    .setRequest(new Search(keyword, categoryId, pageIndex, 20))
                    .setResponseListener(this)
                    .commit();
            noNetLayout.setVisibility(View.GONE);
        } else {
            // No response will come to stop the refresh and load-more indicators.
            resultView.getRecyclerView().refreshComplete();
            resultView.getRecyclerView().loadMoreComplete();
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.bringToFront();
        }


    }

    /**
     * Result code "0" means success. The "CategorySetList" entry becomes the adapter's data, with
     * this fragment as the category click listener. Any other code leaves the list as it was.
     */
    private void handleCategoryResponse(String message) {

        Type type = new TypeToken<BaseEntity<Map<String, List<SearchCatesetEntity>>>>() {
        }.getType();
        // Assumes a parseable body. A null result from fromJson throws at getResultCode.
        BaseEntity<Map<String, List<SearchCatesetEntity>>> data = JsonUtils.fromJson(message, type);
        String code = data.getResultCode();
        data.getResultMessage();
        if ("0".equals(code)) {

            Map<String, List<SearchCatesetEntity>> categories = data.getData();
            categorySets = categories.get("CategorySetList");
            SearchCatesetAdapter adapter = new SearchCatesetAdapter(getContext(), categorySets);
            adapter.setCategoryClickListener(this);
            categoryContainer.setAdapter(adapter);


        }
    }

    private void handleHotwordResponse(String message) {
        Type type = new TypeToken<BaseEntity<Map<String, List<SearchHotwordEntity>>>>() {
        }.getType();
        BaseEntity<Map<String, List<SearchHotwordEntity>>> data = JsonUtils.fromJson(message, type);
        String code = data.getResultCode();
        data.getResultMessage();
        if ("0".equals(code)) {

            Map<String, List<SearchHotwordEntity>> hotwordMap = data.getData();
            // Kept in a field so onHotwordClick can look up a word's URL by position. Every index
            // goes to setHighHotwords, so three words give [0, 1, 2].
            hotwords = hotwordMap.get("HotwordList");
            List<String> hotwordList = new ArrayList<>();
            List<Integer> highDots = new ArrayList<>();
            for (int i = 0; i < hotwords.size(); i++) {
                hotwordList.add(hotwords.get(i).getKeyword());
                highDots.add(i);
            }
            hotwordView.setHotwords(hotwordList);
            hotwordView.setHighHotwords(highDots);

        }
    }

    /**
     * Any successful reply switches to the result panel, whether or not it holds games. A failure
     * code shows the server message and leaves the list unchanged.
     */
    private void handleSearchResponse(String message) {
        Type type = new TypeToken<BaseEntity<SearchResultEntity>>() {
        }.getType();
        BaseEntity<SearchResultEntity> data = JsonUtils.fromJson(message, type);
        String code = data.getResultCode();
        String msg = data.getResultMessage();
        if ("0".equals(code)) {
            SearchResultEntity result = data.getData();
            List<GameEntity> gameList = result.getGameList();

            resultView.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
            hotwordView.setVisibility(View.GONE);

            // An empty first page shows the empty view. An empty later page shows a toast and
            // disables load-more, since there is nothing left to fetch.
            if (gameList == null || gameList.isEmpty()) {
                if (currentPage == 0) {
                    resultView.showEmptyView();
                } else {


                    showShortToast("已无更多", code);
                    resultView.getRecyclerView().setLoadingMoreEnabled(false);
                }
            } else {
                if (currentPage == 0) {
                    resultView.clearGameList();
                    resultView.setGameList(gameList);
                } else {
                    resultView.addGameList(gameList);
                }
                // Load-more stays enabled only after a full page: 20 games keeps it on, 13 turns
                // it off.
                resultView.getRecyclerView().setLoadingMoreEnabled(!(gameList.size() < 20));

                // Advancing only here means an empty page or an error leaves the counter on the
                // same page, so the next load-more asks for that page again.
                currentPage += 1;
            }
        } else {

            showShortToast(msg, code);

        }
        // The indicators stop after every reply, successful or not, so a pull or load-more never
        // stays spinning.
        resultView.getRecyclerView().refreshComplete();
        resultView.getRecyclerView().loadMoreComplete();
    }


    @Override
    public boolean onResponseSuccess(int requestCode, String message, Object... args) {
        // Codes 17, 18 and 19 go to the category, hot word and search handlers; any other code
        // falls through to the base class. The base result is returned in every case.
        if (requestCode == 17) {
            handleCategoryResponse(message);
        } else if (requestCode == 18) {
            handleHotwordResponse(message);
        } else if (requestCode == 19) {
            handleSearchResponse(message);
        }
        return super.onResponseSuccess(requestCode, message, args);
    }

    @Override
    public boolean onResponseError(int requestCode, String message, VolleyError error, Object... args) {
        // A failed search stops the refresh and load-more indicators as a response does.
        resultView.getRecyclerView().refreshComplete();
        resultView.getRecyclerView().loadMoreComplete();
        return super.onResponseError(requestCode, message, error, args);
    }

    @Override
    public String setPagerTitle() {
        // Title of this fragment as a pager page.
        return "搜索";
    }

    @Override
    public void onCategoryClick(SearchCatesetView view, int categoryPosition) {

        // Opens the category screen with the whole category set and a one-element id list holding
        // the tapped category's id.
        SearchCatesetEntity cateset = view.getCateset();
        SearchCategoryEntity category = cateset.getCategoryList().get(categoryPosition);
        List<Long> categoryIds = new ArrayList<>();
        categoryIds.add(category.getCateID());

        start(GameCategoryFragment.newInstance(cateset, categoryIds));


    }
}
