/*
 * Hosts two record pages in a ViewPager, recharge at index 0 and consumption at index 1, with two
 * header buttons that act as tabs. Button clicks and page swipes both end in selectTab. selectTab
 * recolours the buttons, swaps the segment backgrounds and moves the pager, so the header and the
 * page stay in step whichever way the user switches. The header back button pops this fragment, or
 * finishes when nothing precedes it.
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

import java.util.ArrayList;

/**
 * Description：充值、消费记录
 */

public class MyConsumptionFragment extends BaseFragment implements View.OnClickListener {

    private View                       rechargeLayout;
    private TextView                   rechargeButton;
    private View                       consumptionLayout;
    private TextView                   consumptionButton;
    private TextView                   titleText;
    private ViewPager                  viewPager;
    /**
     * Pages in tab order. onClick and selectTab depend on recharge being at index 0 and
     * consumption at index 1.
     */
    private ArrayList<Fragment>        fragments;

    /**
     * Attaches an empty arguments bundle; no options are passed in.
     */
    public static MyConsumptionFragment newInstance() {
        Bundle bundle = new Bundle();
        MyConsumptionFragment fragment = new MyConsumptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_consumption, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The recharge controls use the lay_receive and btn_receive ids, and the consumption
        // controls use lay_overdue and btn_overdue.
        rechargeLayout = findView(R.id.lay_receive);
        rechargeButton = findView(R.id.btn_receive);
        consumptionLayout = findView(R.id.lay_overdue);
        consumptionButton = findView(R.id.btn_overdue);
        titleText = findView(R.id.title_tex);
        titleText.setText(getActivity().getResources().getString(R.string.my_consumption));
        viewPager = findView(R.id.mViewPage);
        rechargeButton.setOnClickListener(this);
        consumptionButton.setOnClickListener(this);
        // Both page fragments are created anew each time the view is built.
        fragments = new ArrayList<>();
        RechargeRecordFragment rechargeRecordFragment = new RechargeRecordFragment();
        ConsumptionRecordFragment consumptionRecordFragment = new ConsumptionRecordFragment();
        fragments.add(rechargeRecordFragment);
        fragments.add(consumptionRecordFragment);
        // The adapter works on the child fragment manager, so the pages are owned by this
        // fragment. getItem returns the instances held in the list and does not create new ones.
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
        // Swipes reach selectTab through onPageSelected, so the header colours follow the page;
        // the scroll callbacks are left empty.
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
        switch (v.getId()) {
            case R.id.btn_receive:
                // The indices here must match the order of the fragments list.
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
     * Positions other than 0 and 1 change nothing. The selected button gets white text on its *_1
     * background; the other gets color_fa6b1c text on its *_2 background. After a click,
     * setCurrentItem fires onPageSelected, which calls this again with the same position and
     * applies the same settings.
     */
    private void selectTab(int position) {
        if (position == 0) {
            rechargeButton.setTextColor(getResources().getColor(R.color.white));
            consumptionButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            rechargeLayout.setBackgroundResource(R.drawable.select_left_1);
            consumptionLayout.setBackgroundResource(R.drawable.select_right_2);
            viewPager.setCurrentItem(position);
        } else if (position == 1) {
            rechargeButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            consumptionButton.setTextColor(getResources().getColor(R.color.white));
            rechargeLayout.setBackgroundResource(R.drawable.select_left_2);
            consumptionLayout.setBackgroundResource(R.drawable.select_right_1);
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
     * Finishes when getPreFragment returns null, otherwise pops back to the previous fragment.
     */
    private void goBack() {
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }

}
