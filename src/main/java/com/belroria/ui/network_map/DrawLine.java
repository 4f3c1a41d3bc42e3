/*
 * Draws a straight line between a start and an end point that callers move every frame. It uses
 * one of two dark gray paints: a 2-pixel dashed one by default and a 3-pixel solid one while
 * setMovingLine(true) is in effect. drawFaded uses a separate gray dashed paint whatever that
 * state is.
 */
package com.belroria.ui.network_map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import belroria.mywifi.R;

public class DrawLine {
	Paint currentPaint;
	private Paint paintContinuedLine;
	private Paint currentPaintFaded;
	private Paint paintDashedLine,paintContinuedLineFaded,paintDashedLineFaded;
	private int gray;
	float startX;
	float startY;
	float endX;
	float endY;

	public DrawLine(Context context, float startX, float startY, float endX,
			float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.currentPaint = new Paint();
		paintDashedLine = new Paint();

		paintDashedLine.setColor(context.getResources().getColor(R.color.dark_dark_gray));
		paintDashedLine.setStyle(Paint.Style.STROKE);
		paintDashedLine.setStrokeWidth(2);
		paintDashedLine.setAntiAlias(true);
		// The intervals alternate on and off: a 5-pixel dash, a 10-pixel gap, a 15-pixel dash and
		// a 20-pixel gap, repeating every 50 pixels from phase 0.
		paintDashedLine.setPathEffect(new DashPathEffect(new float[] { 5, 10 ,15, 20},0) );

		paintContinuedLine = new Paint();
		paintContinuedLine.setColor(context.getResources().getColor(R.color.dark_dark_gray));
		paintContinuedLine.setStyle(Paint.Style.STROKE);
		paintContinuedLine.setStrokeWidth(3);
		paintContinuedLine.setAntiAlias(true);
		
		currentPaintFaded = new Paint();
		currentPaintFaded.setColor(context.getResources().getColor(R.color.gray));
		currentPaintFaded.setStyle(Paint.Style.STROKE);
		currentPaintFaded.setStrokeWidth(2);
		currentPaintFaded.setAntiAlias(true);
		currentPaintFaded.setPathEffect(new DashPathEffect(new float[] { 5, 10 ,15, 20},0) );
		
		// Points currentPaint at the dashed paint, replacing the blank Paint created above.
		setMovingLine(false);
	}

	/**
	 * Only changes which paint draw uses; the coordinates are left alone.
	 */
	public void setMovingLine(boolean moving) {
		if (moving) {
			currentPaint = paintContinuedLine;
		} else {
			currentPaint = paintDashedLine;
		}
	}

	public void draw(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, currentPaint);
	}
	
	public void drawFaded(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, currentPaintFaded);
	}

	public void setStart(float startX, float startY) {
		this.startX = startX;
		this.startY = startY;
	}

	public void setEnd(float endX, float endY) {
		this.endX = endX;
		this.endY = endY;
	}
}
