/*
 * Hosts two gift pages in a ViewPager, received gifts at index 0 and expired gifts at index 1,
 * with two header buttons that act as tabs. Clicks and swipes both go through selectTab. selectTab
 * restyles the buttons and segment backgrounds and moves the pager, so the header always matches
 * the visible page. An analytics event is logged on each resume. The header back button pops this
 * fragment or finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.helper.UMengHelper;

import java.util.ArrayList;

/**
 * Description：礼品
 */

public class MyGiftFragment extends BaseFragment implements View.OnClickListener {


    private View                       receiveLayout;
    private TextView                   receiveButton;
    private View                       overdueLayout;
    private TextView                   overdueButton;
    private TextView                   titleText;
    private ViewPager                  viewPager;
    /**
     * Pages in tab order. onClick and selectTab rely on received being index 0 and expired being
     * index 1.
     */
    private ArrayList<Fragment>        fragments;

    /**
     * Attaches an empty arguments bundle; the fragment takes no options.
     */
    public static MyGiftFragment newInstance() {
        Bundle bundle = new Bundle();
        MyGiftFragment fragment = new MyGiftFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event carries the shared null parameter; this screen has no sub-page value.
        UMengHelper.umengEvent(R.string.event_type_mine_gift, R.string.event_name_mine_gift, R.string.event_parameter_null);
    }


    private void initViews() {
        receiveLayout = findView(R.id.lay_receive);
        receiveButton = findView(R.id.btn_receive);
        overdueLayout = findView(R.id.lay_overdue);
        overdueButton = findView(R.id.btn_overdue);
        titleText = findView(R.id.title_tex);
        // The title is set in code because the header layout is shared.
        titleText.setText(getActivity().getResources().getString(R.string.my_gift));
        viewPager = findView(R.id.mViewPage);
        receiveButton.setOnClickListener(this);
        overdueButton.setOnClickListener(this);
        // Both page fragments are created anew each time the view is built.
        fragments = new ArrayList<>();
        GiftAlreadyReceiveFragment giftAlreadyReceiveFragment=new GiftAlreadyReceiveFragment();
        GiftExpiredFragment giftExpiredFragment = new GiftExpiredFragment();
        fragments.add(giftAlreadyReceiveFragment);
        fragments.add(giftExpiredFragment);
        // Pages belong to the child fragment manager. getItem returns the instances in the list
        // and does not create new ones.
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
        // Only page selection is handled, so swiping keeps the header styling in step with the
        // page.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_receive:
                // Index 0 is the received page and index 1 the expired page, following the
                // fragments list.
                selectTab(0);
                break;
            case R.id.btn_overdue:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Positions other than 0 and 1 are ignored. The selected side gets white text and its *_1
     * background; the other side gets color_fa6b1c text and its *_2 background. A click also fires
     * onPageSelected through setCurrentItem, which reapplies the same styling.
     */
    private void selectTab(int position){
        if(position == 0){
            receiveButton.setTextColor(getResources().getColor(R.color.white));
            overdueButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            receiveLayout.setBackgroundResource(R.drawable.select_left_1);
            overdueLayout.setBackgroundResource(R.drawable.select_right_2);
            viewPager.setCurrentItem(position);
        }else if(position == 1){
            receiveButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            overdueButton.setTextColor(getResources().getColor(R.color.white));
            receiveLayout.setBackgroundResource(R.drawable.select_left_2);
            overdueLayout.setBackgroundResource(R.drawable.select_right_1);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void setPagerBack() {
        RelativeLayout goBackButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(goBackButton)) {
            goBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    /**
     * Finishes when getPreFragment returns null, otherwise pops back.
     */
    private void goBack() {
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }


}
