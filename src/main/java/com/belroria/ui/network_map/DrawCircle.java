/*
 * Draws gray concentric rings centred on the canvas, with a 60-pixel anti-aliased stroke and 110
 * pixels between rings; draw paints a whole set while drawLoading paints one ring by index.
 */
package com.belroria.ui.network_map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import belroria.mywifi.R;

public class DrawCircle {
	private String TAG = "DrawCircle -->";
	private RectF rectF;
	private Paint paint = new Paint();

	public DrawCircle(Context context) {
		paint.setColor(context.getResources().getColor(R.color.gray));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(60);
		paint.setAntiAlias(true);
	}

	public void draw(Canvas canvas, int numLines) {
		int x = canvas.getWidth() / 2;
		int y = canvas.getHeight() / 2;
		int radius = 110;

		// The loop starts at 0, so numLines 3 draws radii 0, 110, 220 and 330, which is numLines +
		// 1 circles with the first one a point.
		for (int i = 0; i <= numLines; i++) {
			canvas.drawCircle(x, y, radius * i, paint);
		}
	}

	public void drawLoading(Canvas canvas, int ring) {
		int x = canvas.getWidth() / 2;
		int y = canvas.getHeight() / 2;
		int radius = 110;

		// ring 2 gives radius 220, the same as the third circle that draw paints.
		canvas.drawCircle(x, y, radius * ring, paint);

	}
}
