/*
 * Binds each upgrade requirement row. It shows the name, sets the bar's max and progress from
 * total and current, and writes "current/total" in green once met, else gray.
 */
package cn.cyvorio.reader.modules.zone.adapter;

import android.graphics.Color;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.UserLevelInfo;
import cn.cyvorio.reader.widgets.ColorProgressBar;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

/**
 * Upgrade requirements: each row shows its name, a progress bar and "current/total", the count
 * turning green once met.
 */
public class UserLevelExamAdapter extends BaseQuickAdapter<UserLevelInfo.LevelItem, BaseViewHolder> {

    public UserLevelExamAdapter(int layoutResId, List<UserLevelInfo.LevelItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserLevelInfo.LevelItem item) {
        ((TextView) helper.getView(R.id.tv_exam_name)).setText(item.name);
        ColorProgressBar progressBar = helper.getView(R.id.pb_exam_progress);
        progressBar.setMax(item.total);
        progressBar.setProgress(item.current);
        TextView countText = helper.getView(R.id.tv_exam_count);
        countText.setText(item.current + "/" + item.total);
        // Compared with >=: 3/5 is gray, while 5/5 and 6/5 are green, and so is any row whose
        // total is 0 with current 0.
        countText.setTextColor(item.current >= item.total ? Color.parseColor("#2E9E44") : Color.parseColor("#666666"));
    }
}
