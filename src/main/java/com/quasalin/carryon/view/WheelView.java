/*
 * Draws a vertical picker over a WheelAdapter and turns touches into a current index. Touch moves
 * and Scroller flings both feed doScroll, which adds pixels to mOffset and steps mCurrentItem once
 * per whole item height, clamping at the ends or wrapping when cyclic. finishScrolling then snaps
 * to the nearest item. changeItem notifies change listeners only when the index really changes,
 * and scroll listeners hear one start and one finish per gesture.
 */
package com.quasalin.carryon.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical wheel: shows visibleItems texts of a WheelAdapter, the current one in the middle and
 * highlighted. Dragging or flinging vertically moves the current item; when cyclic, the list wraps
 * around at both ends.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;

	private int mCurrentItem;

	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;

	private boolean mCyclic;

	/** Pixels the items are moved down (positive) or up from their rest position; |offset| < item height. */
	private int mOffset;

	private boolean mScrolling;

	private float mLastTouchY;

	/**
	 * The Scroller position already applied. Flings start at 0, so computeScroll passes only the
	 * difference.
	 */
	private int mLastScrollerY;

	private VelocityTracker mVelocityTracker;

	private final Scroller mScroller;

	private final int mMinFlingVelocity;

	private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mLinePaint = new Paint();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mItemPaint.setTextSize(textSize);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(Color.parseColor("#999999"));
		// Other items use 18sp in grey; the current item is drawn 10% larger and bold.
		mCurrentPaint.setTextSize(textSize * 1.1f);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setColor(Color.parseColor("#333333"));
		mCurrentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mLinePaint.setColor(Color.parseColor("#CCCCCC"));
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes index the current item: wrapped into the list when cyclic, otherwise clamped into it.
	 * Nothing happens while the adapter is missing or empty.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// A running fling would otherwise keep moving the wheel away from the index just set.
		mScroller.forceFinished(true);
		mOffset = 0;
		changeItem(mCyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// The double modulo keeps negatives in range: wrap(-1, 5) = ((-1 % 5) + 5) % 5 = 4.
		return ((index % count) + count) % count;
	}

	private int getDefaultItemHeight() {
		return (int) (mItemPaint.getTextSize() * 2);
	}

	private int getItemHeight() {
		int content = getHeight() - getPaddingTop() - getPaddingBottom();
		// There is one slot per visible item. The height is at least 1 so doScroll never divides
		// by zero, and before layout it is twice the text size.
		return content > 0 ? Math.max(1, content / mVisibleItems) : getDefaultItemHeight();
	}

	private void changeItem(int index) {
		// Listeners hear only real changes, with the old and the new index.
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** Moves the items by dy pixels, stepping the current item for every whole item height. */
	private void doScroll(int dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mOffset += dy;
		// Dragging down moves to earlier items. With item height 40, current 5 and offset 0, dy 90
		// gives offset 90, pos 5 - 2 = 3 and offset 10. dy -50 gives pos 5 + 1 = 6 and offset -10,
		// since division truncates toward zero and the remainder keeps its sign.
		int pos = mCurrentItem - mOffset / itemHeight;
		mOffset %= itemHeight;
		// Cyclic wheels wrap. Otherwise, pulling past the first item or past the last stops there
		// and drops the leftover offset, so the list never slides off its ends.
		if (mCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0 || (pos == 0 && mOffset > 0)) {
			pos = 0;
			mOffset = 0;
		} else if (pos > count - 1 || (pos == count - 1 && mOffset < 0)) {
			pos = count - 1;
			mOffset = 0;
		}
		changeItem(pos);
		invalidate();
	}

	private void startScrolling() {
		// Only the first call of a gesture tells the scroll listeners.
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Snaps to the nearest item and ends the scroll. */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		// Beyond half an item, the rest of the way is scrolled: item height 40 and offset 25 add
		// 15, reaching 40, which steps one item back and leaves offset 0. A smaller offset is
		// simply dropped below.
		if (mOffset > itemHeight / 2) {
			doScroll(itemHeight - mOffset);
		} else if (mOffset < -itemHeight / 2) {
			doScroll(-itemHeight - mOffset);
		}
		mOffset = 0;
		invalidate();
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// The touch is still consumed when the wheel is disabled or empty.
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastTouchY);
			if (dy != 0) {
				// Advancing by the truncated dy keeps the fractional remainder for the next move.
				mLastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, the unit that both the fling threshold and
			// Scroller use.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Only a fast release flings, with near-unbounded limits because doScroll does the
			// clamping. A cancel or slow release snaps at once.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
				mLastScrollerY = 0;
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				finishScrolling();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Each frame feeds the pixels moved since the last frame. When the fling ends, the
			// wheel snaps to an item.
			doScroll(y - mLastScrollerY);
			mLastScrollerY = y;
			if (mScroller.isFinished()) {
				finishScrolling();
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = mAdapter.getItem(i);
			if (item != null) {
				textWidth = Math.max(textWidth, (int) Math.ceil(mCurrentPaint.measureText(item)));
			}
		}
		// The widest text in the larger current-item paint, plus one default item height of
		// margin.
		int width = textWidth + getDefaultItemHeight() + getPaddingLeft() + getPaddingRight();
		int height = mVisibleItems * getDefaultItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);

		// One extra row on each side means items sliding in during a scroll are already drawn: 5
		// visible items draw rows -3..3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? mCurrentPaint : mItemPaint;
			// Row i sits i item heights from the centre, shifted by the live drag offset.
			float y = centerY + i * itemHeight + mOffset;
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
