/*
 * Hosts two child list pages in a ViewPager under a pair of header tabs and keeps the tabs in step
 * with whichever page shows. Tab clicks and pager swipes both go through selectTab, which
 * recolours the two labels, swaps the tab backgrounds and moves the pager, so either input leaves
 * tabs and page agreeing. The header also carries a download button that opens the download page
 * and an icon with id imv_user_center whose click opens a share dialog.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.dialog.ShareDialogFragment;

import java.util.ArrayList;

/**
 * 开服
 */

public class OpenServiceFragment extends BaseFragment implements View.OnClickListener {

    private TextView todayText, trailerText;
    private View leftTab, rightTab;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews() {
        findView(R.id.imv_user_center).setOnClickListener(this);
        initDownloadButton();

        leftTab = this.findView(R.id.btn_tab_left);
        rightTab = this.findView(R.id.btn_tab_right);
        todayText = findView(R.id.tv_today_open);
        trailerText = findView(R.id.tv_trailer);
        viewPager = findView(R.id.mViewPage);

        todayText.setOnClickListener(this);
        trailerText.setOnClickListener(this);


        // Both child fragments are created once and kept in this list. The adapter hands out these
        // same instances instead of building new ones in getItem, so the list is the only source
        // of pages, and its size of two is the page count.
        fragments = new ArrayList<>();
        TodayOpenFragment todayOpen = new TodayOpenFragment();
        TomorrowTrailerFragment tomorrowTrailer = new TomorrowTrailerFragment();
        fragments.add(todayOpen);
        fragments.add(tomorrowTrailer);
        // The child fragment manager is used because the pages live inside this fragment. With two
        // pages and the pager's default offscreen limit of one, both pages stay attached side by
        // side.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Swipes report the new page here, and routing it through selectTab keeps the header tabs
        // matching the page. Calling setCurrentItem on the page already shown does not select it
        // again, so this does not loop back into onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the right-hand header slot with the download icon. The whole slot, not just the image,
     * becomes the click target handled in onClick.
     */
    public void initDownloadButton() {
        View imageRight = findView(R.id.lay_pager_right);
        ImageView imageView = findView(R.id.imv_pager_right);
        imageView.setImageResource(R.drawable.ic_nav_download);
        imageView.setVisibility(View.VISIBLE);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setOnClickListener(this);
    }

    /**
     * Only positions 0 and 1 are handled, and any other value changes nothing. Position 0 gives
     * the today label the orange colour and the left tab its active background, and position 1
     * does the reverse. Each branch also moves the pager, so a tab click changes the page.
     */
    private void selectTab(int position) {
        if (position == 0) {
            todayText.setTextColor(getResources().getColor(R.color.color_fa8a31));
            trailerText.setTextColor(getResources().getColor(R.color.white));

            leftTab.setBackgroundResource(R.drawable.top_tab_left_1);
            rightTab.setBackgroundResource(R.drawable.top_tab_right_2);
            viewPager.setCurrentItem(position);
        } else if (position == 1) {
            todayText.setTextColor(getResources().getColor(R.color.white));
            trailerText.setTextColor(getResources().getColor(R.color.color_fa8a31));

            leftTab.setBackgroundResource(R.drawable.top_tab_left_2);
            rightTab.setBackgroundResource(R.drawable.top_tab_right_1);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Passes the title, description and image URL to the dialog as a Bundle under the three
     * KEY_SHARE_* keys. The dialog is shown through the fragment manager, tagged with its class
     * name.
     */
    private void share() {
        Bundle args = new Bundle();
        args.putString("KEY_SHARE_TITLE", "好游戏 好福利 就来PlayHub！");
        args.putString("KEY_SHARE_DESC", "什么最好玩？下载PlayHubApp，上去乐，乐在其中！");
        args.putString("KEY_SHARE_IMAGE_URL", "http://cdn.example/share_sql.png");
        ShareDialogFragment fragment = (ShareDialogFragment) Fragment.instantiate(mActivity, ShareDialogFragment.class.getName(), args);
        fragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        // The two tab labels pick a page by index, and these indexes must match the order in which
        // initViews adds the fragments.
        switch (v.getId()) {
            case R.id.tv_today_open:
                selectTab(0);
                break;
            case R.id.tv_trailer:
                selectTab(1);
                break;
            case R.id.lay_pager_right: {
                DownloadFacade.openDownloadPage(getActivity());
                break;
            }
            case R.id.imv_user_center:
                share();
                break;
            default:
                break;
        }
    }
}
