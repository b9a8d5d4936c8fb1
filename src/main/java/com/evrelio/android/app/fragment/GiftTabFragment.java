/*
 * Lists the gifts of the game passed in the arguments and opens a gift's detail page when either a
 * row or a control inside the row is clicked. Both routes end in openGift with the row position.
 * openGift looks the gift up in the adapter and starts the detail page from the parent fragment.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.GiftListAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.entity.GameDetailEntity;

/**
 * Gift tab of a game's detail page: the game's gifts; a gift opens its detail page, which reports
 * isReceive back to GameDetailFragment after a claim.
 */
public class GiftTabFragment extends BaseFragment implements GiftListAdapter.OnGiftClickListener {

    /**
     * Comes from the "KEY_GAME_DETAIL" argument.
     */
    private GameDetailEntity gameDetail;
    private GiftListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (CommonUtils.isNotNull(args)) {
            gameDetail = (GameDetailEntity) args.getSerializable("KEY_GAME_DETAIL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.gift_list);
        listView.setEmptyView(view.findViewById(R.id.empty_title));
        // gameDetail must be set by the arguments; without them it stays null and this line fails.
        // The empty view set above shows when the adapter has no rows.
        adapter = new GiftListAdapter(getActivity(), gameDetail.getGiftList(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openGift(position);
            }
        });
    }

    @Override
    public void onGiftClick(View v) {
        // The adapter passes the clicked view, and its tag must hold the row position as an
        // Integer or the cast fails.
        openGift((Integer) v.getTag());
    }

    // 礼包详情由详情页打开，领取结果回到详情页
    private void openGift(int position) {
        ((BaseFragment) getParentFragment()).startForResult(GiftDetailFragment.newInstance(adapter.getGift(position).getGiftID()), 0);
    }
}
