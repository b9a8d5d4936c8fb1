/*
 * Shows a full-screen pager of pictures built from a string list, starting at a given index, with
 * a circle indicator. The list and start index travel in the fragment arguments written by
 * newInstance and are read back in onCreate, before the view exists. onViewCreated then hides the
 * status bar and builds the pager, and onDestroy shows the bars again. A tap on any photo closes
 * the page.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.PhotoPagerAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;
import com.zanlabs.widget.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 游戏图片详情界面
 */

public class PhotoPagerFragment extends BaseFragment implements PhotoPagerAdapter.OnPhotoClickListener {

    /**
     * These keys only need to match between newInstance and onCreate, because the values are used
     * solely as bundle keys.
     */
    private final static String KEY_PIC_URLS = "KEY_GAME_ID";
    private final static String KEY_PIC_POSITION = "KEY_PIC_POSITON";
    private InfiniteViewPager viewPager;
    private CirclePageIndicator indicator;
    private ArrayList<String> picUrls;
    private int position;

    /**
     * picUrls holds the picture entries paged through; position is the one shown first.
     */
    public static PhotoPagerFragment newInstance(ArrayList<String> picUrls, int position) {
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PIC_URLS, picUrls);
        args.putInt(KEY_PIC_POSITION, position);
        PhotoPagerFragment fragment = new PhotoPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this.getActivity()).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        initPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this.getActivity()).hideBar(BarHide.FLAG_SHOW_BAR).init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, picUrls stays null and position stays 0.
        if (CommonUtils.isNotNull(args)) {
            picUrls = args.getStringArrayList(KEY_PIC_URLS);
            position = args.getInt(KEY_PIC_POSITION);
        }
    }

    /**
     * The start item is set after the adapter so that it can take effect. Auto-scroll is stopped
     * so the pager stays on the chosen picture. The indicator is attached last, once the pager has
     * its adapter and position.
     */
    private void initPager() {
        viewPager = findView(R.id.home_viewpager);
        indicator = findView(R.id.home_indicator);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this.getActivity(), picUrls, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.stopAutoScroll();
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onPhotoClick(View view) {
        closePage();
    }

    /**
     * The keyboard is hidden first. If a fragment sits beneath this one, the stack pops back to
     * it; otherwise the host is finished, since there is nothing to return to.
     */
    private void closePage() {
        me.yokeyword.fragmentation.SupportFragment preFragment = this.getPreFragment();
        hideKeyboard();
        if (CommonUtils.isNull(preFragment)) {
            this.finish();
        } else {
            this.pop();
        }
    }

}
