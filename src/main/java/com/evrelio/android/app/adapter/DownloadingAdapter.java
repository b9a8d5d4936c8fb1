/*
 * Shows unfinished downloads as rows that follow their DownloadItem live. bindHolder tags each
 * holder with the task key and makes the holder the task's progress listener. onStateChanged and
 * onProgressChanged then repaint the row only for events whose key matches, keep the latest state,
 * and remove the row when the completion state arrives. Button taps act on the task at the
 * holder's current adapter position: in deleteMode they confirm, pause, cancel and remove it, and
 * otherwise the stored state picks start, pause or resume. The initial progress bar comes from a
 * full DownloadDatabase query on each bind.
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
import com.evrelio.android.app.core.DownloadDatabase;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.core.DownloadProgressListener;
import com.evrelio.android.app.core.DownloadItem;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.widget.RoundButton;

import java.util.List;

/**
 * 下载中的下载任务adapter
 */
public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder>{

    public boolean deleteMode = false;//下载列表页面编辑模式的flag

    public List<DownloadItem> tasks; //下载中的下载任务List

    private LayoutInflater inflater;

    private Activity activity;

    private ApkFileManager apkFileManager;

    /**
     * Created once per adapter and queried on every bind to seed the progress bar.
     */
    private final DownloadDatabase database;

    private ItemClickListener itemClickListener;

    public DownloadingAdapter(Activity activity, List<DownloadItem> tasks) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.apkFileManager = ApkFileManager.getInstance(activity);
        this.tasks = tasks;

        database = new DownloadDatabase(activity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(DownloadingViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public DownloadingViewHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the completed list, so the same view ids are looked up in
        // the holder.
        return new DownloadingViewHolder(inflater.inflate(R.layout.evrelio_item_download_children, parent, false));
    }

    /**
     * Binds one task to a recycled holder, shows its static fields, and seeds the bar from the
     * database; later updates arrive through the listener callbacks.
     */
    public void bindHolder(final DownloadingViewHolder holder, final int position) {
        final DownloadItem task = tasks.get(position);
        // The key is set before the holder becomes the listener, so from then on callbacks are
        // compared with this task's key; an older task still pointing at this holder reports a
        // different key and is ignored.
        holder.setTaskKey(task.getKey());
        task.setListener(holder);
        // The task's extras string is used as the icon URI.
        holder.icon.setImageURI(task.getExtras());
        holder.title.setText(task.getName());
        // A total of zero means the size is not known yet, so a placeholder text is shown instead
        // of 0.0MB.
        if (task.getTotalBytes() == 0) {
            holder.size.setText(R.string.download_unknown);
        }
        else {
            holder.size.setText(String.format("%.1fMB", (float) task.getTotalBytes() / (1024 * 1024)));
        }

        // Until the first state callback arrives, a normal row shows the resume label in orange.
        if (deleteMode) {
            holder.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
            holder.button.setText("删除");
        }
        else {
            holder.button.setText(R.string.download_resume);
            holder.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fa8a31)));
        }

        // Scans every stored row for the one whose key equals the task id as text; task id 42
        // matches key "42". If none matches, the bar is left as it was. The int casts keep exact
        // values only below 2^31 bytes.
        List<DownloadInfo> downloadInfos = database.queryAll();
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (downloadInfos.get(i).key.equals(String.valueOf(task.getId()))) {
                holder.progress.setMax((int) downloadInfos.get(i).totalBytes);
                holder.progress.setProgress((int) downloadInfos.get(i).currentBytes);
            }
        }
    }

    /**
     * Acts as both the click handler for its row and the progress listener of the task bound to
     * it.
     */
    public class DownloadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadProgressListener {

        public int position; //对应list的位置信息

        /**
         * Last state reported for this holder's task. It starts at 0 for a new holder, and the
         * click switch maps 0 to start().
         */
        public int state;
        /**
         * Key of the task last bound here; callbacks with any other key are dropped.
         */
        String taskKey;

        public SimpleDraweeView icon;

        public TextView title;

        public ProgressBar progress;

        public TextView size;

        public TextView status;

        public RoundButton button;

        public DownloadingViewHolder(View view) {
            super(view);
            this.icon = (SimpleDraweeView)view.findViewById(R.id.iv_app_icon);
            this.title = (TextView) view.findViewById(R.id.tv_app_name);
            this.progress = (ProgressBar)view.findViewById(R.id.pb_download_progress);
            this.size = (TextView)view.findViewById(R.id.tv_app_file_size);
            this.status = (TextView)view.findViewById(R.id.tv_status);
            this.button = (RoundButton)view.findViewById(R.id.btn_handler);

            // The row and its button share one handler, which tells them apart by view id.
            view.setOnClickListener(this);

            this.button.setOnClickListener(this);
        }

        void setTaskKey(String key) {
            taskKey = key;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_handler) {
                final int adapterPosition = getAdapterPosition();
                // A row being removed or laid out has no position and takes no tap.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The task is looked up by current position, not by the position at bind time,
                // because rows above may have been removed since.
                final DownloadItem task = DownloadingAdapter.this.tasks.get(adapterPosition);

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
                            // If the task left the list between the tap and the confirm, for
                            // example by completing, the confirm does nothing.
                            if (DownloadingAdapter.this.tasks.contains(task)) {
                                // The task is paused and then cancelled before its row is removed.
                                task.pause();
                                task.cancel();
                                // The task's index now: rows may have left since the click.
                                int taskPosition = DownloadingAdapter.this.tasks.indexOf(task);
                                DownloadingAdapter.this.tasks.remove(task);
                                notifyItemRemoved(taskPosition);

                                // Sent after each confirmed removal so receivers of this action
                                // can refresh.
                                Intent mIntent = new Intent(".ACTION_DOWNLOAD_REFRESH");
                                activity.sendBroadcast(mIntent);
                            }
                        }
                    }).setCancelable(true).show();
                }
                else {
                    // The stored state picks the action: 0 and 3 start, 1 and 5 pause, 4 resumes,
                    // and any other value, including 2, does nothing.
                    switch (state) {
                        case 0:
                        {
                            task.start();
                        }
                        break;
                        case 1:
                        {
                            task.pause();
                        }
                        break;
                        case 4: //已暂停（点击时继续下载）
                        {
                            task.resume();
                        }
                        break;
                        case 3: //下载失败（点击时重新下载）
                        {
                            task.start();
                        }
                        break;
                        case 5: //等待下载（点击时暂停）
                        {
                            task.pause();
                        }
                        break;
                        default:
                            break;
                    }
                }
            } else {
                // Taps on the row body, not the button, go to itemClickListener if one is set.
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(this.position);
                }
            }
        }

        @Override
        public void onStateChanged(String key, int state) {
            if (key.equals(taskKey)) {
                this.state = state;
                switch (state) {
                    // In each visible case the button follows deleteMode (red delete, or a
                    // state-specific label and color) and the status text shows the state.
                    case 0:
                    {
                        if (deleteMode) {
                            button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
                            button.setText("删除");
                        }
                        else {
                            this.button.setText("暂停");
                            this.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_cccccc)));
                        }

                        this.status.setText("暂停");
                    }
                    break;
                    case 5: //等待下载
                    {
                        if (deleteMode) {
                            button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
                            button.setText("删除");
                        }
                        else {
                            this.button.setText(R.string.download_wait);
                            this.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fcb37b)));
                        }

                        this.status.setText(R.string.download_wait);
                    }
                    break;
                    case 4: //已暂停
                    {
                        if (deleteMode) {
                            button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
                            button.setText("删除");
                        }
                        else {
                            this.button.setText(R.string.download_resume);
                            this.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fa8a31)));
                        }

                        this.status.setText("已暂停");
                    }
                    break;
                    case 3: //重试下载
                    {
                        if (deleteMode) {
                            button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
                            button.setText("删除");
                        }
                        else {
                            this.button.setText(R.string.download_retry);
                            this.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_fa8a31)));
                        }

                        this.status.setText(R.string.download_retry);
                    }
                    break;
                    case 2: //下载完成
                    {
                        // On completion the task at the current position is detached so it stops
                        // calling this holder, then removed from the list; a position of -1 means
                        // the row is already being removed and is skipped.
                        if (DownloadingAdapter.this.tasks != null) {
                            int adapterPosition = getAdapterPosition();
                            if (adapterPosition >= 0) {
                                DownloadItem task = DownloadingAdapter.this.tasks.get(adapterPosition);
                                task.detachListener();
                                DownloadingAdapter.this.tasks.remove(task);
                                notifyItemRemoved(adapterPosition);

                                Intent mIntent = new Intent(".ACTION_DOWNLOAD_REFRESH");
                                activity.sendBroadcast(mIntent);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onProgressChanged(String key, long current, long total) {
            if (key.equals(taskKey)) {
                if (deleteMode) {
                    button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.evrelio_red)));
                    button.setText("删除");
                }
                else {
                    this.button.setText("暂停");
                    this.button.getRoundDrawable().setColorList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_cccccc)));
                }
                // Worked example: current 512, total 2048 gives "25.0%"; a zero total divides by 1
                // instead of 0.
                this.status.setText(String.format("%.1f%%", current * 100.0f / Math.max(total, 1)));
                // The casts to int keep byte counts exact only below 2^31.
                this.progress.setMax((int) total);
                this.progress.setProgress((int) current);
                // A zero total shows the unknown-size text, as in bindHolder.
                if (total == 0) {
                    this.size.setText(R.string.download_unknown);
                }
                else {
                    this.size.setText(String.format("%.1fMB", (float) total / (1024 * 1024)));
                }
            }
        }
    }

    /**
     * Callback for taps on a row body, given the holder's position field.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
