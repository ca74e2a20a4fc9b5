/*
 * Positions a rectangular element inside either a parent AnchoredView or the director's bounds,
 * and turns touch events into click callbacks. setOffset stores the offset and calls
 * updatePosition, which places the element in an anchor slot inside that area, or adds the offset
 * to the parent's origin when no anchor is set. Width and height fall back to the parent's size or
 * to the director bounds. On ACTION_DOWN the current position and size are captured into bounds,
 * and ACTION_UP and ACTION_CANCEL reuse that rectangle to decide whether to notify the listener.
 */
package com.solsabex.framework.animation.anchor;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.AnimationHost;
import com.solsabex.framework.animation.GroupElement;

import java.util.Random;

/**
 * Elements whose position specified by anchor.
 */
public abstract class AnchoredView {

	private static Random random = new Random();

	private boolean visible;
	private AnimationDirector director;
	private Point position;
	/**
	 * Chosen slot within the parent or director area; null means the offset alone places the
	 * element.
	 */
	protected Anchor anchor;
	/**
	 * Added to the parent origin only when anchor is null, and used directly as the position when
	 * no director bounds exist.
	 */
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private AnchoredView parent;
	private boolean pressed;
	private Rect bounds;

	private OnElementClickListener listener;

	public void draw(Canvas canvas) {}

	public boolean isVisible() {
		return visible;
	}

	public void setOffset(Point offset) {
		offsetX = offset.x;
		offsetY = offset.y;
		updatePosition();
	}

	/**
	 * A positive width is returned as set; with a parent, -1 copies the parent's width once and
	 * keeps it, and any other value is returned unchanged; without a parent the director bounds
	 * are used, or 0 when no bounds exist.
	 */
	public int getWidth() {
		if (width > 0) {
			return width;
		} else if (parent != null) {
			if (width == -1) {
				width = parent.getWidth();
			}
			return width;
		} else {
			return director != null && director.getBounds() != null ? director.getBounds().width() : 0;
		}
	}

	/**
	 * Same rules as getWidth, applied to height: -1 copies the parent's height once and keeps it
	 * in the field.
	 */
	public int getHeight() {
		if (height > 0) {
			return height;
		} else if (parent != null) {
			if (height == -1) {
				height = parent.getHeight();
			}
			return height;
		} else {
			return director != null && director.getBounds() != null ? director.getBounds().height() : 0;
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return handleTouchEvent(event);
	}

	public boolean handleTouchEvent(MotionEvent event) {
		// Without a listener no event is consumed and the pressed state is left as it was.
		if (listener == null) {
			return false;
		}

		int offsetX = 0;
		int offsetY = 0;
		// The parent's group offset shifts the hit point before testing bounds; both x and y
		// subtract it.
		if (parent != null && parent instanceof GroupElement) {
			offsetX = ((GroupElement) parent).getOffsetX();
			offsetY = ((GroupElement) parent).getOffsetY();
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean handled;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The hit rectangle is captured here from the current position and size, and the
				// release cases below reuse it.
				bounds.set(getPosition().x, getPosition().y, getPosition().x + getWidth(), getPosition().y + getHeight());
				pressed = bounds.contains(x - offsetX, y - offsetY);
				if (pressed) {
					onPressed();
				}
				handled = pressed;
				break;
			// Cancel shares the release path below, so it can also call onClick.
			case MotionEvent.ACTION_CANCEL:

			case MotionEvent.ACTION_UP:
				// Example: bounds (10,20)-(60,50) and a parent group offset of 5; a release at
				// x=40 is tested as 35, which lies inside.
				if (bounds.contains(x - offsetX, y - offsetY) && listener != null) {
					listener.onClick(this);
				}
				onReleased();
				pressed = false;

			// After a release pressed is false, so the event is reported as unhandled; for other
			// actions it reports whether the press began inside.
			default:
				handled = pressed;
		}
		return handled;
	}

	public Point getPosition() {
        // Without director bounds the raw offset becomes the position, ignoring the anchor.
        if  (director != null && director.getBounds() != null) {
            // Returned as last computed by updatePosition, which only setOffset calls, so a moved
            // parent shows up only after the next setOffset.
            return position;
        } else {
            position.set(offsetX, offsetY);
            return position;
        }
    }

	private void updatePosition() {
		// Requires a director with bounds; updatePosition throws otherwise, so setOffset must
		// come after attachment.
		int fullWidth = director.getBounds().width();
		int fullHeight = director.getBounds().height();

		int originX = 0;
		int originY = 0;
		if (parent != null) {
			originX = parent.getPosition().x;
			originY = parent.getPosition().y;
		}

		if (anchor != null) {
			// With a parent, slots are measured against the parent's size instead of the director
			// bounds.
			if (parent != null) {
				fullWidth = parent.getWidth();
				fullHeight = parent.getHeight();
			}
			// None of the nine named slots adds offsetX or offsetY; the offsets count only when
			// anchor is null.
			switch (anchor) {
				case TOP_LEFT:
					position.set(originX + 0, originY + 0);
					break;
				case TOP_CENTER:
					position.set(originX + (fullWidth - getWidth()) / 2, originY +  0);
					break;
				case TOP_RIGHT:
					position.set(originX + fullWidth - getWidth(), originY + 0);
					break;
				case CENTER_LEFT:
					position.set(originX + 0, originY + (fullHeight - getHeight()) / 2);
					break;
				case CENTER_CENTER:
					// Example: parent at (10,20) sized 200x100 and element 50x30 give x = 10 + 75
					// = 85 and y = 20 + 35 = 55; an odd gap loses its half pixel to integer
					// division.
					position.set(originX + (fullWidth - getWidth()) / 2, originY + (fullHeight - getHeight()) / 2);
					break;
				case CENTER_RIGHT:
					position.set(originX + fullWidth - getWidth(), originY + (fullHeight - getHeight()) / 2);
					break;
				case BOTTOM_LEFT:
					position.set(originX + 0, originY + fullHeight - getHeight());
					break;
				case BOTTOM_CENTER:
					position.set(originX + (fullWidth - getWidth()) / 2, originY + fullHeight - getHeight());
					break;
				case BOTTOM_RIGHT:
					position.set(originX + fullWidth - getWidth(), originY + fullHeight - getHeight());
					break;
				default:
					position.set(originX + offsetX, originY + offsetY);
					break;
			}
		} else {
			position.set(originX + offsetX, originY + offsetY);
		}
	}

	public void onLayout(AnimationHost host, Rect bounds) {

	}

	public boolean isTouchable() {
		return true;
	}

	protected void onPressed() {

	}

	protected void onReleased() {

	}



	public interface OnElementClickListener {

		void onClick(AnchoredView element);

	}

	public enum Anchor {
		TOP_LEFT(0),
		TOP_CENTER(1),
		TOP_RIGHT(2),
		CENTER_LEFT(3),
		CENTER_CENTER(4),
		CENTER_RIGHT(5),
		BOTTOM_LEFT(6),
		BOTTOM_CENTER(7),
		BOTTOM_RIGHT(8);

		private int value;

		Anchor(int value) {
			this.value = value;
		}

	}

}
