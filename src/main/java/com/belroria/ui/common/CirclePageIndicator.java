package com.belroria.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import belroria.mywifi.R;

/**
 * Draws one circle a page of the bound ViewPager, with the current page's circle filled. The page
 * count is read from the pager's adapter on every draw, and the pager's page events move the
 * filled circle and are forwarded to the listener given through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float mRadius;
	/** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
	private int mOrientation;
	/** Centers the circles in the view, else they start at the left (or top) padding. */
	private boolean mCentered;
	/** Moves the filled circle only when a page is selected, not while the pages scroll. */
	private boolean mSnap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		final Resources res = getResources();
		// Colours default to the theme's indicator attributes, sizes to the dimens.
		final int defaultFillColor = getThemeColor(R.attr.circlePageIndicatorFillColor, Color.GRAY);
		final int defaultStrokeColor = getThemeColor(R.attr.circlePageIndicatorStrokeColor, Color.GRAY);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, 0, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);

		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));

		final Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackground(background);
		}
		a.recycle();
	}

	/**
	 * Resolves a colour attribute of the current theme, or gives the fallback when the theme does
	 * not set it to a colour.
	 */
	private int getThemeColor(int attr, int fallback) {
		final TypedValue value = new TypedValue();
		if (getContext().getTheme().resolveAttribute(attr, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return fallback;
	}

	/**
	 * Pages of the bound pager's adapter, 0 when there is none yet.
	 */
	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		final PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int count = getPageCount();
		if (count == 0) {
			return;
		}

		// "Long" runs along the row of circles, "short" across it.
		final boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		final int longSize = horizontal ? getWidth() : getHeight();
		final int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
		final int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
		final int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();

		// Circle centres are three radii apart.
		final float step = 3 * mRadius;
		final float rowLength = (count - 1) * step + 2 * mRadius;
		float first = longPaddingBefore + mRadius;
		if (mCentered) {
			first += (longSize - longPaddingBefore - longPaddingAfter - rowLength) / 2f;
		}
		final float shortOffset = shortPaddingBefore + mRadius;

		// The stroke is drawn inside the circle, so its outer edge stays at the radius.
		final float strokeWidth = mPaintStroke.getStrokeWidth();
		final float strokeRadius = mRadius - strokeWidth / 2f;
		for (int i = 0; i < count; i++) {
			final float longOffset = first + i * step;
			if (mPaintPageFill.getAlpha() > 0) {
				drawCircle(canvas, horizontal, longOffset, shortOffset, strokeRadius, mPaintPageFill);
			}
			if (strokeWidth > 0) {
				drawCircle(canvas, horizontal, longOffset, shortOffset, strokeRadius, mPaintStroke);
			}
		}

		// A page beyond the count (the adapter shrank) shows on the last circle.
		final float position = Math.min(mSnap ? mSnapPage : mCurrentPage + mPageOffset, count - 1);
		drawCircle(canvas, horizontal, first + position * step, shortOffset, mRadius, mPaintFill);
	}

	private static void drawCircle(Canvas canvas, boolean horizontal, float longOffset, float shortOffset,
			float radius, Paint paint) {
		if (horizontal) {
			canvas.drawCircle(longOffset, shortOffset, radius, paint);
		} else {
			canvas.drawCircle(shortOffset, longOffset, radius, paint);
		}
	}

	/**
	 * Asks for the row of circles plus padding; an exact size from the parent wins.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getPageCount();
		final int rowLength = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mRadius) + 1;
		final int diameter = (int) (2 * mRadius) + 1;
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(
					resolveSize(getPaddingLeft() + getPaddingRight() + rowLength, widthMeasureSpec),
					resolveSize(getPaddingTop() + getPaddingBottom() + diameter, heightMeasureSpec));
		} else {
			setMeasuredDimension(
					resolveSize(getPaddingLeft() + getPaddingRight() + diameter, widthMeasureSpec),
					resolveSize(getPaddingTop() + getPaddingBottom() + rowLength, heightMeasureSpec));
		}
	}

	/**
	 * Binds to the pager, which must already have its adapter, and becomes its page listener.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have an adapter.");
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mSnapPage = view.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = mSnapPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While the pages scroll, onPageScrolled moves the filled circle instead.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = mSnapPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
