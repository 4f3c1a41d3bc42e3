/*
 * Paints the loading radar sweep: a pie-shaped wedge filled with a radial gradient, centred on the
 * canvas and opening from 0 degrees to the given angle. The colour scheme is chosen once in the
 * constructor from the saved "ModelName" preference. Greyhound models get grey tones, and all
 * others get the azure radar colour fading to white.
 */
package com.belroria.ui.network_map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;

import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class DrawRadar {
	private static final String TAG = "DrawRadar -->";
	private RectF rectF;
	private Paint paintSolid;
	private Paint paintGradient;
	private Context mContext;
	private boolean mIsGreyhoundMode;
	private int azureRadar;

	public DrawRadar(Context context) {
		mContext = context;
		mIsGreyhoundMode = Utils.isGreyhound(PreferenceManager
				.getDefaultSharedPreferences(mContext).getString("ModelName",
						""));

		paintGradient = new Paint();
		paintGradient.setStyle(Paint.Style.FILL);
		paintGradient.setAntiAlias(true);
		azureRadar = context.getResources().getColor(R.color.azure_radar);

		paintSolid = new Paint();
		paintSolid
				.setColor(context.getResources().getColor(R.color.azure_radar));
		paintSolid.setAlpha(15);
		paintSolid.setStyle(Paint.Style.STROKE);
		paintSolid.setAntiAlias(true);

	}

	public void draw(Canvas canvas, int angle) {

		int x = canvas.getWidth() / 2;
		int y = canvas.getHeight() / 2;

		int canvasHeight = canvas.getHeight();
		int margins = 80;
		// The radius leaves 40 pixels above and below: a canvas 1000 pixels tall gives (1000 - 80)
		// / 2 = 460.
		int outerRadius = (canvasHeight - margins) / 2;

		paintSolid.setStrokeWidth(outerRadius);

		if (mIsGreyhoundMode) {
			// The gradient is rebuilt on every frame because its centre and radius follow the
			// canvas size; MIRROR reflects the colours beyond the gradient radius, which is 3
			// pixels past the wedge edge.
			paintGradient.setShader(new RadialGradient(x, y, outerRadius + 3,
					Color.argb(255, 79, 79, 81), Color.argb(255, 122, 122, 124),
					Shader.TileMode.MIRROR));
		} else {
			paintGradient.setShader(new RadialGradient(x, y, outerRadius + 3,
					azureRadar, Color.WHITE, Shader.TileMode.MIRROR));
		}

		RectF rect = new RectF(x - outerRadius, y - outerRadius, x
				+ outerRadius, y + outerRadius);
		paintGradient.setAlpha(100);
		// useCenter true closes the arc through the centre to make a filled wedge; angle 90 covers
		// a quarter, starting at 3 o'clock and turning clockwise.
		canvas.drawArc(rect, 0, angle, true, paintGradient);

	}
}
