/*
 * Shows finished downloads as RecyclerView rows and lets the user open, install or delete each
 * one. bindHolder fills a row from the DownloadInfo at that position and picks the button label
 * from deleteMode and from whether the package is installed. The button's click handler reads
 * deleteMode and the installed state again at tap time rather than reusing what bind saw. A delete
 * goes through a confirm dialog, then downloadFacade, then the shared items list, and ends with a
 * refresh broadcast. items and deleteMode are public and read on every bind and click.
 */
package com.evrelio.android.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.evrelio.android.app.core.ApkFileManager;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.util.StorageUtils;
import com.evrelio.android.app.widget.RoundButton;

import java.util.List;

/**
 * 已完成列表的下载任务adapter
 */
public class CompletedAdapter extends RecyclerView.Adapter<CompletedAdapter.CompletedViewHolder> {

    private final Activity activity;

    public boolean deleteMode = false;//下载列表页面编辑模式的flag

    public List<DownloadInfo> items; //已完成列表的下载任务List

    public DownloadFacade downloadFacade; //用于删除已完成的下载任务

    private LayoutInflater inflater;

    /**
     * Singleton obtained from the activity; used here only to open a stored file for install.
     */
    private final ApkFileManager apkFileManager;

    private ItemClickListener itemClickListener;

    /**
     * The list reference is kept as given, so the adapter and the caller work on the same list and
     * removals below change the caller's list too.
     */
    public CompletedAdapter(Activity activity, List<DownloadInfo> items, DownloadFacade downloadFacade) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items; //已完成列表的下载任务List
        this.apkFileManager = ApkFileManager.getInstance(activity);
        this.downloadFacade = downloadFacade;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so bindHolder is never asked to read from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public CompletedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(CompletedViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public CompletedViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but attachToRoot is false, because RecyclerView
        // adds the row view itself.
        return new CompletedViewHolder(inflater.inflate(R.layout.evrelio_item_download_children, parent, false));
    }

    /**
     * Fills a recycled holder for one item and installs a fresh button listener that captures this
     * item, replacing the listener from the holder's previous item.
     */
    public void bindHolder(final CompletedViewHolder holder, final int position) {
        final DownloadInfo info = items.get(position);
        holder.icon.setImageURI(info.tag);
        holder.title.setText(info.title);
        // A completed row always shows a full bar, whatever the stored byte counts are.
        holder.progress.setMax(100);
        holder.progress.setProgress(100);
        // The float cast avoids integer division: 1,572,864 bytes gives 1.5MB instead of 1.
        holder.size.setText(String.format("%.1fMB", (float) info.totalBytes / (1024 * 1024)));

        // In delete mode the button turns red and reads delete; the status text is hidden in both
        // branches.
        if (deleteMode) {
            holder.status.setVisibility(View.GONE);
            holder.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
            holder.button.setText("删除");
        }
        else {
            final String packageName = info.packageName;
            holder.status.setVisibility(View.GONE);
            // Installed packages get an open label and others an install label; both use the same
            // orange color.
            boolean isInstall = StorageUtils.isPackageInstalled(activity, packageName);
            if (isInstall) {
                holder.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fa8a31)));
                holder.button.setText("打开");
            }
            else {
                holder.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fa8a31)));
                holder.button.setText("安装");
            }
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteMode is read when tapped, so it follows the adapter's current mode rather
                // than the mode at bind time.
                if (deleteMode) {
                    new DialogUntil(activity).builder().setTitle(activity.getString(R.string.dialog_title_wifi_download))
                            .setMsg(activity.getString(R.string.dialog_content_delete_download_all))
                            .setLeftButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setRightButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The task is removed through the facade first; the list removal below
                            // only updates what this adapter shows.
                            downloadFacade.deleteTask(info);
                            // 绑定时的position在前面的条目删除后会过期，按当前位置删除
                            int index = items.indexOf(info);
                            // A negative index means info is no longer in the list, so only the
                            // list removal is skipped; deleteTask and the broadcast still run.
                            if (index >= 0) {
                                items.remove(index);
                                notifyItemRemoved(index);
                            }
                            // Sent after every confirmed delete so receivers of this action can
                            // refresh.
                            Intent mIntent = new Intent(".ACTION_DOWNLOAD_REFRESH");
                            activity.sendBroadcast(mIntent);
                        }
                    }).setCancelable(true).show();
                }
                else {
                    final String packageName = info.packageName;
                    // Checked again at tap time, since the app may have been installed or removed
                    // after the row was bound.
                    boolean isInstall = StorageUtils.isPackageInstalled(activity, packageName);
                    if (isInstall) {
                        // The same package name checked for installation is launched here.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                        activity.startActivity(intent);
                    }
                    else {
                        // Installs from the stored file path.
                        apkFileManager.openFile(info.filePath);
                    }
                }
            }
        });
    }

    /**
     * Caches the row's views; taps on the row body go to itemClickListener, while button taps are
     * handled by the listener set in bindHolder.
     */
    public class CompletedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position; //对应list的位置信息

        public SimpleDraweeView icon;

        public TextView title;

        public ProgressBar progress;

        public TextView size;

        public TextView status;

        public RoundButton button;

        public CompletedViewHolder(View itemView) {
            super(itemView);

            this.icon = (SimpleDraweeView)itemView.findViewById(R.id.iv_app_icon);
            this.title = (TextView) itemView.findViewById(R.id.tv_app_name);
            this.progress = (ProgressBar)itemView.findViewById(R.id.pb_download_progress);
            this.size = (TextView)itemView.findViewById(R.id.tv_app_file_size);
            this.status = (TextView)itemView.findViewById(R.id.tv_status);
            this.button = (RoundButton)itemView.findViewById(R.id.btn_handler);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, row taps are ignored.
            if(itemClickListener!=null){
                itemClickListener.onItemClick(this.position);
            }
        }
    }

    /**
     * Callback for taps on a whole row, given the holder's position field.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
