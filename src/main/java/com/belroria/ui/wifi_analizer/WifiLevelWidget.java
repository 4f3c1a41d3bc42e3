/*
 * Draws a ten-bar signal meter for a dBm value. setDbm stores the value and posts a redraw. onDraw
 * turns the value into a count of filled bars, colours the filled bars in pairs from the bad paint
 * to the excellent paint, and draws the remaining bars with the none fill and an outline. The
 * constructor builds each paint from a theme colour attribute, and after every draw the listener,
 * if one is set, receives the same dBm with isPrimary true.
 */
package com.belroria.ui.wifi_analizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import belroria.mywifi.R;

public class WifiLevelWidget extends View {
	
	public static final String TAG = WifiLevelWidget.class.getSimpleName();

	private Paint mPaintExcellentFill;
	
	private Paint mPaintGoodFill;
    
    private Paint mPaintFairFill;
    
    private Paint mPaintPoorFill;
    
    private Paint mPaintBadFill;
    
    private Paint mPaintNoneFill;
    
    private Paint mPaintNoneStroke;
    
    private int mBarsWidth;
    
    /**
     * Pixel gap on the left and right of the bar row; the ten bars share the width left between
     * them.
     */
    private int mBarsHorizontalMargins = 90;
    
    private int mBarsTopMargin = 200;
    
    private int mBarsBottomMargin = 40;
    
    private int mBarsSpace = 12;
    
    private int mNumberOfBars = 10;
    
    /**
     * Span of dBm covered above -100, so -100 shows no bars and -40 fills all ten.
     */
    private int mTotalRange = 60;
    
    /**
     * Computed once at field initialisation as 60 / 10 = 6 dBm per bar, so it does not follow
     * later changes to the two fields above.
     */
    private int mBarRange = mTotalRange / mNumberOfBars;
    
    private int mDbm;
    
    private WifiLevelListener mListener;
    
	public WifiLevelWidget(final Context context) {
		this(context, null);
	}

	public WifiLevelWidget(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WifiLevelWidget(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		
		TypedValue typedValue = new TypedValue();
        // Each colour is resolved from a theme attribute to a colour resource; if the theme lacks
        // the attribute, that paint stays null.
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerExcellentFill, typedValue, true)) {
            mPaintExcellentFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerGoodFill, typedValue, true)) {
            mPaintGoodFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerFairFill, typedValue, true)) {
            mPaintFairFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerPoorFill, typedValue, true)) {
            mPaintPoorFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerBadFill, typedValue, true)) {
            mPaintBadFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerNoneFill, typedValue, true)) {
            mPaintNoneFill = newFillPaint(context.getResources().getColor(typedValue.resourceId));
        }
        
        if (context.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerNoneStroke, typedValue, true)) {
            mPaintNoneStroke = new Paint();
            mPaintNoneStroke.setColor(context.getResources().getColor(typedValue.resourceId));
            mPaintNoneStroke.setStyle(Paint.Style.STROKE);
            mPaintNoneStroke.setAntiAlias(true);
        }
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		int canvasHeight = this.getMeasuredHeight();
		int canvasWith = this.getMeasuredWidth();
		int dbmValue = mDbm + 100;
		
		// Shifting by 100 maps -100 dBm to 0, and the division rounds up so a partial step still
		// lights a bar. For -65 dBm: 35 / 6 = 5 with remainder 5, so 6 bars fill (two bad, two
		// poor, two fair). Values of -100 or lower give 0 or less, and no bar fills.
		int lowestFilledBar = (dbmValue / mBarRange + (dbmValue % mBarRange > 0 ? 1 : 0));
		
		int height = (canvasHeight - mBarsTopMargin);
		// Only the top margin is removed before sizing the shortest bar; a 600 px view gives 400 /
		// 10 = 40.
		int baseHeight = (height / mNumberOfBars);

		int minX = mBarsHorizontalMargins;
		int maxX = canvasWith - mBarsHorizontalMargins;
		// Integer width per bar after the margins and the nine gaps are removed; a 1080 px view
		// gives (900 - 108) / 10 = 79.
		mBarsWidth = ((maxX - minX) - ((mNumberOfBars - 1) * mBarsSpace)) / mNumberOfBars;
		
		mPaintExcellentFill.setStrokeWidth(mBarsWidth);
		mPaintGoodFill.setStrokeWidth(mBarsWidth);
		mPaintFairFill.setStrokeWidth(mBarsWidth);
		mPaintPoorFill.setStrokeWidth(mBarsWidth);
		mPaintBadFill.setStrokeWidth(mBarsWidth);
		mPaintNoneFill.setStrokeWidth(mBarsWidth);
		
		for (int i = 0; i < mNumberOfBars; i ++) {
			int leftX = minX + (mBarsWidth * i + mBarsSpace * i);
			int rightX = leftX + mBarsWidth;
			int bottomY = canvasHeight - mBarsBottomMargin;
			// Bar i rises (3i + 4) * i above the base height: 0 for the first bar, 7 for the
			// second and 279 for the tenth. All bars share one baseline above the bottom margin.
			int topY = canvasHeight - mBarsBottomMargin - (baseHeight + (i * 3 + 4) * i);
			RectF rectangle = new RectF(leftX, topY, rightX, bottomY);
			
			if (i < lowestFilledBar) {
				// Bands are chosen by bar position, not by the value, so the colours always run
				// from bad to excellent from left to right.
				switch (i) {
				case 0:
				case 1:
					canvas.drawRect(rectangle, mPaintBadFill);
					break;
				case 2:
				case 3:
					canvas.drawRect(rectangle, mPaintPoorFill);
					break;
				case 4:
				case 5:
					canvas.drawRect(rectangle, mPaintFairFill);
					break;
				case 6:
				case 7:
					canvas.drawRect(rectangle, mPaintGoodFill);
					break;
				case 8:
				case 9:
					canvas.drawRect(rectangle, mPaintExcellentFill);
					break;
				}
			}
			else {
				canvas.drawRect(rectangle, mPaintNoneFill);
				// Drawn after the fill so the outline is not painted over.
				canvas.drawRect(rectangle, mPaintNoneStroke);
			}
		}
		
		// This runs on every redraw, including redraws not caused by setDbm, so the listener can
		// receive the same value repeatedly.
		if (mListener != null) {
			mListener.updateDbm(mDbm, true);
		}
	}
	
	private Paint newFillPaint(final int color) {
        Paint fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        return fillPaint;
    }
	
	public void setDbm(int dbm) {
		mDbm = dbm;
		// postInvalidate queues the redraw on the view's message loop, so setDbm can be called off
		// the UI thread.
		postInvalidate();
	}
	
	public void setListener(WifiLevelListener listener) {
		mListener = listener;
	}
	
	public interface WifiLevelListener {
		public void updateDbm(int dbm, boolean isPrimary);
	}
}
