package com.evrelio.android.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.adapter.GameListAdapter;
import com.evrelio.android.app.entity.GameEntity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: an XRecyclerView of games (GameListAdapter rows with download buttons) with
 * pull-to-refresh and load-more, or, when a search finds nothing, an empty-state text in its place.
 */
public class SearchResultView extends FrameLayout {

    private XRecyclerView recyclerView;
    private TextView emptyView;
    private GameListAdapter adapter;
    private final List<GameEntity> gameList = new ArrayList<>();

    public SearchResultView(Context context) {
        this(context, null);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new XRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows share the download tasks of every other game list through AppConfig.items.
        adapter = new GameListAdapter(context, gameList, recyclerView, AppConfig.items);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText("啥也没有找到，换个词试试呗！");
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setTextColor(0xFF999999);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setBackgroundColor(0xFFFFFFFF);
        emptyView.setVisibility(GONE);
        // Added after the list, so it sits above it in this FrameLayout.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItemClickListener(GameListAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setLoadingListener(XRecyclerView.LoadingListener listener) {
        recyclerView.setLoadingListener(listener);
    }

    /** The shown games, in row order. */
    public List<GameEntity> getGameList() {
        // The live list, not a copy: changes made through it show only once the adapter is
        // notified, for example by addGameList.
        return gameList;
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void clearGameList() {
        gameList.clear();
        // Visibility is left as it is, so an empty-state text already shown stays shown.
        adapter.notifyDataSetChanged();
    }

    /** Shows the empty-state text in place of the list. */
    public void showEmptyView() {
        // The games stay in gameList; only what is visible changes.
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    /** Replaces the shown games and shows the list. */
    public void setGameList(List<GameEntity> games) {
        gameList.clear();
        // addGameList does the single notify and the switch back to the list.
        addGameList(games);
    }

    /** Appends a page of games and shows the list. */
    public void addGameList(List<GameEntity> games) {
        // games must not be null. An empty page still hides the empty-state text and shows the
        // list.
        gameList.addAll(games);
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
