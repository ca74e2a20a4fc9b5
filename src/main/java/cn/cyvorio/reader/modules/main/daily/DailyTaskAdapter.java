/*
 * Binds each daily-task row. createBaseViewHolder makes a DailyTaskHolder, and convert casts the
 * row item to TaskCenter.Task and passes both to bindTask. bindTask fills in the name, reward
 * count, finished cover, status icon and progress. A tap on the status image goes to the listener
 * set through setOnTaskClickListener, together with the row view and its reward-count view.
 */
package cn.cyvorio.reader.modules.main.daily;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.TaskCenter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class DailyTaskAdapter extends BaseQuickAdapter {
    private static final String TAG = DailyTaskAdapter.class.getName();
    private TaskClickListener listener;

    /**
     * The array is indexed by status in bindTask's order: 0 wait, 1 go, 2 get, 3 over.
     */
    public static int[] statusIcons = new int[]{R.drawable.reading_daily_task_status_wait, R.drawable.reading_daily_task_status_go, R.drawable.reading_daily_task_status_get, R.drawable.reading_daily_task_status_over};

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new DailyTaskHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTask((DailyTaskHolder) helper, (TaskCenter.Task) item);
    }

    public DailyTaskAdapter(@LayoutRes int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    /**
     * Returns without touching the row if either argument is null.
     */
    protected void bindTask(final DailyTaskHolder holder, final TaskCenter.Task info) {
        if (holder == null || info == null) {
            return;
        }

        holder.taskNameText.setText(info.taskName);
        holder.loveCountText.setText("x" + info.actPoint);
        // The cover is shown only for OVER tasks and set to GONE otherwise, so a recycled row
        // never keeps a stale cover.
        holder.coverView.setVisibility(info.status == TaskCenter.TaskStatus.TASK_STATUS_OVER ? View.VISIBLE : View.GONE);

        switch (info.status) {
            case TASK_STATUS_WAIT:
                holder.statusImage.setImageResource(statusIcons[0]);
                break;
            case TASK_STATUS_GO:
                holder.statusImage.setImageResource(statusIcons[1]);
                break;
            case TASK_STATUS_GET:
                holder.statusImage.setImageResource(statusIcons[2]);
                break;
            case TASK_STATUS_OVER:
                holder.statusImage.setImageResource(statusIcons[3]);
                break;
        }
        // Text and bar come from the same two numbers. For current 3 and total 5, the text reads
        // "3/5" and the bar is set to max 5 and progress 3.
        holder.progressNumberText.setText(info.currentLength + "/" + info.totalLength);
        holder.progressBar.setMax(info.totalLength * 1f);
        holder.progressBar.setProgress(info.currentLength * 1f);

        holder.statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The task is read again at click time from the current adapter position.
                    // Header rows are subtracted because getAdapterPosition counts them. With one
                    // header, adapter position 1 maps to data index 0.
                    listener.onTaskClick((TaskCenter.Task)getData().get(holder.getAdapterPosition() - getHeaderLayoutCount()), holder.itemView, holder.loveCountText);
                }
            }
        });
    }

    public void setOnTaskClickListener(TaskClickListener listener) {
        this.listener = listener;
    }

    public interface TaskClickListener {
        void onTaskClick(TaskCenter.Task info, View view, View loveCountView);
    }
}
