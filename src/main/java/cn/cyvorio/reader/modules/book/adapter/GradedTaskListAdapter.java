/*
 * Lists the sections of a book package as task rows, each sized to the screen, with a section
 * image and either a lock icon or a three-star rating. An adapter-wide locked flag, set through
 * setLocked, puts the lock on every row bound after it is set. Otherwise a negative star value
 * locks a single section. Taps report the section id and the row position to an
 * OnTaskClickListener.
 */
package cn.cyvorio.reader.modules.book.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.widgets.RatingBar;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class GradedTaskListAdapter extends BaseQuickAdapter<BookPackage.BookSection, BaseViewHolder> {
    private boolean locked;
    private OnTaskClickListener taskListener;

    public GradedTaskListAdapter() {
        super(R.layout.layout_graded_task_item);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BookPackage.BookSection bookSection) {
        bindItem(baseViewHolder, bookSection);
    }

    protected void bindItem(final BaseViewHolder holder, final BookPackage.BookSection section) {
        View itemView = holder.itemView;
        RelativeLayout contentLayout = itemView.findViewById(R.id.content_layout);
        TextView taskNameTv = itemView.findViewById(R.id.task_name);
        ImageView taskImg = itemView.findViewById(R.id.task_img);
        ImageView lock = itemView.findViewById(R.id.lock);
        RatingBar taskStars = itemView.findViewById(R.id.task_stars);
        View line = itemView.findViewById(R.id.line);
        // Row width is the screen width minus 57.5dp on each side; at density 2 each side is
        // 115px, so a 1080px screen gives 1080 - 230 = 850px, with a fixed height of 44dp.
        int pading = DisplayUtils.dpToPxByAppContext(57.5f) * 2;
        // The adapter's context is cast to Activity for the screen width lookup, so it must be an
        // Activity.
        int tagertW = DisplayUtils.getScreenWidth((Activity) mContext) - pading;
        int taregetH = DisplayUtils.dpToPxByAppContext(44.0f);
        // The cast requires content_layout to sit inside a LinearLayout; the sizes are written
        // into its existing params object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = tagertW;
        layoutParams.height = taregetH;
        taskNameTv.setText(section.name);
        ImageLoader.getInstance().display(section.imgUrl, taskImg, 0);
        // A negative star value or the adapter-wide lock shows the lock icon and hides the rating.
        if (section.star < 0 || locked) {
            lock.setVisibility(View.VISIBLE);
            taskStars.setVisibility(View.GONE);
        } else {
            lock.setVisibility(View.GONE);
            taskStars.setVisibility(View.VISIBLE);
            // The rating always has three star slots, filled to section.star.
            taskStars.setStarCount(3);
            taskStars.setStar(section.star);
        }
        // Only the last row's divider is hidden, judged by the adapter position at bind time.
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            line.setVisibility(View.INVISIBLE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskListener != null) {
                    // The position is read at tap time, so it reflects any move since the row was
                    // bound.
                    taskListener.onTaskClick(section.sectionId, holder.getLayoutPosition());
                }
            }
        });
    }

    public interface OnTaskClickListener {
        void onTaskClick(String bookSectionId, int position);
    }

    public void setTaskListener(OnTaskClickListener taskListener) {
        this.taskListener = taskListener;
    }
}
