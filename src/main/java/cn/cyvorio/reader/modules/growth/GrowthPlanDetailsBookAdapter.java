/*
 * Binds Book items in a RecyclerView for a growth-plan detail list. createBaseViewHolder supplies
 * GrowthPlanDetailsBookHolder, convert casts each item to Book, and bindItem fills the day label,
 * cover, title and description. It then sets the lock and status icons from book.status. Each
 * status branch sets both icons explicitly, because recycled holders keep whatever the previous
 * binding left.
 */
package cn.cyvorio.reader.modules.growth;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.Book;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.util.List;

public class GrowthPlanDetailsBookAdapter extends BaseQuickAdapter {

    /**
     * Fixed at construction, it decides for every row whether the day label is shown.
     */
    private boolean showDayLabel;

    private static final String logTag = GrowthPlanDetailsBookAdapter.class.getName();

    // 读书状态图标资源数组
    public static int[] statusIcons = {
            R.drawable.read_book_try_icon,
            R.drawable.read_book_today_icon,
            R.drawable.read_book_over_icon};



    /**
     * The data list holds Book objects, which convert relies on when it casts.
     */
    public GrowthPlanDetailsBookAdapter(@LayoutRes int layoutResId,
                                        @Nullable List<Book> data, boolean showDayLabel) {
        super(layoutResId, data);
        this.showDayLabel = showDayLabel;
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Returning this subclass is what makes the cast in convert valid.
        return new GrowthPlanDetailsBookHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((GrowthPlanDetailsBookHolder) helper, (Book) item);
    }


    /**
     * Null holder or book skips binding entirely, so the row keeps its previous contents.
     */
    protected void bindItem(GrowthPlanDetailsBookHolder holder, Book book) {
        if (holder == null || book == null) {
            return;
        }

        // 最后一个不需要分割线
        if (holder.getAdapterPosition() == getData().size()) {
            // Divider is hidden only when the adapter position equals the data size; any other
            // position shows it.
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        // 是否显示天数
        holder.timeText.setVisibility(showDayLabel ? View.VISIBLE :View.GONE);

        // Resizes the cover view through ViewScaler before the image is loaded into it.
        ViewScaler.scaleView(holder.iconView, 0.256F, 1.4375F);

        // 加载书籍封面
        ImageLoader.getInstance().display(book.coverUrl,
                new RoundedImageTarget(holder.iconView, DisplayUtils.dpToPxByAppContext(8.0F)), R.drawable.read_book_item_def_icon);

        // The raw adapter position becomes the day number, so position 3 shows 第3天.
        holder.timeText.setText("第" + holder.getAdapterPosition() + "天");
        holder.titleText.setText(book.bookName);
        holder.descText.setText(book.description);
        Logger.log(logTag, "item.readStatus: " + book.status);

        // Each branch checks visibility before changing it, so views already in the right state
        // are not touched again.
        switch (book.status) {
            // DEF and FREE share one branch: no lock icon and no status icon.
            case STATUS_DEF:
            case STATUS_FREE:
                // 如果有锁定icon则把其隐藏
                if (holder.lockIcon.getVisibility() != View.GONE) {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                // 隐藏读书状态图标
                if (holder.statusIcon.getVisibility() != View.GONE) {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                break;
            // A locked book shows the lock icon and no status icon.
            case STATUS_LOCK:
                // 如果没有锁定icon则显示
                if (holder.lockIcon.getVisibility() != View.VISIBLE) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }
                // 隐藏读书状态图标
                if (holder.statusIcon.getVisibility() != View.GONE) {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                break;
            case STATUS_TRY:
                // 如果有锁定icon则把其隐藏
                if (holder.lockIcon.getVisibility() != View.GONE) {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                // 显示试读状态图标
                if (holder.statusIcon.getVisibility() != View.VISIBLE) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                // The icon is set as the background, using the first entry of statusIcons for the
                // trial state.
                holder.statusIcon.setBackgroundResource(statusIcons[0]);
                break;
            case STATUS_TODAY:
                // 如果有锁定icon则把其隐藏
                if (holder.lockIcon.getVisibility() != View.GONE) {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                // 显示今日状态图标
                if (holder.statusIcon.getVisibility() != View.VISIBLE) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                // Uses the second entry of statusIcons for the today state.
                holder.statusIcon.setBackgroundResource(statusIcons[1]);
                break;
            case STATUS_OVER:
                // 如果有锁定icon则把其隐藏
                if (holder.lockIcon.getVisibility() != View.GONE) {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                // 显示结束状态图标
                if (holder.statusIcon.getVisibility() != View.VISIBLE) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                // Uses the third entry of statusIcons for the finished state.
                holder.statusIcon.setBackgroundResource(statusIcons[2]);
                break;
            default:
                // Any other status leaves both icons as an earlier binding left them.
                break;
        }
    }
}
