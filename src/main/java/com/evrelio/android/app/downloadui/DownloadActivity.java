/*
 * Shows two lists of downloads from the DownloadFacade singleton, each in its own RecyclerView:
 * completed installers waiting to be installed, and in-progress DownloadItem tasks. Around them it
 * shows counts, storage sizes and a pause-all/start-all toggle. onCreate builds the views, seeds
 * both lists from the manager and registers downloadListener and a refresh receiver, which then
 * keep the lists and counts current as tasks are added, updated or finished. onResume activates
 * the downloading tasks and drops completed entries whose file yields no package name, onPause
 * deactivates the tasks, and onDestroy detaches everything. Edit mode swaps the toggle for a
 * delete-all button and puts both adapters into delete mode.
 */
package com.evrelio.android.app.downloadui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.adapter.DownloadingAdapter;
import com.evrelio.android.app.adapter.CompletedAdapter;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.core.DownloadManagerListener;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.core.DownloadItem;
import com.evrelio.android.app.core.ApkFileManager;
import com.evrelio.android.app.base.BaseFragmentActivity;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.util.StorageSpaceUtils;
import com.evrelio.android.app.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView     titleView;
    private TextView     topRightButton;

    private TextView usedSizeView;

    private TextView usableSizeView;

    private TextView     completedCountView;
    private View         backButton;
    private TextView     downloadingCountView;
    private TextView                    downloadAllButton;

    private RecyclerView downloadedRecyclerView;
    private RecyclerView downloadingRecyclerView;

    /**
     * Completed downloads for the upper list; filled in onCreate, grown at index 0 when a task
     * finishes successfully, and assigned to downloadedAdapter.items in onResume and the refresh
     * receiver.
     */
    private List<DownloadInfo> completedTasks;
    /**
     * In-progress tasks taken from the manager in onCreate and handed to downloadingAdapter;
     * onTaskAdded inserts into this list, and onDestroy clears it and sets it to null.
     */
    private List<DownloadItem> downloadingTasks;

    private DownloadFacade      downloadManager;
    private ApkFileManager downloadStore;
    private CompletedAdapter    downloadedAdapter;
    private DownloadingAdapter  downloadingAdapter;

    /**
     * Null until onCreate registers the receiver, so registration happens once per instance;
     * onDestroy unregisters it.
     */
    private IntentFilter intentFilter;

    /**
     * Whether both adapters are in delete mode; flipped by the top-right button.
     */
    private boolean editMode = false;
    /**
     * Whether the toggle currently shows pause-all; refreshCounts sets it from the manager and
     * onClick flips it. It defaults to false.
     */
    private boolean allDownloading;

    private TextView deleteAllButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar .with(this)
                .statusBarDarkFont(true)
                .init();
        SwipeBackLayout.attachToActivity(this);

        setContentView(R.layout.activity_download);
        // The views must exist before initAdapters, because refreshCounts writes to the count
        // views and the toggle.
        initViews();
        completedTasks = new ArrayList<>();

        downloadStore = ApkFileManager.getInstance(this);
        downloadManager = DownloadFacade.getInstance(this);
        // The listener is registered before the task list is read, so tasks added after this point
        // reach downloadingTasks through onTaskAdded.
        downloadManager.addListener(downloadListener);

        downloadingTasks = downloadManager.getTasks();
        // Only infos reporting completion are kept for the upper list.
        for (DownloadInfo info : downloadManager.getDownloadInfos()) {
            //retain completed tasks to show in Downloaded List
            if (info.isCompleted()) {
                completedTasks.add(info);
            }
        }
        initAdapters();
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(".ACTION_DOWNLOAD_REFRESH");
            registerReceiver(refreshReceiver, intentFilter);
        }
    }

    /**
     * 刷新 completedCountView、downloadingCountView 和全部开始/暂停按钮
     */
    private void refreshCounts() {
        // Example: with 2 completed and 3 downloading tasks, the labels read 待安装（2） and 下载中（3）.
        completedCountView.setText("待安装（" + completedTasks.size() + "）");
        downloadingCountView.setText("下载中（" + downloadingTasks.size() + "）");
        // With no downloading tasks, the toggle and allDownloading keep their last state.
        // Otherwise the toggle shows pause-all when hasActiveTasks is true and start-all when it
        // is false.
        boolean hasDownloadingTask = downloadingTasks.size() > 0;
        if (hasDownloadingTask) {
            boolean isDownloading = downloadManager.hasActiveTasks();
            if (isDownloading) {
                allDownloading = true;
                downloadAllButton.setText(getString(R.string.evrelio_lable_pause_all));
                Drawable pauseIcon = getResources().getDrawable(R.drawable.ic_pause);
                // setCompoundDrawables draws nothing without bounds, so each icon first gets
                // bounds of its minimum size.
                pauseIcon.setBounds(0, 0, pauseIcon.getMinimumWidth(), pauseIcon.getMinimumHeight());
                downloadAllButton.setCompoundDrawables(pauseIcon, null, null, null);
            } else {
                allDownloading = false;
                downloadAllButton.setText(getString(R.string.evrelio_lable_start_all));
                Drawable startIcon = getResources().getDrawable(R.drawable.ic_start);
                startIcon.setBounds(0, 0, startIcon.getMinimumWidth(), startIcon.getMinimumHeight());
                downloadAllButton.setCompoundDrawables(startIcon, null, null, null);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with deactivate in onPause for every downloading task.
        for (DownloadItem task : downloadingTasks) {
            task.activate();
        }
        //如果已下载列表中，有安装包解析不出包名的item，删除掉该Item
        for (int i = 0; i < completedTasks.size(); i++) {

            String filePath = completedTasks.get(i).filePath;
            String archivePackageName = StorageUtils.getArchivePackageName(this, filePath);
            if (CommonUtils.isEmpty(archivePackageName)) {
                downloadManager.deleteTask(completedTasks.get(i));
                completedTasks.remove(completedTasks.get(i));
                // Stepping back keeps the index on the element that shifted into the removed slot.
                // Example: in [A, B, C] with B unreadable at i = 1, the list becomes [A, C]; i
                // drops to 0, the loop raises it to 1, and C is checked next.
                i--;

                // Redraws the list and counts after each removal; the null check skips this if the
                // adapter has not been built yet.
                if (downloadedAdapter != null) {
                    downloadedAdapter.items = completedTasks;
                    downloadedAdapter.downloadFacade = downloadManager;
                    downloadedAdapter.notifyDataSetChanged();
                    refreshCounts();
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (DownloadItem task : downloadingTasks) {
            task.deactivate();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener first keeps manager callbacks away from the list that is cleared
        // and set to null below.
        downloadManager.removeListener(downloadListener);
        for (DownloadItem task : downloadingTasks) {
            task.detachListener();
        }
        downloadingTasks.clear();
        downloadingTasks = null;

        // Matches the one registration made in onCreate.
        unregisterReceiver(refreshReceiver);
    }

    public void initViews() {
        usedSizeView = (TextView) findViewById(R.id.tv_used_size);
        usableSizeView = (TextView) findViewById(R.id.tv_usable_size);
        // Sizes are filled only when external storage is mounted; otherwise the views keep their
        // layout text.
        if(StorageSpaceUtils.isExternalStorageMounted()) {
            usedSizeView.setText(StorageSpaceUtils.getUsedSpace(this));
            usableSizeView.setText(StorageSpaceUtils.getAvailableSpace(this));
        }
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tex);
        titleView.setText(R.string.title_download);
        completedCountView = (TextView) findViewById(R.id.tex_downloaded);
        downloadingCountView = (TextView) findViewById(R.id.tex_downloading);

        downloadedRecyclerView = (RecyclerView) findViewById(R.id.downloaded_recycler_view);
        downloadingRecyclerView = (RecyclerView) findViewById(R.id.downloading_recycler_view);

        downloadedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        downloadingRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        downloadAllButton = (TextView) findViewById(R.id.cb_download_all);
        downloadAllButton.setOnClickListener(this);
        deleteAllButton = (TextView) findViewById(R.id.tv_delete_all);
        deleteAllButton.setOnClickListener(this);

        topRightButton = (TextView)findViewById(R.id.btn_top_right);

        // The screen starts outside edit mode; the label changes to 完成 while editing.
        topRightButton.setText("编辑");
        topRightButton.setVisibility(View.VISIBLE);
        topRightButton.setOnClickListener(this);
    }

    private void initAdapters() {
        // Runs before the adapters exist, so it touches only the count views and the toggle.
        refreshCounts();
        downloadedAdapter = new CompletedAdapter(this, completedTasks, downloadManager);
        downloadedRecyclerView.setAdapter(downloadedAdapter);
        downloadingAdapter = new DownloadingAdapter(this, downloadingTasks);
        downloadingRecyclerView.setAdapter(downloadingAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_download_all:
                if (CommonUtils.isEmpty(downloadingTasks)) {
                    Toast.makeText(this, "您的下载列表是空的！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Acts on the allDownloading flag rather than asking the manager again, pauses or
                // resumes every task, then sets the flag to match the new label.
                if (allDownloading) {

                    downloadAllButton.setText(getString(R.string.evrelio_lable_start_all));
                    Drawable startIcon = getResources().getDrawable(R.drawable.ic_start);
                    startIcon.setBounds(0, 0, startIcon.getMinimumWidth(), startIcon.getMinimumHeight());
                    downloadAllButton.setCompoundDrawables(startIcon, null, null, null);
                    for (DownloadItem t : downloadingTasks) {
                        t.pause();
                    }
                    allDownloading = false;
                } else {
                    downloadAllButton.setText(getString(R.string.evrelio_lable_pause_all));
                    Drawable pauseIcon = getResources().getDrawable(R.drawable.ic_pause);
                    pauseIcon.setBounds(0, 0, pauseIcon.getMinimumWidth(), pauseIcon.getMinimumHeight());
                    downloadAllButton.setCompoundDrawables(pauseIcon, null, null, null);
                    for (DownloadItem t : downloadingTasks) {
                        t.resume();
                    }
                    allDownloading = true;
                }
                break;
            case R.id.tv_delete_all:
                // Delete-all goes ahead only when at least one list has entries, and only after
                // the confirm button is pressed.
                if (completedTasks.size() == 0 && downloadingTasks.size() == 0) {
                    Toast.makeText(this, "您的下载列表是空的！", Toast.LENGTH_SHORT).show();
                    return;
                }

                new DialogUntil(DownloadActivity.this).builder()
                        .setTitle(getString(R.string.dialog_title_wifi_download))
                        .setMsg(getString(R.string.dialog_content_delete_download_all))
                        .setLeftButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .setRightButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Completed entries are deleted through the manager one by one
                                // before the list is cleared; downloading tasks are paused and
                                // then cancelled.
                                for (int i = 0; i < completedTasks.size(); i++) {
                                    downloadManager.deleteTask(completedTasks.get(i));
                                }
                                completedTasks.clear();
                                // Clearing the adapter's own list as well leaves it empty even if
                                // it holds a different list object than completedTasks.
                                downloadedAdapter.items.clear();
                                downloadedAdapter.notifyDataSetChanged();

                                for (DownloadItem t : downloadingTasks) {
                                    t.pause();
                                    t.cancel();
                                }
                                downloadingTasks.clear();
                                downloadingAdapter.tasks.clear();
                                downloadingAdapter.notifyDataSetChanged();

                                // With both lists empty the counts read zero, but the toggle keeps
                                // its last label, because refreshCounts updates it only when tasks
                                // remain.
                                refreshCounts();

                            }
                        })
                        .setCancelable(true)
                        .show();
                break;
            case R.id.back_btn:
                finish();
                // Broadcasts the home refresh action as this screen closes.
                sendBroadcast(new Intent(".ACTION_HOME_REFRESH"));
                break;
            case R.id.btn_top_right:
                // Leaving edit mode restores the toggle and hides delete-all, and entering does
                // the reverse; both adapters get the same deleteMode and redraw.
                if (editMode) {
                    topRightButton.setText("编辑");
                    editMode = false;
                    downloadAllButton.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.GONE);
                    downloadedAdapter.deleteMode = false;
                    downloadedAdapter.notifyDataSetChanged();
                    downloadingAdapter.deleteMode = false;
                    downloadingAdapter.notifyDataSetChanged();
                } else {
                    topRightButton.setText("完成");
                    editMode = true;
                    downloadAllButton.setVisibility(View.GONE);
                    deleteAllButton.setVisibility(View.VISIBLE);
                    downloadedAdapter.deleteMode = true;
                    downloadedAdapter.notifyDataSetChanged();
                    downloadingAdapter.deleteMode = true;
                    downloadingAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Receives the manager's task callbacks; registered in onCreate and removed in onDestroy.
     */
    private DownloadManagerListener downloadListener = new DownloadManagerListener() {
        // Rebuilds a DownloadItem from the reported info's id, url, title, package name and tag
        // through the manager's request builder.
        @Override
        public void onTaskAdded(DownloadInfo task) {
            // New tasks are inserted at index 0 so the newest download appears at the top.
            downloadingTasks.add(0, downloadManager
                    .createRequest(task.id, task.url, task.title)
                    .setSource(task.packageName)
                    .setExtras(task.tag)
                    .build());
            // Only the inserted row is notified; the counts are not refreshed in this callback.
            downloadingAdapter.notifyItemInserted(0);
        }

        @Override
        public void onTaskUpdated(DownloadInfo task) {
            // Updates refresh only the counts and the toggle.
            refreshCounts();
        }

        @Override
        public void onTaskRemoved(boolean success, DownloadInfo task) {
            // Only a successful finish enters the completed list at index 0; downloadedAdapter is
            // not notified here, so the row appears on its next redraw, such as the one done by
            // the refresh receiver.
            if (success) {
                completedTasks.add(0, task);
            }
            refreshCounts();
        }
    };


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Responds only to the action registered in onCreate; reassigning items points the
            // completed adapter back at completedTasks before it redraws.
            if (intent.getAction().equals(".ACTION_DOWNLOAD_REFRESH")) {

                refreshCounts();
                downloadedAdapter.items = completedTasks;
                downloadedAdapter.notifyDataSetChanged();

            }
        }
    };

}
