package braratia.mobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Launches GMIDlet under Robolectric and drives it as a player would: frames, touches, keys. */
public abstract class GameHarness {

	protected ActivityController<GMIDlet> controller;
	protected GMIDlet game;

	@Before
	public void mediaInfo() {
		// Robolectric's player needs media info for a data source before it will prepare it. This
		// gives 60000 ms of duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void endGame() {
		// The game's state and music are static, so they would otherwise carry into the next test
		// in the same JVM.
		GameController gc = GMIDlet.gameController;
		if (gc != null && gc.gameMIDlet != null) {
			gc.gameMIDlet.quit();
		}
		GMIDlet.stopSound();
	}

	/** The game's fixed URLs reach this machine's port through the JVM's proxy. */
	protected static void proxy(int port) {
		// These properties are JVM-wide, so callers clear them after the test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	protected GMIDlet launch() {
		// setup runs the activity through create, start and resume, so the view is laid out and
		// the frame loop is posted.
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		game = controller.get();
		return game;
	}

	/** Runs the main looper, and so the frame loop, for the given milliseconds. */
	protected static void run(long millis) {
		// The looper's clock is simulated: idleFor runs every task that falls due in that span,
		// frames included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs frames until the controller shows the state, or fails after ten seconds of frames. */
	protected static void runUntil(int frameInt) {
		// 400 rounds of 25 ms make the ten seconds.
		for (int i = 0; i < 400 && GMIDlet.gameController.frameInt != frameInt; i++) {
			run(25);
		}
		org.junit.Assert.assertEquals(frameInt, GMIDlet.gameController.frameInt);
	}

	/**
	 * Runs frames at about their real pace, since the race's clock is the loop thread's real time,
	 * until the condition holds; fails after the seconds.
	 */
	protected static void playUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			// run drives the frames on the simulated clock, and sleep lets the loop thread's real
			// clock move the same 16 ms.
			run(16);
			Thread.sleep(16);
		}
	}

	/** Runs frames until the race is drawn, with its buttons: from the start lights on. */
	protected static void raceDrawn() throws InterruptedException {
		playUntil(() -> (Integer) field(GMIDlet.gameController.gameMIDlet.gameMain, "raceState") >= 2, 20);
		// One more frame, so that the drawn race is on screen.
		run(50);
	}

	/** A private field's value, for what the game keeps to itself. */
	public static Object field(Object owner, String name) {
		// getDeclaredField sees only a class's own fields, so the search walks up the
		// superclasses.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the latest dialog and runs the looper, which delivers the click. */
	protected static void click(int button) {
		dialog().getButton(button).performClick();
		run(50);
	}

	protected GMIDlet launchToMenu() {
		launch();
		// State 99 waits for a tap, which leads to the menu, state 0.
		runUntil(99);
		tap(160, 240);
		run(50);
		return game;
	}

	protected View view() {
		// The content frame, whose child is the game's view, so dispatching here reaches its
		// onTouchEvent.
		return game.findViewById(android.R.id.content);
	}

	protected void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view().dispatchTouchEvent(e);
		// The event goes back to the pool once it has been dispatched.
		e.recycle();
	}

	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** What the screen shows now. */
	protected Bitmap screen() {
		View v = view();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view hierarchy at the view's size into a fresh bitmap.
		v.draw(new Canvas(b));
		return b;
	}
}
