/*
 * The game thread locks a canvas from this holder, draws on it and posts it. Tests then read
 * lastFrame through drawn to see what the latest frame showed. drawn also works on any other
 * canvas the tests draw on.
 */
package com.welverex.teacher;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the game screen: Robolectric's holder has no surface, so this one gives a
 * valid Surface and, for each frame, a fresh Canvas the display's size with no pixels behind it.
 * The last posted frame is kept for the tests to read.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	/**
	 * volatile because the game thread writes it and the test thread reads it.
	 */
	static volatile Canvas lastFrame;
	/**
	 * One Surface shared by every shadowed SurfaceView in the process.
	 */
	private static final android.view.Surface SURFACE = new android.view.Surface(new SurfaceTexture(0));

	/**
	 * Each shadow has its own holder, but all of them post to the same static lastFrame.
	 */
	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public android.view.Surface getSurface() {
			return SURFACE;
		}

		@Override
		public Canvas lockCanvas() {
			Canvas canvas = new Canvas();
			ShadowLegacyCanvas screen = Shadow.extract(canvas);
			// Width and height follow the system display metrics, so the game's layout works with
			// real sizes.
			screen.setWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
			screen.setHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = canvas;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** What was drawn on a canvas: the bitmaps it drew, then each text after a '|'. */
	static String drawn(Canvas canvas) {
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		// The shadow's description lists the bitmaps drawn, and each text event is then appended
		// after a '|' in drawing order.
		StringBuilder all = new StringBuilder(shadow.getDescription());
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			all.append('|').append(shadow.getDrawnTextEvent(i).text);
		return all.toString();
	}
}
