/*
 * Shows one game's detail tab: the game's screenshots, its introduction, size, version, language
 * and update time, and up to four recommended games. onCreate reads the game from the fragment
 * arguments. onViewCreated then binds the views and fills them, so bindViews must run before
 * showDetails. Tapping a screenshot opens a photo pager at that image. Tapping a recommended slot
 * records an event and opens that game's own detail fragment.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.entity.GameDetailEntity;
import com.evrelio.android.app.entity.RecommendsListEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.widget.ExpandTextView;

import java.util.ArrayList;

public class GameDetailInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreate from the "KEY_GAME_DETAIL" argument and left null when there are no
     * arguments; showDetails and onClick read it directly, so the fragment must be created with
     * that argument.
     */
    private GameDetailEntity gameDetail;

    private ExpandTextView introView;
    private TextView sizeText;
    private TextView editionText;
    private TextView languageText;
    private TextView timeText;
    private LinearLayout screenshotContainer;

    /**
     * Four fixed recommendation slots: slot n shows, and on tap opens, recommendation list item
     * n-1.
     */
    private View recommendLayout1;
    private View recommendLayout2;
    private View recommendLayout3;
    private View recommendLayout4;
    private SimpleDraweeView recommendIcon1;
    private SimpleDraweeView recommendIcon2;
    private SimpleDraweeView recommendIcon3;
    private SimpleDraweeView recommendIcon4;
    private TextView recommendName1;
    private TextView recommendName2;
    private TextView recommendName3;
    private TextView recommendName4;
    private TextView recommendDesc1;
    private TextView recommendDesc2;
    private TextView recommendDesc3;
    private TextView recommendDesc4;

    @Override
    public void onResume() {
        super.onResume();
        // Records the details event on every resume, not just on first display.
        UMengHelper.umengEvent(R.string.event_type_game_detail, R.string.event_name_game_detail, R.string.event_parameter_details);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, since showDetails writes into the fields it assigns.
        bindViews();
        showDetails();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (CommonUtils.isNotNull(args)) {
            // getSerializable returns null when the key is absent; the cast expects a
            // GameDetailEntity under this key.
            gameDetail = (GameDetailEntity) args.getSerializable("KEY_GAME_DETAIL");

        }
    }

    private void showDetails() {
        // Clears any cards already in the row so that a repeated call does not stack duplicate
        // screenshots.
        screenshotContainer.removeAllViews();
        for (int i = 0; i < gameDetail.getGamePic().size(); i++) {


            // Final copy of the index so each card's listener keeps its own position; the third
            // card opens the pager at position 2.
            final int position = i;
            // Inflated with no parent; the card gets its layout params when it is added to the
            // container below.
            View screenshotCard = getActivity().getLayoutInflater().inflate(R.layout.item_imagecard, null);
            String imgUrl = gameDetail.getGamePic().get(position);


            SimpleDraweeView screenshotView = (SimpleDraweeView) screenshotCard.findViewById(R.id.screenshot_image);
            screenshotView.setImageURI(imgUrl);
            screenshotCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the picture list to be an ArrayList at runtime; the pager
                    // receives the whole list plus the tapped index.
                    start(PhotoPagerFragment.newInstance((ArrayList<String>) gameDetail.getGamePic(), position));
                }
            });
            screenshotContainer.addView(screenshotCard);

        }
        introView.setContent(gameDetail.getGameIntroduction());
        // Concatenating with an empty string turns the size into a String, so the CharSequence
        // overload of setText is used; a bare int would be read as a string resource id.
        sizeText.setText(gameDetail.getGameSize() + "");
        editionText.setText(gameDetail.getGameVerNo());
        languageText.setText(gameDetail.getGameLanguage());
        timeText.setText(gameDetail.getGameUpdateTime());

        // Each branch shows the first n slots, fills them from items 0..n-1 and hides the rest.
        // With 2 recommendations, slots 1–2 show items 0 and 1 and slots 3–4 are gone. A list
        // larger than four matches no branch, so the slots keep the layout's own visibility and
        // content.
        if (gameDetail.getRecommendsList().size() == 0) {
            recommendLayout1.setVisibility(View.GONE);
            recommendLayout2.setVisibility(View.GONE);
            recommendLayout3.setVisibility(View.GONE);
            recommendLayout4.setVisibility(View.GONE);
        } else if (gameDetail.getRecommendsList().size() == 1) {
            recommendLayout1.setVisibility(View.VISIBLE);
            recommendLayout2.setVisibility(View.GONE);
            recommendLayout3.setVisibility(View.GONE);
            recommendLayout4.setVisibility(View.GONE);
            recommendIcon1.setImageURI(gameDetail.getRecommendsList().get(0).getGameIcon());
            recommendName1.setText(gameDetail.getRecommendsList().get(0).getGameName());
            recommendDesc1.setText(gameDetail.getRecommendsList().get(0).getGameDesc());
        } else if (gameDetail.getRecommendsList().size() == 2) {
            recommendLayout1.setVisibility(View.VISIBLE);
            recommendLayout2.setVisibility(View.VISIBLE);
            recommendLayout3.setVisibility(View.GONE);
            recommendLayout4.setVisibility(View.GONE);
            recommendIcon1.setImageURI(gameDetail.getRecommendsList().get(0).getGameIcon());
            recommendName1.setText(gameDetail.getRecommendsList().get(0).getGameName());
            recommendDesc1.setText(gameDetail.getRecommendsList().get(0).getGameDesc());
            recommendIcon2.setImageURI(gameDetail.getRecommendsList().get(1).getGameIcon());
            recommendName2.setText(gameDetail.getRecommendsList().get(1).getGameName());
            recommendDesc2.setText(gameDetail.getRecommendsList().get(1).getGameDesc());
        } else if (gameDetail.getRecommendsList().size() == 3) {
            recommendLayout1.setVisibility(View.VISIBLE);
            recommendLayout2.setVisibility(View.VISIBLE);
            recommendLayout3.setVisibility(View.VISIBLE);
            recommendLayout4.setVisibility(View.GONE);
            recommendIcon1.setImageURI(gameDetail.getRecommendsList().get(0).getGameIcon());
            recommendName1.setText(gameDetail.getRecommendsList().get(0).getGameName());
            recommendDesc1.setText(gameDetail.getRecommendsList().get(0).getGameDesc());
            recommendIcon2.setImageURI(gameDetail.getRecommendsList().get(1).getGameIcon());
            recommendName2.setText(gameDetail.getRecommendsList().get(1).getGameName());
            recommendDesc2.setText(gameDetail.getRecommendsList().get(1).getGameDesc());
            recommendIcon3.setImageURI(gameDetail.getRecommendsList().get(2).getGameIcon());
            recommendName3.setText(gameDetail.getRecommendsList().get(2).getGameName());
            recommendDesc3.setText(gameDetail.getRecommendsList().get(2).getGameDesc());
        } else if (gameDetail.getRecommendsList().size() == 4) {
            recommendLayout1.setVisibility(View.VISIBLE);
            recommendLayout2.setVisibility(View.VISIBLE);
            recommendLayout3.setVisibility(View.VISIBLE);
            recommendLayout4.setVisibility(View.VISIBLE);
            recommendIcon1.setImageURI(gameDetail.getRecommendsList().get(0).getGameIcon());
            recommendName1.setText(gameDetail.getRecommendsList().get(0).getGameName());
            recommendDesc1.setText(gameDetail.getRecommendsList().get(0).getGameDesc());
            recommendIcon2.setImageURI(gameDetail.getRecommendsList().get(1).getGameIcon());
            recommendName2.setText(gameDetail.getRecommendsList().get(1).getGameName());
            recommendDesc2.setText(gameDetail.getRecommendsList().get(1).getGameDesc());
            recommendIcon3.setImageURI(gameDetail.getRecommendsList().get(2).getGameIcon());
            recommendName3.setText(gameDetail.getRecommendsList().get(2).getGameName());
            recommendDesc3.setText(gameDetail.getRecommendsList().get(2).getGameDesc());
            recommendIcon4.setImageURI(gameDetail.getRecommendsList().get(3).getGameIcon());
            recommendName4.setText(gameDetail.getRecommendsList().get(3).getGameName());
            recommendDesc4.setText(gameDetail.getRecommendsList().get(3).getGameDesc());
        }


    }

    /**
     * Must run after the view exists, since each lookup searches the inflated layout. All four
     * slot layouts share this fragment as their click listener, and onClick tells them apart by
     * id.
     */
    private void bindViews() {
        introView = findView(R.id.tv_game_introduction);
        sizeText = findView(R.id.tv_gme_size);
        editionText = findView(R.id.tv_gme_edition);
        languageText = findView(R.id.tv_gme_language);
        timeText = findView(R.id.tv_gme_time);
        screenshotContainer = findView(R.id.game_img_container);

        recommendLayout1 = findView(R.id.game_lay_1);
        recommendLayout2 = findView(R.id.game_lay_2);
        recommendLayout3 = findView(R.id.game_lay_3);
        recommendLayout4 = findView(R.id.game_lay_4);
        recommendLayout1.setOnClickListener(this);
        recommendLayout2.setOnClickListener(this);
        recommendLayout3.setOnClickListener(this);
        recommendLayout4.setOnClickListener(this);
        recommendIcon1 = findView(R.id.game_image1);
        recommendIcon2 = findView(R.id.game_image2);
        recommendIcon3 = findView(R.id.game_image3);
        recommendIcon4 = findView(R.id.game_image4);
        recommendName1 = findView(R.id.tv_game_name1);
        recommendName2 = findView(R.id.tv_game_name2);
        recommendName3 = findView(R.id.tv_game_name3);
        recommendName4 = findView(R.id.tv_game_name4);
        recommendDesc1 = findView(R.id.tv_game_info1);
        recommendDesc2 = findView(R.id.tv_game_info2);
        recommendDesc3 = findView(R.id.tv_game_info3);
        recommendDesc4 = findView(R.id.tv_game_info4);
    }

    @Override
    public void onClick(View v) {
        // Maps the slot id to a list index (slot 1 → index 0). showDetails makes a slot visible
        // only when the list has that index, for lists of up to four.
        switch (v.getId()) {
            case R.id.game_lay_1:
                openRecommendedGame(gameDetail.getRecommendsList().get(0).getGameId());
                break;
            case R.id.game_lay_2:
                openRecommendedGame(gameDetail.getRecommendsList().get(1).getGameId());
                break;
            case R.id.game_lay_3:
                openRecommendedGame(gameDetail.getRecommendsList().get(2).getGameId());
                break;
            case R.id.game_lay_4:
                openRecommendedGame(gameDetail.getRecommendsList().get(3).getGameId());
                break;
        }
    }

    private void openRecommendedGame(int gameId) {
        // The event is recorded before the new detail fragment is opened.
        UMengHelper.umengEvent(R.string.event_type_game_detail, R.string.event_name_game_detail, R.string.event_parameter_recommend);

        start(GameDetailFragment.newInstance(gameId));
    }
}
