/*
 * Holds the row views for one book in the growth-plan list. The constructor looks each view up
 * once by id so that the adapter's bindItem can set them directly.
 */
package cn.cyvorio.reader.modules.growth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

public class GrowthPlanDetailsBookHolder extends BaseViewHolder {
    // 天数
    public TextView timeText;

    // 书籍封面
    public ImageView iconView;

    // 书籍标题
    public TextView titleText;

    // 书籍内容简介
    public TextView descText;

    // 分割线
    public View dividerLine;

    // 书籍锁定图标
    public ImageView lockIcon;

    // 状态图标（已读icon，试读icon，今日icon）
    public ImageView statusIcon;

    /**
     * If the row layout lacks one of these ids, findViewById returns null for that field, and
     * bindItem fails when it uses it.
     */
    public GrowthPlanDetailsBookHolder(View itemView) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        iconView = (ImageView) itemView.findViewById(R.id.iv_item_icon);
        titleText = (TextView) itemView.findViewById(R.id.tv_item_name);
        descText = (TextView) itemView.findViewById(R.id.tv_item_desc);
        dividerLine = itemView.findViewById(R.id.view_line);
        lockIcon = (ImageView) itemView.findViewById(R.id.iv_book_lock);
        statusIcon = (ImageView) itemView.findViewById(R.id.iv_book_status);
    }
}
