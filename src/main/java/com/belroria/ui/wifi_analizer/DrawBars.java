/*
 * Draws a ten-bar signal meter onto a canvas for a given RSSI in dBm. The constructor turns seven
 * theme colour attributes into paints. Each draw call sizes the bars from the canvas dimensions
 * and lights as many bars as the signal reaches, coloured in pairs from the bad paint up to the
 * excellent paint. The remaining bars are filled and outlined as empty.
 */
package com.belroria.ui.wifi_analizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import belroria.mywifi.R;

@Deprecated
public class DrawBars {
	
	private static final String TAG = DrawBars.class.getSimpleName() + " -->";
	
	private int mBarsWidth;
    
    /**
     * Sizes are in canvas pixels; mTotalRange is the dB span above -100 that the ten bars cover.
     */
    private int mBarsHorizontalMargins = 90;
    private int mBarsTopMargin = 200;
    private int mBarsBottomMargin = 40;
    private int mBarsSpace = 12;
    private int mNumberOfBars = 10;
    private int mTotalRange = 60;
    
    
    /**
     * Field initializers run in declaration order, so this is 60 / 10 = 6 dB per bar.
     */
    int mBarRange = mTotalRange / mNumberOfBars;

	private Paint mPaintExcellentFill;
	private Paint mPaintGoodFill;
	private Paint mPaintFairFill;
	private Paint mPaintPoorFill;
	private Paint mPaintBadFill;
	private Paint mPaintNoneFill;
	private Paint mPaintNoneStroke;
	
	public DrawBars(Context ctx){
		TypedValue typedValue = new TypedValue();
		// With resolveRefs true, resourceId names the colour resource; when an attribute does not
		// resolve, its paint stays null.
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerExcellentFill, typedValue, true)) {
			mPaintExcellentFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerGoodFill, typedValue, true)) {
			mPaintGoodFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerFairFill, typedValue, true)) {
			mPaintFairFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerPoorFill, typedValue, true)) {
			mPaintPoorFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerBadFill, typedValue, true)) {
			mPaintBadFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerNoneFill, typedValue, true)) {
			mPaintNoneFill = newFillPaint(ctx.getResources().getColor(typedValue.resourceId));
        }
		if (ctx.getTheme().resolveAttribute(R.attr.colorWifiAnalyzerNoneStroke, typedValue, true)) {
            mPaintNoneStroke = new Paint();
            mPaintNoneStroke.setColor(ctx.getResources().getColor(typedValue.resourceId));
			mPaintNoneStroke.setStyle(Paint.Style.STROKE);
			mPaintNoneStroke.setAntiAlias(true);
        }
		
	}
	
	public void draw(Canvas canvas, int dbm) {
			int realM = dbm + 100;
			
			// Rounds up to whole bars: -70 dBm gives realM 30 and exactly 5 bars, while -67 dBm
			// gives 33 and 6. Above -40 dBm the count passes 10 and every bar lights; at -100 dBm
			// or below it is 0 or less and none light.
			int bars = (realM / mBarRange) + ((realM % mBarRange) > 0 ? 1 : 0);
	
			int canvasH = canvas.getHeight();
	    	int canvasW = canvas.getWidth();
            
	    	int maxH = canvasH - mBarsTopMargin;
	    	int minH = maxH / mNumberOfBars;
	    	int minX = mBarsHorizontalMargins;
	    	int maxX = canvasW - mBarsHorizontalMargins;

	    	// The width is recomputed per call because it depends on the canvas: a 1080-wide
	    	// canvas leaves 900 between margins, minus 9 gaps of 12, so each bar is 79 wide.
	    	mBarsWidth = ((maxX - minX) - ((mNumberOfBars - 1) * mBarsSpace)) / mNumberOfBars;
	    	
	    	mPaintExcellentFill.setStrokeWidth(mBarsWidth);
	    	mPaintGoodFill.setStrokeWidth(mBarsWidth);
	    	mPaintFairFill.setStrokeWidth(mBarsWidth);
	    	mPaintPoorFill.setStrokeWidth(mBarsWidth);
	    	mPaintBadFill.setStrokeWidth(mBarsWidth);
	    	mPaintNoneFill.setStrokeWidth(mBarsWidth);

	    	for (int i = 0; i < mNumberOfBars; i++){
	    		int left = minX + ((mBarsWidth * i) + (mBarsSpace * i));
	    		int right = left + mBarsWidth;

	    		int bottom = canvasH - mBarsBottomMargin;
	    		// Heights grow quadratically with the index: bar 0 is minH tall and bar 9 is minH
	    		// + 279. On a 1000-high canvas minH is 80, so bar 9 spans from 601 to 960.
	    		int top = canvasH - mBarsBottomMargin - (minH + (3 * i + 4) * i);
	    		
	    		RectF r = new RectF(left, top, right, bottom);
	    		
	    		// Index i is 0-based, so bar i lights when the count exceeds it.
	    		if (i < bars){
	    			switch (i) {
					case 0:
					case 1:
						canvas.drawRect(r, mPaintBadFill);
						break;
					case 2:
					case 3:
		    			canvas.drawRect(r, mPaintPoorFill);
						break;
					case 4:
					case 5:
						canvas.drawRect(r, mPaintFairFill);
						break;
					case 6:
					case 7:
						canvas.drawRect(r, mPaintGoodFill);
						break;
					case 8:
					case 9:
						canvas.drawRect(r, mPaintExcellentFill);
						break;
					}
	    		} else {
	    			canvas.drawRect(r, mPaintNoneFill);
	    			canvas.drawRect(r, mPaintNoneStroke);
	    		}
	    	}
	}
	
	
	private Paint newFillPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		return paint;
	}
	
}
