/*
 * Draws a three-step countdown in which digit images swing in from the left and out to the right
 * around the bottom centre of a view half as tall as it is wide. start sets count to the number of
 * images and starts one animator, repeated three times, whose value sweeps from 0 to 160 and back
 * to 140 degrees each second. On each repeat, the digit in count becomes the outgoing shownCount
 * and count drops by one. onDraw draws the incoming digit at startAngle plus the value and the
 * outgoing one 140 degrees further on. When the animator ends, the listener is told only if count
 * has reached zero.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.cyvorio.reader.R;

import com.cyvorio.base.util.BaseHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class TimerCountDownView extends View {

  /**
   * Width used when the parent does not fix it exactly; the height is always half the width.
   */
  public final static int DEFAULT_WIDTH = BaseHelper.dpToPxByAppContext(130f);
  public final static int IMAGE_WIDTH = BaseHelper.dpToPxByAppContext(35f);
  public final static int IMAGE_HEIGHT = BaseHelper.dpToPxByAppContext(50f);

  /**
   * rotation holds the animated value; startAngle -140 puts the incoming digit 140 degrees
   * counterclockwise from upright, so it settles upright when rotation reaches 140 after
   * overshooting to 160.
   */
  private float rotation, startAngle = -140f;
  private ValueAnimator animator;
  private int viewWidth;
  private int viewHeight;
  /**
   * Incoming digit as a 1-based index into bitmaps; 0 means none is drawn.
   */
  private int count = 3;
  /**
   * Outgoing digit as a 1-based index into bitmaps; 0 means none is drawn.
   */
  private int shownCount;
  private ArrayList<Bitmap> bitmaps;
  private Paint paint;
  private Rect srcRect, dstRect;
  private CountDownListener listener;

  public TimerCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint = new Paint();
    paint.setAntiAlias(true);
    bitmaps = new ArrayList<>();
    // Index 0 holds count_down_1, so a count of 3 draws count_down_3.
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_1));
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_2));
    bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_3));
    // 计算动画
    animator = ValueAnimator.ofFloat(0, 160f, 140f);
    animator.setDuration(1000);
    animator.setInterpolator(new DecelerateInterpolator());
    // Three repeats give four one-second runs: digits 3, 2 and 1 come in during the first three
    // runs, and the fourth only swings digit 1 away with count at 0.
    animator.setRepeatCount(3);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        rotation = (float)valueAnimator.getAnimatedValue();
        invalidate();
      }
    });

    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // At the end only the incoming slot matters; count is 0 by then unless cancelled early.
        shownCount = 0;
        if (null != listener && count == 0)
          listener.onCountDownFinished();
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {
        // At each restart rotation returns to 0, so the digit that just settled upright becomes
        // the outgoing one at startAngle + 140 = 0, and the next lower digit starts at -140.
        shownCount = count;
        count--;
      }
    });
    srcRect = new Rect();
    dstRect = new Rect();
  }

  public TimerCountDownView(Context context) {
    this(context, null);
  }

  public TimerCountDownView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(widthMeasureSpec);
    int length = MeasureSpec.getSize(widthMeasureSpec);
    if (mode != MeasureSpec.EXACTLY)
      length = DEFAULT_WIDTH;
    // An exact width of 260 px gives a 260 by 130 view; otherwise the view is 130 dp by 65 dp.
    setMeasuredDimension(length, length / 2);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    viewWidth = getWidth();
    viewHeight = getHeight();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (count > 0) {
      canvas.save();
      // The pivot is the bottom centre, so images drawn at the top swing along an arc around it.
      canvas.rotate(startAngle + rotation, viewWidth / 2, viewHeight);
      Bitmap shownBitmap = bitmaps.get(count - 1);
      srcRect.left = 0;
      srcRect.top = 0;
      srcRect.right = shownBitmap.getWidth();
      srcRect.bottom = shownBitmap.getHeight();
      // The image is centred horizontally at the top and scaled to 35 by 50 dp.
      dstRect.left = viewWidth / 2 - IMAGE_WIDTH / 2;
      dstRect.top = 0;
      dstRect.right = viewWidth / 2 + IMAGE_WIDTH / 2;
      dstRect.bottom = IMAGE_HEIGHT;
      canvas.drawBitmap(shownBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }
    if (shownCount > 0) {
      canvas.save();
      canvas.rotate(startAngle + 140f + rotation, viewWidth / 2, viewHeight);
      Bitmap shownBitmap = bitmaps.get(shownCount - 1);
      srcRect.left = 0;
      srcRect.top = 0;
      srcRect.right = shownBitmap.getWidth();
      srcRect.bottom = shownBitmap.getHeight();
      dstRect.left = viewWidth / 2 - IMAGE_WIDTH / 2;
      dstRect.top = 0;
      dstRect.right = viewWidth / 2 + IMAGE_WIDTH / 2;
      dstRect.bottom = IMAGE_HEIGHT;
      canvas.drawBitmap(shownBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }
  }

  public void start() {
    // Resets both slots so start can run again after a finish or a stop; with three images, count
    // agrees with the animator's three repeats.
    count = bitmaps.size();
    shownCount = 0;
    animator.start();
  }

  public void setOnCountDownListener(CountDownListener listener) {
    this.listener = listener;
  }

  public void stop() {
    // When the animator is running, cancelling also reaches the end callback, which clears
    // shownCount; the listener is told only if count had already reached zero in the last run.
    animator.cancel();
  }

  public boolean isFinished() {
    // False from construction until the countdown has run down; stop leaves it false unless the
    // last run had begun.
    return count == 0;
  }

  public interface CountDownListener {
    void onCountDownFinished();
  }
}
