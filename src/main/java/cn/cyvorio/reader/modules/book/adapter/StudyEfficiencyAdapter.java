/*
 * Shows one row per ability item as a colored progress bar with the item's name, current value,
 * maximum and level text. bindItem scales the row, takes the bar color from getAbilityColor by the
 * item's type, and then sets the bar's max before its progress. getAbilityColor is public and
 * reads colors through the base class's mContext.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.StudyEfficiencyData;
import cn.cyvorio.reader.widgets.RoundCornerProgressBar;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import java.io.File;

public class StudyEfficiencyAdapter extends BaseQuickAdapter<StudyEfficiencyData.AbilityItem, BaseViewHolder> {

    public StudyEfficiencyAdapter() {
        super(R.layout.item_study_efficiency);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, StudyEfficiencyData.AbilityItem abilityItem) {
        bindItem(baseViewHolder, abilityItem);
    }

    protected void bindItem(BaseViewHolder viewHolder, StudyEfficiencyData.AbilityItem item) {
        View itemView = viewHolder.itemView;

        // The whole row view is scaled with fixed factors before its children are filled in.
        ViewScaler.scaleView(itemView,0.448f,0.48214287f);

        RoundCornerProgressBar proRate = itemView.findViewById(R.id.rcpb_study_rate);
        TextView tvAbility = itemView.findViewById(R.id.tv_study_ability);
        TextView maxValueTv = itemView.findViewById(R.id.tv_study_value_max);
        TextView currentValueTv = itemView.findViewById(R.id.tv_study_value_current);
        TextView levelTv = itemView.findViewById(R.id.tv_study_value_level);

        proRate.setProgressColor(getAbilityColor(item.type));
        // Max and current come straight from the item; no clamping or range check is done here.
        proRate.setMax(item.max);
        proRate.setProgress(item.current);
        tvAbility.setText(item.name);
        // File.separator is "/" on Android, so a max of 100 shows as "/100" beside the current
        // value.
        maxValueTv.setText(File.separator + item.max);
        currentValueTv.setText(String.valueOf(item.current));
        levelTv.setText(item.level);
    }

    /**
     * 根据能力类型返回颜色, 未知类型返回 -1
     */
    public int getAbilityColor(int type) {
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white, so a type outside the switch gives a
        // white bar.
        int color = -0x00000001;
        // Types 1 to 7 each map to one color resource; any other value keeps the default.
        switch (type) {
            case 1:
                color = ContextCompat.getColor(mContext, R.color.color_ffb378);
                break;
            case 2:
                color = ContextCompat.getColor(mContext, R.color.color_ff76ae);
                break;
            case 3:
                color = ContextCompat.getColor(mContext, R.color.color_92e98e);
                break;
            case 4:
                color = ContextCompat.getColor(mContext, R.color.color_74b2fc);
                break;
            case 5:
                color = ContextCompat.getColor(mContext, R.color.color_d4b0fd);
                break;
            case 6:
                color = ContextCompat.getColor(mContext, R.color.color_79e0f9);
                break;
            case 7:
                color = ContextCompat.getColor(mContext, R.color.color_ffd87c);
                break;
        }
        return color;
    }
}
