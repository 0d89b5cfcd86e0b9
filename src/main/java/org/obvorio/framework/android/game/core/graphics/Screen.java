package org.obvorio.framework.android.game.core.graphics;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.obvorio.framework.android.game.core.LSystem;
import org.obvorio.framework.android.game.core.graphics.device.LGraphics;

/**
 * One screen of a game: the activity draws the current Screen every frame and hands it the
 * touches and keys.
 */
public abstract class Screen {

	/**
	 * Called on the main thread every frame, over the same buffer, which is never cleared.
	 * Whatever is not repainted stays from the frame before.
	 */
	public abstract void draw(LGraphics g);

	/**
	 * Return true to consume the key. False passes it on to the Activity's own handling.
	 */
	public abstract boolean onKeyDown(int keyCode, KeyEvent e);

	public abstract boolean onKeyUp(int keyCode, KeyEvent e);

	public abstract boolean onTouchDown(MotionEvent e);

	public abstract boolean onTouchUp(MotionEvent e);

	public abstract boolean onTouchMove(MotionEvent e);

	/** The width of the game's surface, the whole display. */
	public int getWidth() {
		// Needs a registered activity. This matches the buffer's size only while the display
		// metrics are unchanged since initialization.
		return LSystem.getActivity().getResources().getDisplayMetrics().widthPixels;
	}

	/** The height of the game's surface, the whole display. */
	public int getHeight() {
		return LSystem.getActivity().getResources().getDisplayMetrics().heightPixels;
	}
}
