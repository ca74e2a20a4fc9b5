/*
 * Finds the row views of a daily-task item once, when the holder is created, so
 * DailyTaskAdapter.bindTask can set them directly on each bind.
 */
package cn.cyvorio.reader.modules.main.daily;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.ColorProgressBar;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

public class DailyTaskHolder extends BaseViewHolder {

    public View coverView;
    public TextView taskNameText, loveCountText, progressNumberText;
    public ImageView statusImage;
    public ColorProgressBar progressBar;

    /**
     * findViewById returns null for any id missing from the row layout, so these ids must match
     * the layout passed to DailyTaskAdapter.
     */
    public DailyTaskHolder(View itemView) {
        super(itemView);

        coverView = itemView.findViewById(R.id.view_cover);
        taskNameText = (TextView) itemView.findViewById(R.id.tv_task_name);
        loveCountText = (TextView) itemView.findViewById(R.id.tv_love_count);
        progressNumberText = (TextView) itemView.findViewById(R.id.tv_progress_unmber);
        statusImage = (ImageView) itemView.findViewById(R.id.iv_task_status);
        progressBar = (ColorProgressBar) itemView.findViewById(R.id.pb_progress);

    }
}
