/*
 * Card view for view type 3 in TodayReadingAdapter. It inflates its layout into itself, scales the
 * background and shadow images, and on binding shows the item's title, summary and background
 * image. Every constructor runs initView, so the child views exist before setTodayReadingItem is
 * called.
 */
package cn.cyvorio.reader.modules.main.today;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.TodayReadingItem;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class TodayReadingStyleAdView extends FrameLayout implements TodayReadingItemView{

    private ImageView ivBackground;
    private ImageView ivShadow;
    private TextView titleText;
    private TextView descText;

    public TodayReadingStyleAdView(Context context) {
        super(context);
        initView();
    }

    public TodayReadingStyleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TodayReadingStyleAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View rootView = View.inflate(getContext(), R.layout.layout_today_reading_style_ad, null);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_bg);
        ivShadow = (ImageView) rootView.findViewById(R.id.iv_shadow);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);

        // The inflated layout spans this FrameLayout's width, wraps its height and is centred.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(rootView, layoutParams);

        // Background and shadow are scaled by identical ratios.
        ViewScaler.scale(ivBackground, 0.61866665f, 0.5344828f);
        ViewScaler.scale(ivShadow, 0.61866665f, 0.5344828f);
    }

    @Override
    public void setTodayReadingItem(final TodayReadingItem item) {

        // Appending "" shows a null title or summary as the text "null". This card shows summary,
        // while the other two card classes show description.
        titleText.setText(item.title + "");
        descText.setText(item.summary + "");

        // Only the background is loaded from imageUrl, with corners rounded to 8 dp; the shadow
        // image is not changed here.
        ImageLoader.getInstance().display(item.imageUrl, new RoundedImageTarget(ivBackground, DisplayUtils.dpToPxByAppContext(8), 0, 0), 0);
    }

}
