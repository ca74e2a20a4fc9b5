/*
 * Maps each GrowthPlanItem row type to a layout and binds a plan's data into it. Plan rows show a
 * rounded cover, the name and a state icon. Subject rows show a book cover with margins that
 * rotate by position, plus a book count. Both row types show a lock icon and a shade when locked
 * == 1. The view fields hold the views of the row bound last, and each bind overwrites them.
 */
package cn.cyvorio.reader.modules.growth;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.BookListEntry;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.util.List;

public class PlanMultipleAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Overwritten on every bind, so these fields refer only to the row bound most recently.
     */
    public ImageView bgImage;
    public ImageView stateIcon;
    public TextView nameText;

    private View shadeView;
    public View itemParentView;
    public TextView bookNameText, bookCountText;
    public ImageView bookBgImage;

    /**
     * data may be null, as the fragment passes; each addItemType call pairs a row type with its
     * layout.
     */
    public PlanMultipleAdapter(List data) {
        super(data);
        addItemType(GrowthPlanItem.ITEM_GROWTH, R.layout.item_growth_plan_list);
        addItemType(GrowthPlanItem.ITEM_SUBJECT, R.layout.item_book_list_v3);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is cast to GrowthPlanItem; any other item type would throw here.
        bindItemView(helper, (GrowthPlanItem) item);
    }

    protected void bindItemView(BaseViewHolder helper, GrowthPlanItem item) {
        switch (helper.getItemViewType()) {
            case GrowthPlanItem.ITEM_GROWTH: {
                bgImage = helper.getView(R.id.iv_item_bg);
                stateIcon = helper.getView(R.id.iv_item_state);
                nameText = helper.getView(R.id.tv_item_name);
                shadeView = helper.getView(R.id.iv_shade);
                ViewScaler.setAspectRatio(bgImage, 0.94133335f, 0.36827195f);
                ImageLoader.getInstance().display(item.planInfo.coverUrl, new RoundedImageTarget(bgImage, DisplayUtils.dpToPxByAppContext(5)), R.drawable.default_feed_content_1_icon);
                nameText.setText(item.planInfo.name);
                // State 0 hides the icon but keeps its space, 1 shows it unselected, and 2 shows
                // it selected. Any other value leaves the icon as the recycled view last had it.
                switch (item.planInfo.state) {
                    case 0:
                        if (stateIcon.getVisibility() != View.INVISIBLE) {
                            stateIcon.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        if (stateIcon.getVisibility() != View.VISIBLE) {
                            stateIcon.setVisibility(View.VISIBLE);
                        }
                        stateIcon.setSelected(false);
                        break;
                    case 2:
                        if (stateIcon.getVisibility() != View.VISIBLE) {
                            stateIcon.setVisibility(View.VISIBLE);
                        }
                        stateIcon.setSelected(true);
                        break;
                }
                // shadeView has to be assigned before this call, because updateLockedIcon toggles
                // the shade through the field.
                updateLockedIcon(helper.itemView, item.planInfo, bgImage);
                break;
            }
            case GrowthPlanItem.ITEM_SUBJECT: {
                itemParentView = helper.getView(R.id.view_parent);
                bookNameText = helper.getView(R.id.tv_book_name);
                bookCountText = helper.getView(R.id.tv_book_count);
                bookBgImage = helper.getView(R.id.iv_book_bg);
                shadeView = helper.getView(R.id.iv_shade);
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) itemParentView.getLayoutParams();
                int bottom = DisplayUtils.dpToPxByAppContext(10);
                int left = 0;
                int right = 0;
                // Margins rotate with the layout position modulo 3. For example, position 3 gives
                // 0 and a 20dp right margin, 4 gives a 20dp left margin, and 5 gives 10dp on each
                // side. Every card gets a 10dp bottom margin.
                switch (helper.getLayoutPosition() % 3) {
                    case 0:
                        right = DisplayUtils.dpToPxByAppContext(20);
                        break;
                    case 1:
                        left = DisplayUtils.dpToPxByAppContext(20);
                        break;
                    case 2:
                        left = DisplayUtils.dpToPxByAppContext(10);
                        right = DisplayUtils.dpToPxByAppContext(10);
                        break;
                }
                // Changes the existing LayoutParams in place; left and right are reset to 0 each
                // bind, so recycled rows keep no old margins.
                rp.setMargins(left, 0, right, bottom);
                bookNameText.setText(item.planInfo.name);
                // The count is hidden when it is zero or negative. Otherwise it shows the number
                // followed by "本", for example 12本.
                if (item.planInfo.bookCount > 0) {
                    bookCountText.setVisibility(View.VISIBLE);
                    bookCountText.setText(item.planInfo.bookCount + "本");
                } else {
                    bookCountText.setVisibility(View.GONE);
                }
                ViewScaler.setAspectRatio(bookBgImage, 0.25333333f, 1.3684211f);
                ImageLoader.getInstance().display(item.planInfo.coverUrl, new RoundedImageTarget(bookBgImage, DisplayUtils.dpToPxByAppContext(8)), R.drawable.read_book_list_item_def_icon);
                updateLockedIcon(helper.itemView, item.planInfo, bookBgImage);
                break;
            }
        }
    }


    /**
     * The lock icon is looked up in the row each time; the shade comes from the field the caller
     * set just before. Unlocked rows use INVISIBLE, which keeps the layout space.
     */
    private void updateLockedIcon(View itemView, BookListEntry planInfo, ImageView bgImage) {
        View imageView = itemView.findViewById(R.id.iv_locked_icon);
        if (planInfo.locked == 1) {
            imageView.setVisibility(View.VISIBLE);
            shadeView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
            shadeView.setVisibility(View.INVISIBLE);
        }
    }
}
