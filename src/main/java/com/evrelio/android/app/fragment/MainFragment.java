/*
 * Hosts four child pages under a bottom tab bar and checks for an app update as soon as its view
 * exists. onViewCreated sends the update request, finds the bar and builds its four tabs, then
 * loads the four children into one container with the first one shown. Picking a tab shows the
 * child at that position and hides the one recorded in currentTab. The update reply opens either
 * an optional dialog (forceupdate 1, gated by TimeUtils.isTimeout against START_APP_TIME) or a
 * forced one (forceupdate 2), and the dialog callbacks read the updateUrl stored just before the
 * dialog was shown. When the activity was launched with ACTION_VIEW, its data URI goes to
 * UrlRouter.
 */
package com.evrelio.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.Update;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.entity.UpdateEntity;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.route.UrlRouter;
import com.evrelio.android.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener, DialogFragmentListener{

    /**
     * Child pages in tab order; switchTab indexes this list by bar position, so its order must
     * match the order in which initBottomBar adds items.
     */
    private List<me.yokeyword.fragmentation.SupportFragment> fragments = new ArrayList<>();
    /**
     * Set in onViewCreated; initBottomBar and the dialog callbacks use it, so it is null until
     * then.
     */
    private Context context;

    private BottomNavigationBar bottomBar;
    /**
     * Index of the child now shown; switchTab hides the fragment at this index, so the listener
     * must update it after calling switchTab, not before.
     */
    private int currentTab = 0;
    /**
     * Stored just before either update dialog is shown and read by the dialog callbacks to start
     * the download.
     */
    private String updateUrl;

    public static MainFragment newInstance(){
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saveInstanceState) {
        //接收Intent
        Intent intent = getActivity().getIntent();
        // When the activity was started with ACTION_VIEW, its data URI is turned into a string and
        // routed before the layout is inflated.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getData().toString();

            //跳转外部链接
            UrlRouter.open(url);
        }
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Light status bar text while this fragment is visible and dark text once it is hidden;
        // each change needs both with() and init() to take effect.
        if(!hidden){
            //StatusBar
            ImmersionBar.with(getActivity())
                    .statusBarDarkFont(false)
                    .init();// with()和init()必须调用
        }else{
            //StatusBar
            ImmersionBar.with(getActivity())
                    .statusBarDarkFont(true)
                    .init();// with()和init()必须调用
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initBottomBar, which loads the inactive icons through it.
        context = getActivity();

        // findViews has to run before initBottomBar because it assigns bottomBar; the update
        // request runs first and does not depend on the views.
        checkUpdate();
        findViews();
        initBottomBar(); //底部导航条
        initFragments();
    }

    private void initFragments() {
        fragments.add(new HomeFragment());
        fragments.add(new OpenServiceFragment()); //开服
        fragments.add(new SearchFragment());
        fragments.add(new UserCenterFragment());

        // Adds all four children to main_frame and shows the one at index 0, which matches the
        // bar's first selected position.
        loadMultipleRootFragment(R.id.main_frame, 0,
                fragments.get(0),
                fragments.get(1),
                fragments.get(2),
                fragments.get(3)
        );
    }

    private void initBottomBar() {
        // Each tab pairs a selected icon and label with a separate normal icon for its inactive
        // state, black when active and gray when not.
        BottomNavigationItem tab1 = new BottomNavigationItem(R.drawable.cb_icon_game_selected, "游戏");
        tab1.setActiveColorResource(R.color.black);
        tab1.setInActiveColorResource(R.color.gray_2);
        tab1.setInactiveIcon(context.getResources().getDrawable(R.drawable.cb_icon_game_normal));

        BottomNavigationItem tab2 = new BottomNavigationItem(R.drawable.cb_icon_kaifu_selected, "开服");
        tab2.setActiveColorResource(R.color.black);
        tab2.setInActiveColorResource(R.color.gray_2);
        tab2.setInactiveIcon(context.getResources().getDrawable(R.drawable.cb_icon_kaifu_normal));

        BottomNavigationItem tab3 = new BottomNavigationItem(R.drawable.cb_icon_search_selected, "搜索");
        tab3.setActiveColorResource(R.color.black);
        tab3.setInActiveColorResource(R.color.gray_2);
        tab3.setInactiveIcon(context.getResources().getDrawable(R.drawable.cb_icon_search_normal));

        BottomNavigationItem tab4 = new BottomNavigationItem(R.drawable.cb_icon_more_selected, "我的");
        tab4.setActiveColorResource(R.color.black);
        tab4.setInActiveColorResource(R.color.gray_2);
        tab4.setInactiveIcon(context.getResources().getDrawable(R.drawable.cb_icon_more_normal));

        bottomBar.addItem(tab1);
        bottomBar.addItem(tab2);
        bottomBar.addItem(tab3);
        bottomBar.addItem(tab4);

        // Mode, background style and first selection are set before initialise(), which builds the
        // bar from the items added above.
        bottomBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomBar.setFirstSelectedPosition(0);
        bottomBar.initialise();

        bottomBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Example: with currentTab 0 and tab 2 picked, switchTab shows fragments[2] and
                // hides fragments[0], then currentTab becomes 2.
                switchTab(position);
                currentTab = position;
            }

            // Unselect and reselect do nothing, so tapping the current tab again changes nothing.
            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    private void switchTab(int position) {
        showHideFragment(fragments.get(position), fragments.get(currentTab));
    }

    @Override
    public void onClick(View v) {

    }

    private void findViews() {
        bottomBar = findView(R.id.main_bottomBar);
    }

    /********** 版本升级 ********/
    private void checkUpdate(){
        // The version, the two integers and the package name form the update request; replies come
        // back to this fragment's response callbacks.
        new DataRequestCreator()
                .setRequest(new Update(AppConfig.getAppVer(), 1, 0, mActivity.getPackageName()))
                .setResponseListener(this)
                .commit();
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String result, Object... params) {
        // The update check is the only request this fragment sends, so every success result is
        // parsed as an update reply.
        Log.i(TAG, "onResponseSuccess: "+result);
        handleUpdateResponse(result);
        return super.onResponseSuccess(requestCode, result, params);
    }

    @Override
    public boolean onResponseError(int requestCode, String result, VolleyError error, Object... params) {
        // Errors go straight to the base class; no update dialog appears.
        return super.onResponseError(requestCode, result, error, params);
    }

    private void handleUpdateResponse(String result){
        dismissProgressDialog();
        BaseEntity<UpdateEntity> baseEntity =
                JsonUtils.fromJson(result,
                        new TypeToken<BaseEntity<UpdateEntity>>(){}.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        // Only result code "0" with non-null data leads anywhere; any other code, or a forceupdate
        // value other than 1 or 2, shows nothing.
        if("0".equals(resultCode)){
            UpdateEntity update = baseEntity.getData();
            if(CommonUtils.isNotNull(update)){
                if(update.getForceupdate() == 1){
                    // The optional dialog appears only when TimeUtils.isTimeout judges enough time
                    // has passed between the stored START_APP_TIME and now.
                    Date date = new Date(System.currentTimeMillis());
                    long startAppTime = PrefsHelper.getInstance().getLong("START_APP_TIME");
                    long currentTime = date.getTime();

                    if(TimeUtils.isTimeout(startAppTime, currentTime)){
                        updateUrl = update.getUrl();
                        showOptionalUpdateDialog(update.getTitle(), update.getContent());
                    }

                }else if(update.getForceupdate() == 2){
                    // The forced dialog is shown on every reply with value 2, with no time check.
                    updateUrl = update.getUrl();
                    showForceUpdateDialog(update.getTitle(), update.getContent());
                }
            }
        }
    }

    /**
     * 显示普通更新弹框
     */
    private void showOptionalUpdateDialog(String title, String content){
        // Flag 1 with target request code 1: the cancel button keeps its string resource and the
        // OK button reads 更新, so choosing update arrives in onDialogFragmentOk.
        Bundle args = new Bundle();
        args.putInt("KEY_DIALOG_FLAG", 1);
        args.putString("KEY_DIALOG_TITLE", title);
        args.putString("KEY_DIALOG_CONTENT", content);
        args.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_cancle));
        args.putString("KEY_DIALOG_BUTTON_OK", "更新");

        NormalDialogFragment dialog = (NormalDialogFragment) Fragment.instantiate(mActivity,
                NormalDialogFragment.class.getName(),
                args);
        dialog.setTargetFragment(this, 1);
        dialog.show(getFragmentManager(), NormalDialogFragment.class.getName());
    }

    private void showForceUpdateDialog(String title, String content){
        // Flag 2 puts the update label on the cancel button, leaves OK blank and turns off
        // back-cancel, so the one choice arrives in onDialogFragmentCancle.
        Bundle args = new Bundle();
        args.putInt("KEY_DIALOG_FLAG", 2);
        args.putString("KEY_DIALOG_TITLE", title);
        args.putString("KEY_DIALOG_CONTENT", content);
        args.putString("KEY_DIALOG_BUTTON_CANCLE", "更新");
        args.putString("KEY_DIALOG_BUTTON_OK", "");
        args.putBoolean("KEY_DIALOG_CAN_BACK_CANCLE", false);

        NormalDialogFragment dialog = (NormalDialogFragment) Fragment.instantiate(mActivity,
                NormalDialogFragment.class.getName(),
                args);
        dialog.setTargetFragment(this, 2);
        dialog.show(getFragmentManager(), NormalDialogFragment.class.getName());
    }

    @Override
    public void onDialogFragmentOk(int flag) {
        // Only the optional dialog's OK starts the download; other flags fall through and do
        // nothing.
        switch (flag) {
            case 1:
                EvrelioHelper.downApkWithBrowse(updateUrl, context);
                break;
        }
    }

    @Override
    public void onDialogFragmentCancle(int flag) {
        switch (flag){
            case 2:
                // For the forced dialog, its only button opens the download and then finishes the
                // activity, so the app cannot go on being used without updating.
                EvrelioHelper.downApkWithBrowse(updateUrl, context);
                mActivity.finish();
                break;
        }
    }
}
