/*
 * Binds each famous-book row: picks the shelf background by row position, sizes the artwork views,
 * then either fills in a book's texts, colours, finish badge and cover image, or blanks the row
 * when the item is missing or has an empty name. Each view's state is set in both branches because
 * rows are reused, so a row that last showed a book and now shows a placeholder (or the reverse)
 * ends up consistent.
 */
package cn.cyvorio.reader.modules.main.worldfamous;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.base.model.FamousListResult.FamousBook;
import cn.cyvorio.reader.widgets.RoundedImageTarget;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

import java.util.List;

public class WorldFamousAdapter extends BaseQuickAdapter {
    /**
     * Every row inflates the same item layout, and data is expected to hold FamousBook objects,
     * which convert casts to.
     */
    public WorldFamousAdapter(@Nullable List data) {
        super(R.layout.layout_world_famous_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The raw adapter hands items over as Object, so the cast is not checked at compile time
        // and relies on the list holding only FamousBook entries.
        bindItem(helper, (FamousBook) item);
    }

    protected void bindItem(final BaseViewHolder holder, FamousBook item) {
        final ImageView bg = holder.getView(R.id.iv_bg);
        final ImageView book_bg = holder.getView(R.id.iv_book_bg);
        final ImageView book_icon = holder.getView(R.id.iv_book_icon);
        final ImageView bottom_wood = holder.getView(R.id.iv_bottom_wood);
        final TextView name = holder.getView(R.id.tv_name);
        final TextView desc = holder.getView(R.id.tv_desc);
        final LinearLayout ll_tag = holder.getView(R.id.ll_tag);
        ImageView iv_finish = holder.getView(R.id.iv_finish);
        // Layout position includes header rows, so subtracting getHeaderLayoutCount() gives the
        // data index. For example, with one header, layout position 1 is data row 0 and gets the
        // first-row artwork, while position 2 gets the second variant.
        if (holder.getLayoutPosition() - getHeaderLayoutCount() == 0) {
            bg.setImageResource(R.drawable.famous_bg_1);
            bottom_wood.setImageResource(R.drawable.famous_bottom_wood_1);
        } else {
            bg.setImageResource(R.drawable.famous_bg_2);
            bottom_wood.setImageResource(R.drawable.famous_bottom_wood_2);
        }


        //根据原图长宽比例缩放
        ViewScaler.scale(bg, 1080 / 1080.f, 528 / 900.f);
        //根据原图长宽比例缩放
        ViewScaler.scale(bottom_wood, 1080 / 1080.f, 168 / 900.f);
        //根据原图长宽比例缩放
        ViewScaler.scale(book_bg, 598 / 750.f, 450 / 598.f);
        //根据原图长宽比例缩放
        ViewScaler.scale(book_icon, 528 / 750.f, 450 / 528.f);
        //根据原图长宽比例缩放
        ViewScaler.scale(ll_tag, 366 / 750.f, 134 / 366.f);
        //根据原图长宽比例缩放
        ViewScaler.scale(iv_finish, 234 / 750.f, 260 / 234.f);
        // A row counts as a real book only when the item exists and its name is non-empty;
        // anything else falls to the placeholder branch below.
        if (item != null && !TextUtils.isEmpty(item.name)) {
            book_bg.setVisibility(View.VISIBLE);
            book_icon.setVisibility(View.VISIBLE);
            ll_tag.setVisibility(View.VISIBLE);
            // State 1 selects the enabled artwork and text colours and 0 the disabled ones. Any
            // other value sets neither, leaving whatever the reused views already showed.
            switch (item.state) {
                case 1:
                    book_bg.setImageResource(R.drawable.famous_book_bg_enable);
                    ll_tag.setBackgroundResource(R.drawable.famous_tag_enable);
                    // Colours are ARGB ints with full alpha in the top byte.
                    name.setTextColor(0xff784617);
                    desc.setTextColor(0xffb76d26);
                    break;
                case 0:
                    book_bg.setImageResource(R.drawable.famous_book_bg_disable);
                    ll_tag.setBackgroundResource(R.drawable.famous_tag_disable);
                    name.setTextColor(0xff82381e);
                    desc.setTextColor(0xff924922);
                    break;
            }
            // Only finishFlag 1 shows the finish badge; 2 and every other value hide it with GONE
            // so it takes no space.
            switch (item.finishFlag) {
                case 1:
                    iv_finish.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_finish.setVisibility(View.GONE);
                    break;
                default:
                    iv_finish.setVisibility(View.GONE);
                    break;
            }
            name.setText(item.name + "");
            desc.setText(item.desc + "");
            // The cover URL is the image prefix plus a fixed size suffix, and the target rounds
            // the cover with a 15 dp corner radius converted to pixels through the app context.
            ImageLoader.getInstance().display(item.imagePrefix + "_528_450.png", new RoundedImageTarget(book_icon, DisplayUtils.dpToPxByAppContext(15.f)), 0);
        } else {
            // Reached for a null item or an empty name; the texts are cleared so a reused row
            // shows no leftover title or description.
            name.setText("");
            desc.setText("");
            // These views are hidden here and made visible again in the other branch when a
            // recycled placeholder row is rebound with a real book.
            book_bg.setVisibility(View.INVISIBLE);
            book_icon.setVisibility(View.INVISIBLE);
            ll_tag.setVisibility(View.INVISIBLE);
            // GONE rather than INVISIBLE, matching how the book branch hides the badge.
            iv_finish.setVisibility(View.GONE);
            ImageLoader.getInstance().display("", new RoundedImageTarget(book_icon, DisplayUtils.dpToPxByAppContext(15.f)), 0);
        }
    }
}
