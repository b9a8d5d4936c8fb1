/*
 * Shows one game's detail page: it loads the game's details by id, fills the header and a
 * three-page pager, and runs the download button. onCreate reads the game id and registers a login
 * receiver, and onViewCreated binds the views and gets the download helpers. The detail request
 * starts after the enter animation. Its reply finds or creates the shared DownloadItem for this
 * game in AppConfig.items and its state code in AppConfig.counters, then makes this fragment the
 * item's listener. A tap on the button asks for a download URL, retrying every 3 seconds on
 * failure, or acts on the current state. mHandler messages switch the button text and the flag
 * that blocks taps while a URL request is pending.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.NoticeAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.core.ApkFileManager;
import com.evrelio.android.app.core.DownloadDatabase;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.core.DownloadProgressListener;
import com.evrelio.android.app.core.DownloadItem;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.DownLoadCountInfo;
import com.evrelio.android.app.data.GetGameDownUrl;
import com.evrelio.android.app.data.EvrelioDetailInfo;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.entity.GameDetailEntity;
import com.evrelio.android.app.entity.GameDownUrlEntity;
import com.evrelio.android.app.helper.UMengHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.util.DensityUtil;
import com.evrelio.android.app.util.NetworkMonitor;
import com.evrelio.android.app.util.StorageUtils;
import com.evrelio.android.app.widget.DownloadProgressButton;
import com.evrelio.android.app.widget.ListViewForScrollView;
import com.evrelio.android.app.widget.NoSlideViewPager;
import com.evrelio.android.app.widget.Ratingbar;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.renrelix.android.fw2.utils.ToastUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/*
 * 游戏详情
 */
public class GameDetailFragment extends BaseFragment implements View.OnClickListener, DownloadProgressListener {

    private SimpleDraweeView gameImage;
    private TextView gameTitle;
    private TextView gameType;
    private TextView gameSize;
    private TextView gameDownloads;
    private Ratingbar ratingBar;
    private ListViewForScrollView noticeList;
    private DownloadProgressButton downloadButton;
    private BaseEmptyView mBevContent;

    private NoSlideViewPager mViewPage;
    private ArrayList<Fragment> mFragment;
    private Fragment detailFragment;
    private Fragment openserverFragment;
    private Fragment packageFragment;

    private RelativeLayout detailLayout;
    private RelativeLayout openServiceLayout;
    private RelativeLayout packageLayout;

    private TextView detailButton;
    private TextView openServiceButton;
    private TextView packageButton;
    private TextView titleText;
    private TextView discountText;


    /**
     * Read from the arguments in onCreate and 0 when absent; as a decimal string it is the key
     * into AppConfig.counters and the key that download callbacks must match.
     */
    private int mGameId;
    private String mGameCateName;
    private int mPageIndex = 0;
    /**
     * Set by the login broadcast and used once by initData to open page 2, then cleared there.
     */
    private boolean isLogin = false;
    /**
     * Taken from a fragment result; when true, the result triggers a fresh detail request and
     * initData switches to tab 2 through changeState.
     */
    private boolean isReceive = false;
    private GameDetailEntity gameDetail;
    private DownloadDatabase provider;

    private DownloadRetryTask mRetryTask;
    private Timer timer;
    private DownloadFacade controller;
    private int mRetryCount = 0;
    private ApkFileManager fileManager;        //下载文件管理类
    /**
     * Gate for button taps: message 1 sets it false while a URL request is in flight, and messages
     * 0 and 3 set it true again.
     */
    private boolean download = true;
    private boolean isQueued = false;   //是否已添加
    /**
     * The shared item for this game, picked out of AppConfig.items by responseInfo; it stays null
     * until a detail response with result code "0" has been handled.
     */
    private DownloadItem task = null;

    /**
     * Integer.parseInt throws NumberFormatException when the "gameid" entry is missing or not a
     * number.
     */
    public static BaseFragment newInstance(Map<String, String> args) {
        int gameId = Integer.parseInt(args.get("gameid"));
        return newInstance(gameId);
    }

    public static GameDetailFragment newInstance(int gameId) {
        Bundle args = new Bundle();

        // onCreate reads this key back into mGameId.
        args.putInt("KEY_GAME_ID", gameId);

        GameDetailFragment fragment = new GameDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // When no data comes back, isReceive keeps its earlier value, so a previous true still
        // causes a refresh.
        if (data != null) {
            isReceive = data.getBoolean("isReceive", false);
        }

        if (isReceive) {
            requestInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi();
        // responseInfo calls controller.createRequest, and onStateChanged queries provider, so
        // these must be set before any detail reply or download callback arrives.
        controller = DownloadFacade.getInstance(getContext());
        provider = new DownloadDatabase(mActivity);
        fileManager = ApkFileManager.getInstance(mActivity);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The detail request starts only once the enter animation ends, after the views from
        // initUi exist.
        requestInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (CommonUtils.isNotNull(args)) {
            mGameId = args.getInt("KEY_GAME_ID", 0);
        }

        // mReceiver builds the same action string and compares against it, so both must stay
        // identical.
        String loginAction = EvrelioApplication.getInstance().getPackageName() + ".LOGIN";
        IntentFilter filter = new IntentFilter();
        filter.addAction(loginAction);
        // Registered in onCreate and removed in onDestroy, so login broadcasts arrive for the
        // whole life of the fragment.
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).registerReceiver(mReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (CommonUtils.isNotNull(mReceiver)) {
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).unregisterReceiver(mReceiver);
        }
    }


    private void initUi() {
        mBevContent = findView(R.id.evrelio_bev_content_recharge);
        // The loading view stays up until a reply: a detail success or any error shows the
        // content, and no network shows the no-network view.
        mBevContent.showLoading();
        titleText = findView(R.id.title_tex);

        gameImage = findView(R.id.game_image);
        gameTitle = findView(R.id.game_title);
        gameType = findView(R.id.game_type);
        gameSize = findView(R.id.game_size);
        gameDownloads = findView(R.id.game_downloads);//下载次数
        ratingBar = findView(R.id.ratingBar);
        discountText = findView(R.id.discount_tv);
        noticeList = findView(R.id.mesg_list);

        downloadButton = findView(R.id.download_btn);
        // The button stays hidden until a detail reply of type 29 makes it visible.
        downloadButton.setButtonRadius(10);
        downloadButton.setTextSize(DensityUtil.dpToPx(mActivity, 16));
        downloadButton.postInvalidate();
        downloadButton.setVisibility(View.GONE);

        detailLayout = findView(R.id.lay_detail);
        openServiceLayout = findView(R.id.lay_open_service);
        packageLayout = findView(R.id.lay_package);

        detailButton = findView(R.id.btn_detail);
        openServiceButton = findView(R.id.btn_open_service);
        packageButton = findView(R.id.btn_package);


        mViewPage = findView(R.id.mViewPage);
        // Swiping is off, so pages change only through changeState or setCurrentItem.
        mViewPage.setCanScroll(false);

        detailButton.setOnClickListener(this);
        openServiceButton.setOnClickListener(this);
        packageButton.setOnClickListener(this);
    }

    private void requestInfo() {
        if (isNetworkAvailable(getActivity())) {
            // The reply arrives in onResponseSuccess or onResponseError with this fragment as
            // listener.
            new DataRequestCreator().setRequest(new EvrelioDetailInfo(mGameId)).setResponseListener(this).commit();
        } else {
            mBevContent.showNoNetwork();
        }
    }

    @Override
    public boolean onResponseSuccess(int returnType, String result, Object... args) {
        // Other return types, such as the reply to the download count request, go only to the base
        // class.
        switch (returnType) {
            case 29:        //游戏详情
                mBevContent.showContent();
                downloadButton.setVisibility(View.VISIBLE);
                responseInfo(result);
                break;
            case 28:      //游戏下载地址
                responseUrlInfo(result);
                break;
        }
        return super.onResponseSuccess(returnType, result, args);
    }

    @Override
    public boolean onResponseError(int returnType, String result, VolleyError error, Object... args) {
        // Any failed request, including a download URL failure, clears the loading view and shows
        // the same error toast; a failed download URL request also shows retry and takes taps again.
        mBevContent.showContent();
        responseListError(result);
        if (returnType == 28) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
        return super.onResponseError(returnType, result, error, args);
    }


    private void responseInfo(String result) {

        // The reply is an envelope whose result code "0" means success; any other code leaves the
        // page without details, though the content view is already showing.
        BaseEntity<GameDetailEntity> data = JsonUtils.fromJson(result, new TypeToken<BaseEntity<GameDetailEntity>>() {
        }.getType());
        String responseCode = data.getResultCode();
        String errorMsg = data.getResultMessage();

        //请求成功
        if ("0".equals(responseCode)) {
            gameDetail = data.getData();

            //判断是否已存在队列
            for (int j = 0; j < AppConfig.items.size(); j++) {
                if (AppConfig.items.get(j).getId() == mGameId) {
                    isQueued = true;
                    break;
                }
            }

            // isQueued is never reset, so after a first match a later refresh of this fragment will
            // not re-add the task.
            if (!isQueued) {
                // The new item carries the URL, name, icon and package from the details; its state
                // starts at 2 when the game is installed and at 0 otherwise.
                AppConfig.items.add(controller.createRequest(mGameId, gameDetail.getGameDownloadUrl(), gameDetail.getGameName()).setIcon(gameDetail.getGameIcon()).setPackageName(gameDetail.getGamePackageName()).build());
                boolean isInstalled = StorageUtils.isPackageInstalled(mActivity, gameDetail.getGamePackageName());
                if (isInstalled) {
                    AppConfig.counters.put(String.valueOf(mGameId), 2);
                } else {
                    AppConfig.counters.put(String.valueOf(mGameId), 0);
                }
            }


            //获取下载对象
            for (int j = 0; j < AppConfig.items.size(); j++) {
                if (AppConfig.items.get(j).getId() == mGameId) {
                    task = AppConfig.items.get(j);
                    task.setListener(this);
                }
            }


            // initData runs only after task is set, so its click listener can rely on the shared
            // state for this game.
            initData(gameDetail);
        } else {
            return;
        }
    }

    private void responseUrlInfo(String result) {
        // Same envelope format as the detail reply; result code "0" means a URL was granted.
        BaseEntity<GameDownUrlEntity> data = JsonUtils.fromJson(result, new TypeToken<BaseEntity<GameDownUrlEntity>>() {
        }.getType());
        String responseCode = data.getResultCode();
        String errorMsg = data.getResultMessage();

        //请求成功
        if ("0".equals(responseCode)) {
            GameDownUrlEntity downUrl = data.getData();

            //请求开始下载成功，统计一次下载
            UMengHelper.umengEvent(R.string.event_type_game_detail, R.string.event_name_game_detail, R.string.event_parameter_download);

            // One count request goes out for each successful URL reply, before the download
            // starts.
            sentDownloadCount();

            // Only the first item with this id gets the new URL.
            for (int j = 0; j < AppConfig.items.size(); j++) {
                if (AppConfig.items.get(j).getId() == mGameId) {
                    AppConfig.items.get(j).setUrl(downUrl.getDownUrl());
                    break;
                }
            }

            // On this path the state is normally 0, so this starts the download or asks for
            // storage permission.
            beginDownApk();

            // Message 3 sets the text back to "下载" and allows taps again; later state callbacks
            // redraw the button.
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);

            // A success stops any pending retry, but mRetryCount keeps its value.
            if (mRetryTask != null) {
                mHandler.removeCallbacks(mRetryTask);
            }

        } else {
            // A non-zero result code schedules another URL request in 3000 ms through
            // DownloadRetryTask.
            mRetryTask = new DownloadRetryTask();
            mHandler.postDelayed(mRetryTask, 3000);
            return;
        }
    }

    /**
     * The annotation code 123 matches the request code passed to requestPermissions, so
     * EasyPermissions runs this method again once the storage permission is granted.
     */
    @AfterPermissionGranted(123)
    private void beginDownApk() {
        // Cases are the download counter states. 0 and 3 start the download, 1 and 5 pause it, 2
        // opens or installs the game, and 4 resumes it. A game missing from AppConfig.counters
        // would unbox null here and throw.
        switch (AppConfig.counters.get(String.valueOf(mGameId))) {
            case 0:
            case 3:
                if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    task.start();
                } else {
                    EasyPermissions.requestPermissions(this, mActivity.getString(R.string.evrelio_permission_read_write_external_storge_and_read_phone_state), 123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 1:
            case 5:
                task.pause();
                break;
            case 2:
                // State 2 means finished or installed: an installed package is launched, otherwise
                // fileManager opens the downloaded file at the task's path.
                String packageName = task.getPackageName();
                boolean isInstalled = StorageUtils.isPackageInstalled(mActivity, packageName);
                if (isInstalled) {
                    Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                    mActivity.startActivity(launchIntent);
                } else {
                    fileManager.openFile(task.getPath());
                }
                break;
            case 4:
                task.resume();
                break;
        }
    }

    /**
     * 游戏下载次数统计
     */

    private void sentDownloadCount() {
        // The reply comes back to this fragment too; if it fails, the same error toast shows.
        new DataRequestCreator().setRequest(new DownLoadCountInfo(mGameId)).setResponseListener(this).commit();
    }


    /**
     * Called by the DownloadItem for every state change; calls for other games are ignored by
     * comparing the key with the id string.
     */
    @Override
    public void onStateChanged(String key, int counter) {
        if (!key.equals(String.valueOf(mGameId))) {
            return;
        }
        // The saved download rows are read on every call but used only in state 4 to restore the
        // byte counts of a paused download.
        List<DownloadInfo> downloadInfos = provider.queryAll();
        String packageName = task.getPackageName();
        boolean isInstalled = StorageUtils.isPackageInstalled(mActivity, packageName);

        // An installed package overrides the reported state with 2, so the button shows "打开"
        // (open) whatever the download reports.
        if (isInstalled) {
            AppConfig.counters.put(key, 2);
        } else {
            AppConfig.counters.put(key, counter);
        }

        // State 1 leaves the button alone, because onProgressChanged draws it while bytes arrive.
        switch (AppConfig.counters.get(key)) {
            case 0:
                downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
                downloadButton.setCurrentText("下载");
                break;
            case 1:
                break;
            case 2:
                if (isInstalled) {
                    downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
                    downloadButton.setCurrentText("打开");
                } else {
                    downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
                    downloadButton.setCurrentText("安装");
                }
                break;
            case 3:
                downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
                downloadButton.setCurrentText("重试");
                break;
            case 4:
                // The row whose key equals this game's id supplies the total and current bytes, so
                // the paused bar keeps its place with a "继续" (continue) label.
                for (int j = 0; j < downloadInfos.size(); j++) {
                    if (downloadInfos.get(j).key.equals(String.valueOf(mGameId))) {
                        downloadButton.setState(DownloadProgressButton.STATE_PAUSE);
                        downloadButton.setMaxProgress((int) downloadInfos.get(j).totalBytes);
                        downloadButton.setProgressText("继续", downloadInfos.get(j).currentBytes);
                    }
                }
                break;
            case 5:
                downloadButton.setState(DownloadProgressButton.STATE_NORMAL);
                downloadButton.setCurrentText("等待中...");
                break;
        }
    }

    @Override
    public void onProgressChanged(String key, long downloadedBytes, long totalBytes) {
        if (!key.equals(String.valueOf(mGameId))) {
            return;
        }
        // Each progress call redraws the bar; for example 5 MB of 10 MB shows a half-filled bar
        // labelled "暂停" (pause).
        downloadButton.setState(DownloadProgressButton.STATE_DOWNLOADING);
        downloadButton.setMaxProgress((int) totalBytes);
        downloadButton.setProgressText("暂停", downloadedBytes);
    }

    private void doDownload() {
        // Message 1 shows "准备中" (preparing) and blocks taps before the URL request goes out; its
        // reply is handled under return type 28.
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
        new DataRequestCreator().setRequest(new GetGameDownUrl(mGameId)).setResponseListener(this).commit();
    }

    /**
     * Shows one fixed toast whatever the response text says.
     */
    private void responseListError(String result) {
        ToastUtils.showLong(getString(R.string.evrelio_lable_request_error));
    }

    private void initData(GameDetailEntity entity) {

        mFragment = new ArrayList<Fragment>();

        titleText.setText(entity.getGameName());

        gameImage.setImageURI(entity.getGameIcon());
        gameTitle.setText(entity.getGameName());
        mGameCateName = entity.getGameCateName();
        gameType.setText(entity.getGameCateName());
        gameSize.setText(entity.getGameSize() + "");
        // The count is followed by "下载" (downloads).
        gameDownloads.setText(entity.getGameDownCount() + "下载");
        if (CommonUtils.isEmpty(entity.getDiscount())) {
            discountText.setVisibility(View.GONE);
        } else {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText(entity.getDiscount());
        }
        // The star value is divided by 20: for example 80 becomes a mark of 4.0 and 100 becomes
        // 5.0.
        ratingBar.setMark(entity.getGameStar() / 20.0F);
        NoticeAdapter adapter = new NoticeAdapter(getActivity(), entity.getNoticeList());
        noticeList.setAdapter(adapter);


        // All three child pages get the same Bundle holding the whole detail entity under
        // "KEY_GAME_DETAIL".
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_GAME_DETAIL", entity);
        detailFragment = new GameDetailInfoFragment();
        openserverFragment = new OpenServiceFragment2();
        packageFragment = new GiftTabFragment();
        detailFragment.setArguments(bundle);
        openserverFragment.setArguments(bundle);
        packageFragment.setArguments(bundle);


        mFragment = new ArrayList<Fragment>();
        mFragment.clear();
        mFragment.add(detailFragment);
        mFragment.add(openserverFragment);
        mFragment.add(packageFragment);

        // Pages come from mFragment in order 0 details, 1 server openings, 2 gifts, which matches
        // the tab indices used by changeState and onClick.
        mViewPage.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }
        });


        // After a login, page 2 is selected once; this path calls setCurrentItem directly and does
        // not recolor the tab buttons.
        if (isLogin) {
            isLogin = false;
            mViewPage.setCurrentItem(2);
        }

        // While a URL request is pending, a tap only shows a toast; in state 0 it first fetches a
        // URL, and any other state goes straight to beginDownApk.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (download){
                    if (AppConfig.counters.get(String.valueOf(mGameId)) == 0) {
                        getGameUrl();
                    } else {
                        beginDownApk();
                    }
                } else {
                    Toast.makeText(getActivity(), "资源准备中，稍后开始下载", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // After a fragment result with isReceive true, the gift tab is shown with its colors
        // applied.
        if (isReceive) {
            changeState(2);
        }

    }

    private void getGameUrl() {
        timer = new Timer();
        // On Wi-Fi the request starts at once; otherwise the "DOWNLOAD_NOLY_WIFI" preference, true
        // by default, decides whether to ask first.
        if (NetworkMonitor.getInstance(EvrelioApplication.getInstance()).isWifiConnected()) {
            doDownload();
        } else {
            boolean isPreInstall = PrefsHelper.getInstance().getBoolean("DOWNLOAD_NOLY_WIFI", true);
            if (isPreInstall) {
                DialogUntil builder = new DialogUntil(getActivity()).builder()
                        .setTitle(getActivity().getString(R.string.dialog_title_wifi_download))
                        .setMsg(getActivity().getString(R.string.dialog_content_wifi_download))
                        .setLeftButton("取消", new View.OnClickListener() {
                            // Cancel does nothing, so the state stays 0 and the next tap asks
                            // again.
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .setRightButton("继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Continue sends the URL request over the current connection.
                                doDownload();
                            }
                        }).setCancelable(true);
                builder.show();

            } else {
                doDownload();
            }
        }
    }

    @Override
    public void setPagerBack() {
        // The back button is optional in the layout; when present, it sends a
        // ".ACTION_HOME_REFRESH" broadcast through the context rather than LocalBroadcastManager,
        // then leaves the page.
        RelativeLayout backButton = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backButton)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent homeRefresh = new Intent(".ACTION_HOME_REFRESH");
                    mActivity.sendBroadcast(homeRefresh);
                    backFragment();
                }
            });
        }
    }


    private void backFragment() {
        // With no earlier fragment in the stack, the host is finished; otherwise this fragment is
        // popped.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }


    @Override
    public void onClick(View v) {
        // The three tab buttons map to pages 0, 1 and 2.
        switch (v.getId()) {
            case R.id.btn_detail:
                changeState(0);
                break;
            case R.id.btn_open_service:
                changeState(1);
                break;
            case R.id.btn_package:
                changeState(2);
                break;
        }
    }

    /**
     * The chosen tab gets white text and a "_1" background, and the others get color_fa6b1c text
     * and "_2" backgrounds; any value other than 0 or 1 selects the gift tab.
     */
    private void changeState(int tab) {
        if (tab == 0) {//游戏详情
            detailButton.setTextColor(getResources().getColor(R.color.white));
            openServiceButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            packageButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));

            detailLayout.setBackgroundResource(R.drawable.select_left_1);
            openServiceLayout.setBackgroundResource(R.drawable.select_middle_2);
            packageLayout.setBackgroundResource(R.drawable.select_right_2);
            mViewPage.setCurrentItem(tab);
        } else if (tab == 1) {//开服信息
            detailButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            openServiceButton.setTextColor(getResources().getColor(R.color.white));
            packageButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));

            detailLayout.setBackgroundResource(R.drawable.select_left_2);
            openServiceLayout.setBackgroundResource(R.drawable.select_middle_1);
            packageLayout.setBackgroundResource(R.drawable.select_right_2);
            mViewPage.setCurrentItem(tab);
        } else {//礼包
            detailButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            openServiceButton.setTextColor(getResources().getColor(R.color.color_fa6b1c));
            packageButton.setTextColor(getResources().getColor(R.color.white));

            detailLayout.setBackgroundResource(R.drawable.select_left_2);
            openServiceLayout.setBackgroundResource(R.drawable.select_middle_2);
            packageLayout.setBackgroundResource(R.drawable.select_right_1);
            mViewPage.setCurrentItem(tab);
        }
    }

    /**
     * Posted on mHandler 3 seconds after a URL reply with a non-zero code; each run either asks
     * for the URL again or gives up.
     */
    class DownloadRetryTask implements Runnable {

        @Override
        public void run() {
            // Counting starts at zero and mRetryCount rises after every run, so at most four extra URL
            // requests are made before giving up.
            if (mRetryCount < 4) {
                doDownload();
            } else {
                Message msg = new Message();
                msg.what = 0;
                // After four retries (mRetryCount 0 to 3) the button shows retry text and the download
                // flag is cleared. mRetryCount is reset in the handler.
                mHandler.sendMessage(msg);
                mHandler.removeCallbacks(this);
            }
            mRetryCount++;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                downloadButton.setCurrentText("重试");
                download = true;
                mRetryCount = 0;
            } else if (msg.what == 1) {
                downloadButton.setCurrentText("准备中");
                download = false;
            } else {
                downloadButton.setCurrentText("下载");
                download = true;
            }
        }
    };

    /**
     * A login broadcast marks isLogin and reloads the details, so initData then opens the gift
     * page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String loginAction = EvrelioApplication.getInstance().getPackageName() + ".LOGIN";
            if (loginAction.equals(action)) {
                isLogin = true;
                requestInfo();
            }
        }
    };


}
