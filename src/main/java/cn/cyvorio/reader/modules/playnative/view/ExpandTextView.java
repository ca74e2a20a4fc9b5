/*
 * Shows text clipped to a maximum line count, with a footer that expands and collapses it. The
 * constructor inflates the layout, reads the styled attributes and passes them to setupText. On
 * the first global layout, setupText sizes the text view to its line count or to maxLines. When
 * the text reaches maxLines, the whole view becomes clickable, and each click animates the text
 * height between the clipped and full sizes while rotating the icon and switching the footer
 * label.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;

public class ExpandTextView extends RelativeLayout {

  protected TextView contentText;
  /**
   * Pixel size read from the etvTextSize attribute.
   */
  protected float textSizePx;
  protected RelativeLayout rootLayout;
  protected RelativeLayout expandLayout;
  /**
   * Collapsed line limit read from etvMaxLines, falling back to defaultMaxLines.
   */
  protected int maxLines;
  public int textColor = 0xFF000000;
  /**
   * Fallback passed to getDimensionPixelSize, so it is taken as 12 pixels and is not scaled.
   */
  public int textSize = 12;
  public int defaultMaxLines = 3;
  /**
   * 展开图标
   */
  protected ImageView expandIcon, topBg;
  protected TextView expandText;
  /**
   * Initial text from etvHint, shown until setText replaces it.
   */
  protected String hintText;

  public ExpandTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // initViews must run first because setupText writes to contentText.
    initViews();
    applyAttributes(context, attrs);
  }

  protected void applyAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextViewStyle);
    int color = ta.getColor(R.styleable.ExpandTextViewStyle_etvColor, textColor);
    textSizePx = ta.getDimensionPixelSize(R.styleable.ExpandTextViewStyle_etvTextSize, textSize);
    maxLines = ta.getInt(R.styleable.ExpandTextViewStyle_etvMaxLines, defaultMaxLines);
    hintText = ta.getString(R.styleable.ExpandTextViewStyle_etvHint);
    setupText(color, textSizePx, maxLines, hintText);
    // Recycled only after all values have been read from it.
    ta.recycle();
  }

  protected void initViews() {
    rootLayout = (RelativeLayout) View.inflate(getContext(), R.layout.layout_text_expand, null);
    contentText = (TextView) rootLayout.findViewById(R.id.content_text);
    expandLayout = (RelativeLayout) rootLayout.findViewById(R.id.expand_layout);
    expandText = (TextView) rootLayout.findViewById(R.id.expand_text);
    expandIcon = (ImageView) rootLayout.findViewById(R.id.expand_icon);
    topBg = (ImageView) rootLayout.findViewById(R.id.top_bg);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(rootLayout, params);
  }

  protected void setupText(final int textColor, final float textSize, final int maxLines, final String hintText) {
    contentText.setTextColor(textColor);
    contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    contentText.setText(hintText);
    contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed at once so the height is fixed only after the first layout; text set later
        // through setText is not clipped again.
        contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int lineCnt = contentText.getLineCount();
        // With a line height of 20 and maxLines 3, two lines give a height of 40, while five lines
        // are clipped to 60 and the toggle is installed.
        if (lineCnt < maxLines) {
          contentText.setHeight(contentText.getLineHeight() * contentText.getLineCount());
        } else {
          contentText.setHeight(contentText.getLineHeight() * maxLines);
          setupToggle();
        }
      }
    });

    // The footer shows only when the lines exceed maxLines, but the toggle is installed at
    // maxLines or more, so text of exactly maxLines lines is clickable with no footer.
    post(new Runnable() {
      @Override
      public void run() {
        expandLayout.setVisibility(contentText.getLineCount() > maxLines ? View.VISIBLE : View.GONE);
      }
    });
  }

  protected void setupToggle() {
    setOnClickListener(new OnClickListener() {
      // Starts collapsed, matching the clipped height set just before the listener is installed.
      boolean expanded = false;

      @Override
      public void onClick(View v) {
        expanded = !expanded;
        contentText.clearAnimation();
        final int startHeight;
        final int targetHeight;
        RotateAnimation rotateAnimation;
        // Starting from the current height lets a click during a running animation reverse from
        // wherever the text is.
        startHeight = contentText.getHeight();
        if (expanded) {
          // 展开全部
          targetHeight = contentText.getLineHeight() * contentText.getLineCount() - startHeight;
          rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          rotateAnimation.setDuration(350);
          // setFillAfter keeps the icon turned after the 350 ms rotation ends.
          rotateAnimation.setFillAfter(true);
          // The top background is hidden while the text is fully expanded and restored when it is
          // clipped.
          topBg.setVisibility(View.INVISIBLE);
          expandIcon.startAnimation(rotateAnimation);
          expandText.setText("收起");
        } else {
          // 收起
          targetHeight = contentText.getLineHeight() * maxLines - startHeight;
          rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          rotateAnimation.setDuration(350);
          rotateAnimation.setFillAfter(true);
          topBg.setVisibility(View.VISIBLE);
          expandIcon.startAnimation(rotateAnimation);
          expandText.setText("展开全部");
        }

        Animation a = new Animation() {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame sets the height directly, so the height stays at its final value once the
            // animation ends.
            contentText.setHeight((int) (startHeight + targetHeight * interpolatedTime));
          }
        };

        a.setDuration(350);
        contentText.startAnimation(a);

      }
    });
  }

  public TextView getTextView() {
    return contentText;
  }

  public void setText(CharSequence text) {
    // Changes only the text; the height and toggle set up after the first layout stay as they
    // were.
    contentText.setText(text);
  }
}
