/*
 * Walks through the games screens end to end under Robolectric. Each test starts the app through
 * AppRun, then taps, types and scrolls real views. It checks what is shown, what is stored in the
 * default shared preferences, and how many requests app.server counted per endpoint. The private
 * helpers turn finger gestures into view calls: tap climbs to a clickable ancestor or list row,
 * scrollToEnd scrolls until the list grows or stops, and settle and currentPage drive and read
 * pager pages. Asynchronous loads are awaited with app.waitFor and a timeout before anything is
 * asserted.
 */
package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelio.android.app.adapter.GameListAdapter;
import com.evrelio.android.app.fragment.GameCategoryFragment;
import com.evrelio.android.app.fragment.GameDetailFragment;
import com.evrelio.android.app.fragment.GiftDetailFragment;
import com.evrelio.android.app.fragment.HomeFragment;
import com.evrelio.android.app.fragment.PhotoPagerFragment;
import com.evrelio.android.app.fragment.SearchFragment;
import com.evrelio.android.app.fragment.TodayOpenFragment;
import com.evrelio.android.app.fragment.TomorrowTrailerFragment;
import com.evrelio.android.app.widget.Ratingbar;
import com.evrelio.android.app.widget.SearchResultView;
import com.evrelio.android.app.widget.TagGroup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/**
 * Jobs of the games (issue 8), each from the app's start through the real screens: home list and
 * banners, game detail, open-server schedule, search and its history, categories; then the paging
 * and retry rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Set by each test when it starts the app, and stays null if a test fails before that;
     * tearDown relies on this.
     */
    private AppRun app;

    @Before
    public void setUp() {
        // A finger user: in touch mode no view takes focus by itself (the search box only when tapped)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Stops the app only when a test got as far as starting it, so a failed start reports its own
     * error and not a NullPointerException.
     */
    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsBannersAndPagesGames() {
        app = AppRun.start();
        app.waitForText("星河传说");
        XRecyclerView list = page(HomeFragment.class).getView().findViewById(R.id.xRcycView);
        // The home list's first page holds 20 games; load more later brings it to 40.
        assertEquals(20, games(list).getItemCount());

        // Two banners that turn every 3 s; a tap opens the banner's link (the second: 三国霸业)
        InfiniteViewPager banners = list.findViewById(R.id.home_viewpager);
        // The pager's current item is an index into an endless run of pages, so the real banner
        // count comes from the adapter, and positions are compared modulo that count.
        assertEquals(2, ((com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter) banners.getAdapter()).getItemCount());
        // The first banner shows the server's image once Fresco's fade-in (from the first draw) has
        // run: the stand-in paints img/banner1.png in one colour
        SimpleDraweeView image = currentPage(banners).findViewById(R.id.top_image);
        // Waits up to 10 s for Fresco to hand the hierarchy its image before drawing.
        app.waitFor(() -> image.getHierarchy().hasImage(), 10000);
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts Fresco's fade-in; after 500 ms of clock the second draw repaints
        // the same bitmap with the fade finished.
        image.draw(new Canvas(shot));
        app.advance(500);
        image.draw(new Canvas(shot));
        // The expected colour comes from the path's hash code: its low 24 bits with the 0x40 bit
        // set in each channel, made fully opaque.
        assertEquals(0xff000000 | "img/banner1.png".hashCode() & 0xffffff | 0x404040,
                shot.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        int first = banners.getCurrentItem();
        // Idling the main looper for 3000 ms fires the auto-turn exactly once, so the index moves
        // by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(first + 1, banners.getCurrentItem());
        assertEquals(1, banners.getCurrentItem() % 2);
        // Lets the page-turn animation finish, because currentPage only finds a page whose left
        // edge equals the pager's scroll position.
        settle(banners);
        tap(currentPage(banners));
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        waitForShown(R.id.game_title, "三国霸业");
        app.click(R.id.back_btn);
        app.idle(300);

        // Load more brings the next page, pull to refresh the first one again
        int requests = app.server.requests("game/index");
        scrollToEnd(list);
        app.waitFor(() -> games(list).getItemCount() == 40, 10000);
        assertEquals("琉璃传奇", gameAt(list, 20).getGameName());
        assertEquals(requests + 1, app.server.requests("game/index"));
        // Pull to refresh replaces the 40 rows with the first page's 20, not adding to them.
        list.refresh();
        app.waitFor(() -> games(list).getItemCount() == 20, 10000);
        assertEquals("星河传说", gameAt(list, 0).getGameName());
    }

    @Test
    public void gameDetailFromListRow() {
        app = AppRun.start();
        tapText("星河传说");
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        waitForShown(R.id.game_title, "星河传说");

        // Header and notices
        assertShown(R.id.game_type, "角色扮演");
        assertShown(R.id.game_size, "56.2M");
        assertShown(R.id.game_downloads, "1520下载");
        assertShown(R.id.discount_tv, "8.5");
        // Ratingbar's value is read by reflection from its field mark, within 0.01.
        assertEquals(4.5f, (Float) field(app.view(R.id.ratingBar), Ratingbar.class, "mark"), 0.01f);
        String header = AppRun.screenText(app.view(R.id.mesg_list));
        assertTrue(header, header.contains("公告") && header.contains("新服今日开启"));

        // Info tab: the introduction opens from 4 lines to all, screenshots open the photo pager,
        // four recommendations
        ViewPager tabs = app.view(R.id.mViewPage);
        assertEquals(0, tabs.getCurrentItem());
        ViewGroup intro = app.view(R.id.tv_game_introduction);
        TextView introText = (TextView) intro.getChildAt(0);
        assertTrue(introText.getText().toString().contains("【法宝养成】"));
        // The introduction starts clamped to 4 lines; 展开 lifts the limit to Integer.MAX_VALUE and
        // swaps its label to 收起.
        assertEquals(4, introText.getMaxLines());
        tap(AppRun.findText(intro, "展开"));
        assertEquals(Integer.MAX_VALUE, introText.getMaxLines());
        assertNotNull(AppRun.findText(intro, "收起"));
        ViewGroup shots = app.view(R.id.game_img_container);
        assertEquals(3, shots.getChildCount());
        // Tapping the second of the three screenshots opens the photo pager on it, so the endless
        // index modulo 3 is 1.
        tap(shots.getChildAt(1));
        app.waitFor(() -> app.top() instanceof PhotoPagerFragment, 5000);
        InfiniteViewPager photos = app.view(R.id.home_viewpager);
        assertEquals(1, photos.getCurrentItem() % 3);
        // Tapping the shown photo closes the pager and returns to the detail page.
        tap(currentPage(photos).findViewById(R.id.top_image));
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        for (String name : new String[]{"三国霸业", "消消乐园", "剑侠问情", "卡牌三国志"}) {
            assertNotNull(name, AppRun.findText(tabs.getChildAt(0), name));
        }

        // Open-server tab: today's and tomorrow's servers of this game
        app.click(R.id.btn_open_service);
        assertEquals(1, tabs.getCurrentItem());
        // The tab's fragment is obtained from the pager adapter for position 1 so its own view can
        // be read.
        String servers = AppRun.screenText(((Fragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView());
        // day(0) and day(1) give today's and tomorrow's dates in yyyy-MM-dd, so the expected text
        // follows the device clock.
        assertTrue(servers, servers.contains("双线88服\n" + day(0) + " 10:00:00\n双线89服\n" + day(1) + " 10:00:00"));

        // Gift tab: a gift opens its detail page
        app.click(R.id.btn_package);
        assertEquals(2, tabs.getCurrentItem());
        View gifts = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        String giftText = AppRun.screenText(gifts);
        assertTrue(giftText, giftText.contains("星河新手礼包\n钻石x100，体力药水x5\n剩余\n100%\n领取"));
        tap(AppRun.findText(gifts, "星河新手礼包"));
        app.waitFor(() -> app.top() instanceof GiftDetailFragment, 5000);
        app.waitForText("进入游戏设置-兑换码处使用");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void openServerScheduleByTime() {
        app = AppRun.start();
        tapText("开服");
        XRecyclerView today = page(TodayOpenFragment.class).getView().findViewById(R.id.xRcycView);
        app.waitFor(() -> today.getAdapter() != null && today.getAdapter().getItemCount() == 5, 10000);
        // By time, one header a time: two servers open at 10:00 and two at 20:00
        assertEquals("10:00\n开服\n星河传说\n8.5\n新服礼包\n双线88服\n烈焰传奇\n8\n首充双倍\n烈焰1服\n"
                        + "14:30\n开服\n三国霸业\n群雄12区\n20:00\n开服\n龙城传奇\n龙城5区\n沙城传奇\n开服冲榜\n沙城9服\n",
                rows(today));

        tapText("明日预告");
        XRecyclerView tomorrow = page(TomorrowTrailerFragment.class).getView().findViewById(R.id.xRcycView);
        app.waitFor(() -> tomorrow.getAdapter() != null && tomorrow.getAdapter().getItemCount() == 4, 10000);
        assertEquals("10:00\n开服\n星河传说\n8.5\n新服礼包\n双线89服\n11:00\n开服\n剑侠问情\n预约有礼\n问情3服\n"
                + "屠龙传奇\n屠龙2服\n19:30\n开服\n雷霆战机\n8\n限时折扣\n雷霆S3\n", rows(tomorrow));

        // A row opens its game
        tap(AppRun.findText(tomorrow, "雷霆S3"));
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        waitForShown(R.id.game_title, "雷霆战机");
    }

    @Test
    public void searchByKeywordAndHotWord() {
        app = AppRun.start();
        tapText("搜索");
        SearchFragment search = page(SearchFragment.class);
        EditText box = search.getView().findViewById(R.id.nav_search_text);
        SearchResultView results = search.getView().findViewById(R.id.search_result_container);
        View hotwords = search.getView().findViewById(R.id.search_hotword_container);
        View bottomBar = app.activity.findViewById(R.id.main_bottomBar);
        app.waitForText("角色扮演");

        // Focusing the box shows the hot words in place of the categories and hides the bottom bar
        box.requestFocus();
        app.idle(100);
        assertEquals(View.VISIBLE, hotwords.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        app.waitForText("传奇");

        // An empty keyword is not sent
        int requests = app.server.requests("game/search");
        // Enter on an empty box only shows the toast; the count is compared after 300 ms so a late
        // request would still be seen.
        pressEnter(box);
        assertEquals("请输入搜索关键字", AppRun.toast());
        app.idle(300);
        assertEquals(requests, app.server.requests("game/search"));

        // A typed keyword: 21 games, in pages of 20; the short second page ends load more
        box.setText("传奇");
        pressEnter(box);
        XRecyclerView list = results.getRecyclerView();
        app.waitFor(() -> results.getGameList().size() == 20, 10000);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("烈焰传奇", results.getGameList().get(0).getGameName());
        scrollToEnd(list);
        app.waitFor(() -> results.getGameList().size() == 21, 10000);
        assertEquals("长安传奇", results.getGameList().get(20).getGameName());
        scrollToEnd(list);
        app.idle(300);
        // Two requests: the first page of 20 and the second of 1. The third scroll sends nothing
        // because the short page ended load more.
        assertEquals(requests + 2, app.server.requests("game/search"));

        // A result opens its game
        tap(AppRun.findText(list, "长安传奇"));
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        waitForShown(R.id.game_title, "长安传奇");
        app.click(R.id.back_btn);
        app.idle(300);

        // A tapped hot word is searched; a hot word with a link opens it
        box.requestFocus();
        tap(AppRun.findText(hotwords, "卡牌"));
        app.waitFor(() -> results.getGameList().size() == 3, 10000);
        assertEquals("卡牌", box.getText().toString());
        box.requestFocus();
        // This hot word carries a link, so it opens the game page instead of running a search.
        tap(AppRun.findText(hotwords, "三国"));
        app.waitFor(() -> app.top() instanceof GameDetailFragment, 5000);
        waitForShown(R.id.game_title, "三国霸业");
        app.click(R.id.back_btn);
        app.idle(300);

        // Nothing found is shown as empty
        box.requestFocus();
        box.setText("不存在的游戏");
        pressEnter(box);
        app.waitForText("啥也没有找到，换个词试试呗！");
        // An empty result hides the result list and shows the message in its place.
        assertEquals(View.GONE, list.getVisibility());

        // 取消 returns to the categories and brings the bottom bar back
        tapText("取消");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.search_category_container).getVisibility());
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
    }

    @Test
    public void searchHistoryIsKeptAndEdited() {
        app = AppRun.start();
        tapText("搜索");
        SearchFragment search = page(SearchFragment.class);
        EditText box = search.getView().findViewById(R.id.nav_search_text);
        SearchResultView results = search.getView().findViewById(R.id.search_result_container);
        View hotwords = search.getView().findViewById(R.id.search_hotword_container);
        // Each keyword is searched through the box, one after another, oldest first.
        for (String keyword : new String[]{"三国", "星河", "传奇"}) {
            box.requestFocus();
            box.setText(keyword);
            pressEnter(box);
        }
        // History is kept under SEARCH_HISTORY as the keywords, newest first, each followed by
        // ###.
        assertEquals("传奇###星河###三国###", history());

        // Shown newest first under the hot words; a tapped entry is searched again and moves up
        box.requestFocus();
        app.idle(100);
        RecyclerView historyList = historyList(hotwords);
        assertEquals("传奇\n星河\n三国\n", AppRun.screenText(historyList));
        int requests = app.server.requests("game/search");
        tap(AppRun.findText(historyList, "三国"));
        app.waitFor(() -> results.getGameList().size() == 3, 10000);
        assertEquals(requests + 1, app.server.requests("game/search"));
        // Searching an existing entry moves it to the front instead of adding a second copy.
        assertEquals("三国###传奇###星河###", history());

        // Removed one by one
        box.requestFocus();
        app.idle(100);
        // The entry's text sits inside its row, so the row's own delete button is found from the
        // text's parent.
        View row = (View) AppRun.findText(historyList, "传奇").getParent();
        app.click(row.findViewById(R.id.item_search_history_delete));
        assertEquals("三国\n星河\n", AppRun.screenText(historyList));
        assertEquals("三国###星河###", history());

        // Still there after a restart
        app.controller.pause().stop().destroy();
        app.launch();
        tapText("搜索");
        // Every view is looked up again, because the earlier ones belong to the destroyed
        // activity.
        search = page(SearchFragment.class);
        box = search.getView().findViewById(R.id.nav_search_text);
        hotwords = search.getView().findViewById(R.id.search_hotword_container);
        box.requestFocus();
        app.idle(100);
        historyList = historyList(hotwords);
        assertEquals("三国\n星河\n", AppRun.screenText(historyList));

        // Cleared
        tap(AppRun.findText(hotwords, "清空"));
        assertEquals(View.GONE, historyList.getVisibility());
        // Clearing removes the key itself, so the lookup falls back to its null default.
        assertNull(history());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryTagsFilterGames() {
        app = AppRun.start();
        tapText("搜索");
        tapText("角色扮演");
        app.waitFor(() -> app.top() instanceof GameCategoryFragment, 5000);
        View screen = app.top().getView();
        XRecyclerView list = screen.findViewById(R.id.game_catelist_view);
        TagGroup tags = screen.findViewById(R.id.game_catelist_tag_view);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 10000);
        assertShown(R.id.title_tex, "类型");
        // The first of the 12 tags is checked, matching the category tapped on the search page.
        assertEquals(12, tags.getChildCount());
        assertTrue(tags.isTagChecked(0));

        // Paged by load more: 23 role-playing games, the second page is the last
        scrollToEnd(list);
        app.waitFor(() -> list.getAdapter().getItemCount() == 23, 10000);
        assertEquals("长安传奇", games(list).games.get(22).getGameName());
        scrollToEnd(list);
        app.idle(300);
        // After the short second page, another scroll to the end leaves the count at 23.
        assertEquals(23, list.getAdapter().getItemCount());

        // More than two lines of tags fold behind the expand button
        View expand = screen.findViewById(R.id.expand_button);
        // getLineCount over all children says the tags need more than two lines, the case in which
        // the expand button appears.
        assertTrue(tags.getLineCount(tags.getChildCount()) > 2);
        assertEquals(View.VISIBLE, expand.getVisibility());
        int folded = tags.getHeight();
        app.click(expand);
        app.idle(100);
        assertTrue(tags.getHeight() > folded);
        app.click(expand);
        app.idle(100);
        // Folding again returns the group to exactly its first height.
        assertEquals(folded, tags.getHeight());

        // Another tag filters the list
        tap(AppRun.findText(tags, "卡牌对战"));
        app.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals("英雄卡牌", games(list).games.get(0).getGameName());
        assertTrue(tags.isTagChecked(5));
        // Checking 卡牌对战 (index 5) unchecks the first tag, so a single tag filters at a time.
        assertFalse(tags.isTagChecked(0));
    }

    /** The system recreates the screen (the phone turns): the category page comes back as it was. */
    @Test
    public void categoryPageAfterRecreation() {
        app = AppRun.start();
        tapText("搜索");
        tapText("角色扮演");
        app.waitFor(() -> app.top() instanceof GameCategoryFragment, 5000);
        // recreate returns a new activity; app.activity must point to it, or later lookups would
        // search the destroyed one.
        app.activity = app.controller.recreate().get();
        app.idle(300);
        assertTrue(app.top() instanceof GameCategoryFragment);
        assertShown(R.id.title_tex, "类型");
        XRecyclerView list = app.top().getView().findViewById(R.id.game_catelist_view);
        TagGroup tags = app.top().getView().findViewById(R.id.game_catelist_tag_view);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 10000);
        assertTrue(tags.isTagChecked(0));
    }

    @Test
    public void lastPageEndsLoadMore() {
        app = AppRun.start();
        app.waitForText("星河传说");
        XRecyclerView list = page(HomeFragment.class).getView().findViewById(R.id.xRcycView);
        // Taken after the first page, so it counts only the load-more requests below.
        int requests = app.server.requests("game/index");
        // 45 games: pages of 20, 20 and 5, then an empty page ends load more
        for (int rows : new int[]{40, 45}) {
            scrollToEnd(list);
            app.waitFor(() -> games(list).getItemCount() == rows, 10000);
        }
        scrollToEnd(list);
        app.waitForText("没有更多了");
        // Three requests: pages two and three (20 and 5 games) and the empty fourth that ends load
        // more.
        assertEquals(requests + 3, app.server.requests("game/index"));
        scrollToEnd(list);
        app.idle(300);
        // Once 没有更多了 shows, scrolling to the end sends nothing more.
        assertEquals(requests + 3, app.server.requests("game/index"));
        assertEquals(45, games(list).getItemCount());
    }

    @Test
    public void failedRequestShowsRetryAndRetryLoads() {
        app = AppRun.start();
        app.waitForText("星河传说");
        HomeFragment home = page(HomeFragment.class);
        XRecyclerView list = home.getView().findViewById(R.id.xRcycView);
        View retry = home.getView().findViewById(R.id.no_data_lay);
        // The adapter is kept so the wait below can tell a reload by a new adapter instance, not
        // just by the row count.
        GameListAdapter before = games(list);
        int requests = app.server.requests("game/index");
        setOnline(false);
        list.refresh();
        app.idle(200);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Offline, the refresh shows the retry view without sending any request.
        assertEquals(requests, app.server.requests("game/index"));
        setOnline(true);
        tap(retry);
        app.waitFor(() -> games(list) != before && games(list).getItemCount() == 20, 10000);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(requests + 1, app.server.requests("game/index"));
        // Load more while offline: back online, the retry reloads and load more works again
        setOnline(false);
        scrollToEnd(list);
        app.idle(200);
        setOnline(true);
        GameListAdapter reloaded = games(list);
        tap(retry);
        app.waitFor(() -> games(list) != reloaded && games(list).getItemCount() == 20, 10000);
        scrollToEnd(list);
        app.waitFor(() -> games(list).getItemCount() == 40, 10000);
        assertEquals("琉璃传奇", gameAt(list, 20).getGameName());

        // The open-server list in the same way
        tapText("开服");
        TodayOpenFragment today = page(TodayOpenFragment.class);
        XRecyclerView servers = today.getView().findViewById(R.id.xRcycView);
        View noNet = today.getView().findViewById(R.id.no_net_lay);
        app.waitFor(() -> servers.getAdapter() != null, 10000);
        // As with the home list, a new adapter instance marks the reload.
        RecyclerView.Adapter<?> shown = servers.getAdapter();
        setOnline(false);
        servers.refresh();
        app.idle(200);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        setOnline(true);
        tap(noNet);
        app.waitFor(() -> servers.getAdapter() != shown && servers.getAdapter().getItemCount() == 5, 10000);
        assertEquals(View.GONE, noNet.getVisibility());

        // A search refresh that fails (the server is gone) ends, so the list can be pulled again
        tapText("搜索");
        SearchFragment search = page(SearchFragment.class);
        EditText box = search.getView().findViewById(R.id.nav_search_text);
        SearchResultView results = search.getView().findViewById(R.id.search_result_container);
        box.requestFocus();
        box.setText("传奇");
        pressEnter(box);
        app.waitFor(() -> results.getGameList().size() == 20, 10000);
        // With the server stopped, the refresh must still finish and drop its 正在刷新... header
        // within 5 s, or the list could never be pulled again.
        app.server.stop();
        results.getRecyclerView().refresh();
        assertNotNull(AppRun.findText(results.getRecyclerView(), "正在刷新..."));
        app.waitFor(() -> AppRun.findText(results.getRecyclerView(), "正在刷新...") == null, 5000);
    }

    // ------------------------------------------------------------------ helpers

    /** The visible page of this type, wherever it sits in the fragment tree. */
    private <T extends Fragment> T page(Class<T> type) {
        // Fails with the type's name when no visible fragment of that type is found.
        T found = find(app.activity.getSupportFragmentManager(), type);
        assertNotNull("no visible " + type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isVisible()) {
                continue;
            }
            if (type.isInstance(f)) {
                return (T) f;
            }
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view as a finger does: the nearest clickable view at or above it, or its list row. */
    private void tap(View v) {
        assertNotNull(v);
        View target = v;
        // Climbs parents until one is clickable; reaching a parent that is not a View fails the
        // test.
        while (!target.isClickable()) {
            ViewParent parent = target.getParent();
            assertTrue("nothing clickable at " + v, parent instanceof View);
            // Rows of an AdapterView are not clickable themselves, so the list's item click runs
            // with the row's position and id. performItemClick returns true only when an item
            // click listener ran.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                assertTrue(list.performItemClick(target, position, list.getItemIdAtPosition(position)));
                app.idle(100);
                return;
            }
            target = (View) parent;
        }
        app.click(target);
    }

    private void tapText(String text) {
        tap(app.waitForText(text));
    }

    /**
     * Down then up, as a key press; the 300 ms idle lets the search start before the caller checks
     * it.
     */
    private void pressEnter(EditText box) {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        app.idle(300);
    }

    /** Scrolls the list down to its last row, as a finger flinging through it does. */
    private void scrollToEnd(RecyclerView list) {
        int count = list.getAdapter().getItemCount();
        // Moves by a full list height per step, idling 20 ms so load more can react. It stops when
        // the list can't scroll further, when the item count changes (a page arrived, e.g. 20 to
        // 40), or after 50 steps.
        for (int i = 0; i < 50 && list.canScrollVertically(1) && list.getAdapter().getItemCount() == count; i++) {
            list.scrollBy(0, list.getHeight());
            app.idle(20);
        }
    }

    /** Runs the frames of a pager's page-turn animation until it rests on its current page. */
    private static void settle(ViewPager pager) {
        // 60 frames of 16 ms, about one second; computeScroll advances the pager's scroller on
        // each frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The page a pager shows now. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset, which
            // holds only once the pager is at rest.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    private static GameListAdapter games(RecyclerView list) {
        return (GameListAdapter) list.getAdapter();
    }

    private static com.evrelio.android.app.entity.GameEntity gameAt(RecyclerView list, int position) {
        return games(list).games.get(position);
    }

    /** The visible text of the list's laid-out rows. */
    private static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Appends each laid-out row's text in child order, so rows scrolled out of the layout are
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            // not the list's own refresh and load-more rows
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() < 10000) {
                sb.append(AppRun.screenText(list.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private void waitForShown(int id, String text) {
        // contentEquals compares the shown CharSequence directly; the wait covers the page loading
        // its data.
        app.waitFor(() -> text.contentEquals(((TextView) app.view(id)).getText()), 10000);
    }

    private void assertShown(int id, String text) {
        TextView view = app.view(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private static RecyclerView historyList(View hotwords) {
        ViewGroup panel = (ViewGroup) hotwords;
        // The history list is the hot word panel's last child.
        return (RecyclerView) panel.getChildAt(panel.getChildCount() - 1);
    }

    private String history() {
        return PreferenceManager.getDefaultSharedPreferences(app.activity).getString("SEARCH_HISTORY", null);
    }

    /**
     * Uses the device's calendar and time zone, so the dates match what the app shows for the same
     * clock.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private void setOnline(boolean online) {
        // Marks every network the connectivity manager reports as connected or disconnected.
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    private static Object field(Object target, Class<?> type, String name) {
        // Checked reflection exceptions are wrapped in RuntimeException, so callers need no throws
        // clause.
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
