/*
 * Stand-in for the swipe list library's SwipeListView, written for this app from DevicesActivity
 * and SwipeAdapter (not the library's code). Each row holds a back view (id "back") under a front
 * view (id "front"). Swiping a row left slides its front view aside, leaving offsetLeft pixels of
 * it showing, so the back view's buttons can be pressed; closeAnimate(position) slides it back.
 * Only left swipes that reveal the back view are done, as the app asks for.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private BaseSwipeListViewListener swipeListViewListener;
	private float offsetLeft;
	private long animationTime;
	private final int touchSlop;
	private final int frontId;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View swipingFront;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		frontId = getResources().getIdentifier("front", "id", context.getPackageName());
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/** Only mode 3 (left) is supported, which is the one the app sets. */
	public void setSwipeMode(int swipeMode) {
	}

	/** Only action 0 (reveal) is supported, which is the one the app sets. */
	public void setSwipeActionLeft(int swipeActionLeft) {
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/** Rows open by swiping only. */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	public void closeAnimate(int position) {
		View front = frontAt(position);
		if (front != null) {
			moveFront(front, 0);
		}
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}

	private void moveFront(View front, float x) {
		if (animationTime > 0) {
			front.animate().translationX(x).setDuration(animationTime);
		} else {
			front.setTranslationX(x);
		}
	}

	private float openX() {
		return -(getWidth() - offsetLeft);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipingFront = null;
			downPosition = pointToPosition((int) downX, (int) downY);
			final int position = downPosition;
			final View front = frontAt(position);
			if (front != null) {
				// the front view takes its own taps, so they never reach the buttons under it
				front.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (front.getTranslationX() != 0) {
							moveFront(front, 0);
						} else if (swipeListViewListener != null) {
							swipeListViewListener.onClickFrontView(position);
						}
					}
				});
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swipingFront = frontAt(downPosition);
				if (swipingFront != null) {
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipingFront == null) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			swipingFront.setTranslationX(Math.max(openX(), Math.min(0, dx)));
			break;
		case MotionEvent.ACTION_UP:
			moveFront(swipingFront, dx < -getWidth() / 4f ? openX() : 0);
			swipingFront = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			moveFront(swipingFront, 0);
			swipingFront = null;
			break;
		default:
			break;
		}
		return true;
	}
}
