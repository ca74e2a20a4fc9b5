/*
 * Card view for view type 1 in TodayReadingAdapter, also used for any type it does not recognise.
 * It inflates its layout into itself and scales the background and shadow images. On binding it
 * shows the title, description, a day counter, the background image and a progress bar set from
 * currentDay and totalDays. It differs from TodayReadingStyleMutiView only in the layout it
 * inflates and the second ratio passed to ViewScaler.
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
import cn.cyvorio.reader.widgets.RoundCornerProgressBar;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;

public class TodayReadingStyleSingleView extends FrameLayout implements TodayReadingItemView{

    private ImageView ivBackground;
    private ImageView ivShadow;
    private TextView titleText;
    private TextView descText;
    private TextView dayText;
    private RoundCornerProgressBar progressBar;

    public TodayReadingStyleSingleView(Context context) {
        super(context);
        initView();
    }

    public TodayReadingStyleSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TodayReadingStyleSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View rootView = View.inflate(getContext(), R.layout.layout_today_reading_style_single, null);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_bg);
        ivShadow = (ImageView) rootView.findViewById(R.id.iv_shadow);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        dayText = (TextView) rootView.findViewById(R.id.tv_day);
        progressBar = (RoundCornerProgressBar) rootView.findViewById(R.id.progressBar);

        // The inflated layout spans this FrameLayout's width, wraps its height and is centred.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(rootView, layoutParams);

        // Background and shadow are scaled by identical ratios.
        ViewScaler.scale(ivBackground, 0.61866665f, 0.8189655f);
        ViewScaler.scale(ivShadow, 0.61866665f, 0.8189655f);
    }

    @Override
    public void setTodayReadingItem(final TodayReadingItem item) {

        // Appending "" shows a null title as the text "null".
        titleText.setText(item.title + "");
        // description goes to setText unchanged, so null leaves the field empty rather than
        // showing "null".
        descText.setText(item.description);
        // Built as 第current/total天, so currentDay 5 of totalDays 7 reads 第5/7天.
        dayText.setText("第" + item.currentDay + "/" + item.totalDays + "天");

        // The background image is loaded from imageUrl with corners rounded to 8 dp; the shadow
        // image is not touched.
        ImageLoader.getInstance().display(item.imageUrl, new RoundedImageTarget(ivBackground, DisplayUtils.dpToPxByAppContext(8), 0, 0), 0);

        // The bar's range is totalDays and its value currentDay, for example 5 of 7.
        progressBar.setMax(item.totalDays);
        progressBar.setProgress(item.currentDay);

    }

}
