package org.obvorio.framework.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.obvorio.framework.android.game.core.LSystem;
import org.obvorio.framework.android.game.core.graphics.LImage;
import org.obvorio.framework.android.game.core.graphics.Screen;

/**
 * Activity that runs a game: a frame loop on the main thread's Handler draws the current Screen
 * into a display-sized image each 1000/fps ms and shows it, and the game view hands touches and
 * keys to that Screen.
 */
public class LGameAndroid2DActivity extends Activity {

	private volatile Screen screen;

	private LImage buffer;

	private View view;

	private long frameTime = 1000 / 30;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself after every run, even with no screen set, so the loop keeps ticking until
	 * removeCallbacks. Each frame draws into the buffer, then invalidate makes onDraw copy the
	 * buffer to the display.
	 */
	private final Runnable frame = new Runnable() {
		public void run() {
			if (screen != null) {
				screen.draw(buffer.getLGraphics());
				view.invalidate();
			}
			// frameTime is read on every frame, so setFPS takes effect from the next frame.
			handler.postDelayed(this, frameTime);
		}
	};

	public void initialization(Bundle savedInstanceState, boolean landscape) {
		// Register first, so that Screen sizes, record stores and sounds, which reach the activity
		// through LSystem, can find it.
		LSystem.register(this);
		setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sized once, in pixels, from the display metrics at this moment.
		buffer = LImage.createImage(dm.widthPixels, dm.heightPixels);
		view = new GameView(this);
		setContentView(view);
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void setFPS(int fps) {
		// Integer division: 30 fps gives 33 ms and 60 gives 16. Above 1000 fps this gives 0, and 0
		// fps throws ArithmeticException.
		frameTime = 1000 / fps;
	}

	/** This framework draws no logo of its own, so there is nothing to show or hide. */
	public void setShowLogo(boolean showLogo) {
	}

	/** This framework draws no frame counter, so there is nothing to show or hide. */
	public void setShowFPS(boolean showFPS) {
	}

	public void showScreen() {
		// Removing first keeps a single loop running, so calling this twice does not double the
		// frame rate.
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	public void close() {
		handler.removeCallbacks(frame);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A screen must be set before keys arrive. The activity's own handling runs only when the
		// screen returns false.
		return screen.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return screen.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The handler is on the main looper, which outlives this activity, so the loop must be
		// removed here.
		handler.removeCallbacks(frame);
		super.onDestroy();
	}

	private class GameView extends View {

		GameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(buffer.getBitmap(), 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Other actions, such as cancel or a second pointer, are consumed without reaching the
			// screen.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return screen.onTouchDown(event);
			case MotionEvent.ACTION_UP:
				return screen.onTouchUp(event);
			case MotionEvent.ACTION_MOVE:
				return screen.onTouchMove(event);
			}
			return true;
		}
	}
}
