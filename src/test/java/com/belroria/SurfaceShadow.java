package com.belroria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric gives a SurfaceView no surface: its holder hands out no canvas and tells no callback
 * that a surface exists, so a view that draws from threads of its own (network_map.Panel) never
 * starts. This holder plays the window's surface: once the attached view is laid out it reports
 * surfaceCreated, lockCanvas hands out a canvas of the view's size about 60 times a second, and
 * detaching the view reports surfaceDestroyed.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

	@RealObject
	private SurfaceView mView;

	private final Holder mHolder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	private class Holder extends FakeSurfaceHolder implements View.OnAttachStateChangeListener {

		private Bitmap mBitmap;

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {
			if (getCallbacks().isEmpty()) {
				mView.addOnAttachStateChangeListener(this);
			}
			super.addCallback(callback);
		}

		@Override
		public void onViewAttachedToWindow(View view) {
			view.post(() -> getCallbacks().forEach(callback -> callback.surfaceCreated(this)));
		}

		@Override
		public void onViewDetachedFromWindow(View view) {
			getCallbacks().forEach(callback -> callback.surfaceDestroyed(this));
		}

		@Override
		public synchronized Canvas lockCanvas() {
			SystemClock.sleep(16);
			if (mBitmap == null || mBitmap.getWidth() != mView.getWidth() || mBitmap.getHeight() != mView.getHeight()) {
				mBitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(mBitmap);
		}
	}
}
