package com.belroria.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Shows the adapter's views as a grid of two columns and three rows a page, the pages side by side
 * and turned by a horizontal swipe. A tile dragged after a long press is dropped on a cell, and the
 * rearrange listener is told to move it there; the adapter's change notice then rebuilds the grid.
 * Scroll states are ViewPager's SCROLL_STATE_ values.
 */
public class DraggableGridViewPager extends ViewGroup {

	/**
	 * Told when a dragged tile is dropped on another cell. newIndex is the index the tile should
	 * have once moved.
	 */
	public interface OnRearrangeListener {
		void onRearrange(int oldIndex, int newIndex);
	}

	/**
	 * Page events, as ViewPager.OnPageChangeListener gives them.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
		void onPageSelected(int position);
		void onPageScrollStateChanged(int state);
	}

	private static final int COLUMN_COUNT = 2;
	private static final int ROW_COUNT = 3;
	private static final int PAGE_SIZE = COLUMN_COUNT * ROW_COUNT;
	/** Duration of the scroll to a page, in ms. */
	private static final int SNAP_DURATION = 300;
	/** A release faster than this (dp per second) turns the page whatever the distance. */
	private static final int MIN_FLING_VELOCITY_DP = 400;
	/** Part of the width, at either side, where a dragged tile turns the page. */
	private static final float DRAG_EDGE = 0.1f;
	private static final float DRAG_SCALE = 1.1f;
	private static final float DRAG_ALPHA = 0.7f;

	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private OnRearrangeListener mOnRearrangeListener;
	private OnPageChangeListener mOnPageChangeListener;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private int mCurrentPage;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** True while a swipe moves the pages. */
	private boolean mIsBeingDragged;
	private float mDownX, mDownY;
	private float mLastMotionX, mLastMotionY;
	/** Index of the tile being dragged, -1 when none. */
	private int mDragIndex = -1;
	/** Where the tile was grabbed, from its top left corner. */
	private float mDragOffsetX, mDragOffsetY;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	/**
	 * The parent passed on is null, since this is no AdapterView.
	 */
	private final View.OnClickListener mTileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				final int position = indexOfChild(v);
				mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
			}
		}
	};

	private final View.OnLongClickListener mTileLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final int position = indexOfChild(v);
			if (mOnItemLongClickListener != null
					&& mOnItemLongClickListener.onItemLongClick(null, v, position, mAdapter.getItemId(position))) {
				startDrag(position);
				return true;
			}
			return false;
		}
	};

	public DraggableGridViewPager(Context context) {
		this(context, null);
	}

	public DraggableGridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * getResources().getDisplayMetrics().density);
		// The dragged tile is drawn last, over the others.
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Shows the adapter's views and follows its change notices.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		rebuildChildren();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * A long press the listener answers with true starts dragging the tile.
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * Replaces every child with a fresh view from the adapter, one per item, in its order.
	 */
	private void rebuildChildren() {
		endDrag();
		removeAllViews();
		final int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(mTileClickListener);
			child.setOnLongClickListener(mTileLongClickListener);
			addView(child);
		}
		if (mCurrentPage >= getPageCount()) {
			snapToPage(getPageCount() - 1);
		}
	}

	private int getPageCount() {
		return Math.max(1, (getChildCount() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private int getCellWidth() {
		return Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT);
	}

	private int getCellHeight() {
		return Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom()) / ROW_COUNT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		final int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT);
		final int cellHeight = Math.max(0, (height - getPaddingTop() - getPaddingBottom()) / ROW_COUNT);
		final int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		final int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
	}

	/**
	 * Page p takes the width from p times the view's width; its cells fill it row by row.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int pageWidth = r - l;
		final int cellWidth = getCellWidth();
		final int cellHeight = getCellHeight();
		for (int i = 0; i < getChildCount(); i++) {
			final int page = i / PAGE_SIZE;
			final int cell = i % PAGE_SIZE;
			final int left = page * pageWidth + getPaddingLeft() + (cell % COLUMN_COUNT) * cellWidth;
			final int top = getPaddingTop() + (cell / COLUMN_COUNT) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keep the current page in place at the new width.
		mScroller.forceFinished(true);
		scrollTo(mCurrentPage * w, 0);
		setScrollState(ViewPager.SCROLL_STATE_IDLE);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (mDragIndex < 0 || mDragIndex >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return mDragIndex;
		}
		return i < mDragIndex ? i : i + 1;
	}

	/**
	 * Every scroll, by a swipe or by the Scroller, is reported as onPageScrolled.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		final int width = getWidth();
		if (mOnPageChangeListener != null && width > 0) {
			final int position = l / width;
			final int offsetPixels = l - position * width;
			mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			updateDraggedTile();
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * Scrolls to the page (kept within the pages there are), telling the listener when it is
	 * another page than the current one.
	 */
	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		final int dx = page * getWidth() - getScrollX();
		if (dx != 0) {
			setScrollState(ViewPager.SCROLL_STATE_SETTLING);
		}
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(page);
			}
		}
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Takes over a gesture that a tile started when it becomes a swipe or a tile drag. The tiles
	 * keep taps and long presses.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragIndex != -1) {
			// A long press started a drag: this event and the rest of the gesture move the tile.
			onTouchEvent(ev);
			return true;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// A touch on settling pages stops them where they are and swipes on from there.
				if (!mScroller.isFinished()) {
					mScroller.forceFinished(true);
					mIsBeingDragged = true;
					setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				startSwipeIfMoved(ev.getX(), ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				recycleVelocityTracker();
				break;
		}
		mLastMotionX = ev.getX();
		mLastMotionY = ev.getY();
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		if (mDragIndex != -1) {
			mLastMotionX = x;
			mLastMotionY = y;
			onDragTouchEvent(ev);
			return true;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startSwipeIfMoved(x, y)) {
					final int maxScrollX = (getPageCount() - 1) * getWidth();
					final int scrollX = (int) (getScrollX() + mLastMotionX - x);
					scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mVelocityTracker.computeCurrentVelocity(1000);
					final float velocity = mVelocityTracker.getXVelocity();
					final int width = Math.max(1, getWidth());
					// A fling turns to the page it heads for, a slow release to the nearest one.
					final int page;
					if (Math.abs(velocity) > mMinFlingVelocity) {
						page = getScrollX() / width + (velocity < 0 ? 1 : 0);
					} else {
						page = Math.round(getScrollX() / (float) width);
					}
					mIsBeingDragged = false;
					snapToPage(page);
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					snapToPage(mCurrentPage);
				}
				recycleVelocityTracker();
				break;
		}
		mLastMotionX = x;
		mLastMotionY = y;
		return true;
	}

	/**
	 * Starts a swipe once the touch has moved more across than down, by more than the touch slop.
	 */
	private boolean startSwipeIfMoved(float x, float y) {
		if (!mIsBeingDragged) {
			final float dx = Math.abs(x - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(y - mDownY)) {
				mIsBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
			}
		}
		return mIsBeingDragged;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Lifts the tile under the last touch so that it follows the finger.
	 */
	private void startDrag(int index) {
		final View tile = getChildAt(index);
		mDragIndex = index;
		mDragOffsetX = mLastMotionX + getScrollX() - tile.getLeft();
		mDragOffsetY = mLastMotionY - tile.getTop();
		tile.setAlpha(DRAG_ALPHA);
		tile.setScaleX(DRAG_SCALE);
		tile.setScaleY(DRAG_SCALE);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void onDragTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				updateDraggedTile();
				// Holding the tile at a side turns to the page there.
				final float edge = getWidth() * DRAG_EDGE;
				if (mScroller.isFinished()) {
					if (mLastMotionX < edge) {
						snapToPage(mCurrentPage - 1);
					} else if (mLastMotionX > getWidth() - edge) {
						snapToPage(mCurrentPage + 1);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				final int oldIndex = mDragIndex;
				final int newIndex = getCellIndexAt(mLastMotionX, mLastMotionY);
				endDrag();
				if (newIndex != oldIndex && mOnRearrangeListener != null) {
					mOnRearrangeListener.onRearrange(oldIndex, newIndex);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
	}

	/**
	 * Moves the dragged tile under the finger, also while the pages scroll.
	 */
	private void updateDraggedTile() {
		if (mDragIndex != -1) {
			final View tile = getChildAt(mDragIndex);
			tile.setTranslationX(mLastMotionX + getScrollX() - mDragOffsetX - tile.getLeft());
			tile.setTranslationY(mLastMotionY - mDragOffsetY - tile.getTop());
		}
	}

	/**
	 * Puts the dragged tile, if any, back in its cell.
	 */
	private void endDrag() {
		if (mDragIndex != -1) {
			final View tile = getChildAt(mDragIndex);
			tile.setAlpha(1f);
			tile.setScaleX(1f);
			tile.setScaleY(1f);
			tile.setTranslationX(0f);
			tile.setTranslationY(0f);
			mDragIndex = -1;
			invalidate();
		}
	}

	/**
	 * Index of the current page's cell at the point (view coordinates), kept within the tiles
	 * there are: a drop past the last tile puts it last.
	 */
	private int getCellIndexAt(float x, float y) {
		final int column = Math.max(0, Math.min(
				(int) ((x - getPaddingLeft()) / Math.max(1, getCellWidth())), COLUMN_COUNT - 1));
		final int row = Math.max(0, Math.min(
				(int) ((y - getPaddingTop()) / Math.max(1, getCellHeight())), ROW_COUNT - 1));
		final int index = mCurrentPage * PAGE_SIZE + row * COLUMN_COUNT + column;
		return Math.min(index, getChildCount() - 1);
	}
}
