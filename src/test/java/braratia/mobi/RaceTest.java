/*
 * Drives the racing game on a Robolectric screen of 320 by 480 dp, using GameHarness helpers such
 * as tap, touch, run and runUntil. State is read through the static GMIDlet.gameController, its
 * current GameMIDlet and that midlet's GameMain, which the gc and race helpers look up anew on
 * each call. The helpers build on one another: startRace leads from the menu to a loaded race,
 * lightsOut waits for the start lights, playTimerUntil paces frames against real time so the lap
 * timer moves, and finishRace forces the last lap's end. The tests cover level selection and
 * locks, the controls, pause, sound, exit, time-out, finishing, score saving and the frame-time
 * average.
 */
package braratia.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class RaceTest extends GameHarness {

	/**
	 * Touch points that the tests hold down: UP raises speed, LEFT lowers carLateral and RIGHT
	 * raises it.
	 */
	static final int[] UP = { 246, 397 }, LEFT = { 195, 446 }, RIGHT = { 299, 444 };

	/**
	 * Read again on each call, because a new GameMIDlet replaces the old one after a stage.
	 */
	GameController gc() {
		return GMIDlet.gameController;
	}

	GameMain race() {
		return gc().gameMIDlet.gameMain;
	}

	/** From the menu through level select and loading to the race, at the level chosen. */
	GameMain startRace(int leftTaps) {
		tap(160, 195);
		run(50);
		for (int i = 0; i < leftTaps; i++) {
			tap(40, 348);
		}
		tap(160, 330);
		// After the tap the controller must be on frame 20 before it is run on to frame 10.
		assertEquals(20, gc().frameInt);
		runUntil(10);
		run(100);
		return race();
	}

	void lightsOut() throws Exception {
		playUntil(() -> race().startLightCount == 6, 20);
	}

	/**
	 * Plays the race until the condition holds, so paced that its lap timer ticks: the timer ticks
	 * on a race step (each 40 ms of real time) that falls on a 16th paint, so this paints up to the
	 * 15th at once, then waits a step's time for the 16th.
	 */
	void playTimerUntil(GameMain race, BooleanSupplier done, int seconds) throws Exception {
		// The deadline is checked once per pass, so a condition that never holds fails with "timed
		// out" instead of hanging.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); run(16)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			while (race.gamecount % 16 != 15) {
				run(16);
			}
			// 45 ms is just over the 40 ms race step, so the next run(16) paints the 16th frame on
			// a step and the timer can tick.
			Thread.sleep(45);
		}
	}

	/** Brings the race to its last lap's end and lets the frames run until the controller shows. */
	void finishRace(int frameInt) throws Exception {
		raceDrawn();
		race().checkpointCount = 2;
		race().routeCount = 6;
		// Pass 205 where a further stage follows and 200 at the top stage, where the score card
		// shows.
		runUntil(frameInt);
	}

	@Test
	public void levelSelectStepsWrapsShowsLocksAndLoadsTheRace() throws Exception {
		launchToMenu();
		tap(160, 195);
		run(50);
		assertEquals(204, gc().frameInt);
		int lock = LaunchTest.pixel("/lock.png");
		assertNotEquals(lock, screen().getPixel(257, 446));
		// Pairs of tap x and the difficulty expected after it: 277 steps 0 to 1 to 2 and wraps to
		// 0, and 40 goes 0 to 2 to 1.
		int[] steps = { 277, 1, 277, 2, 277, 0, 40, 2, 40, 1 };
		for (int i = 0; i < steps.length; i += 2) {
			tap(steps[i], 348);
			run(50);
			assertEquals(steps[i + 1], gc().difficulty);
			// The lock shows at the spot for every level but 0.
			assertEquals(steps[i + 1] != 0, screen().getPixel(257, 446) == lock);
		}
		// With lock1 set, level 1 (the current one) no longer shows the lock.
		game.gamedate.lock1 = 1;
		run(50);
		assertNotEquals(lock, screen().getPixel(257, 446));
		tap(40, 348);

		tap(160, 330);
		assertEquals(20, gc().frameInt);
		runUntil(10);
		Thread loop = (Thread) field(gc().gameMIDlet, "thread");
		assertTrue(loop.isAlive());
		int paints = race().gamecount;
		run(1000);
		// About 60 paints a second, within 3.
		assertEquals(60, race().gamecount - paints, 3);
	}

	@Test
	public void lightsThenAccelerateSteerPauseSoundAndMenu() throws Exception {
		launchToMenu();
		GameMain race = startRace(0);
		playUntil(() -> race.startLightCount == 3, 20);
		// Read at the third light, before the race starts.
		assertEquals("only the last rival starts behind", 8, field(race, "positionRank"));
		lightsOut();

		touch(MotionEvent.ACTION_DOWN, UP[0], UP[1]);
		playUntil(() -> (Integer) field(race, "speed") >= 25, 20);
		touch(MotionEvent.ACTION_UP, UP[0], UP[1]);
		touch(MotionEvent.ACTION_DOWN, LEFT[0], LEFT[1]);
		int lateral = (Integer) field(race, "carLateral");
		playUntil(() -> (Integer) field(race, "carLateral") < lateral - 100, 20);
		touch(MotionEvent.ACTION_UP, LEFT[0], LEFT[1]);
		touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
		int left = (Integer) field(race, "carLateral");
		playUntil(() -> (Integer) field(race, "carLateral") > left + 100, 20);
		touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);

		tap(295, 47);
		assertTrue(race.isPause);
		int second = race.second;
		// Sixty passes of 16 ms frames and 16 ms sleeps, about one second of real time, during
		// which the paused timer must not change.
		for (int i = 0; i < 60; i++) {
			run(16);
			Thread.sleep(16);
		}
		assertEquals(second, race.second);
		tap(295, 47);
		// The timer counts down, so resuming shows as a smaller second.
		playUntil(() -> race.second < second, 20);

		tap(249, 47);
		assertFalse(GMIDlet.isPlaySound);
		assertNull(GMIDlet.mediaPlayer);
		tap(249, 47);
		assertTrue(GMIDlet.mediaPlayer.isPlaying());

		tap(22, 47);
		assertTrue(race.isPause);
		assertEquals("Do you want to exit to menu?",
				shadowOf(dialog()).getMessage().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(race.isPause);
		// Taken before the exit, because confirming it sets gameMIDlet to null.
		Thread loop = (Thread) field(gc().gameMIDlet, "thread");
		tap(22, 47);
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(gc().gameMIDlet);
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertEquals(0, gc().frameInt);
		assertEquals(LaunchTest.pixel("/menubtn1a.png"), screen().getPixel(32, 195));
	}

	@Test
	@Config(qualifiers = "w320dp-h427dp-ldpi")
	public void handsetZeroIgnoresATouchOutsideItsArrows() throws Exception {
		launchToMenu();
		tap(120, 70);
		run(50);
		tap(120, 180);
		runUntil(10);
		run(100);
		GameMain race = race();
		lightsOut();
		// None of these taps may pause the race or stop its loop.
		for (int[] spot : new int[][] { { 120, 107 }, { 20, 300 }, { 5, 5 } }) {
			tap(spot[0], spot[1]);
		}
		assertFalse(race.isPause);
		assertTrue(((Thread) field(gc().gameMIDlet, "thread")).isAlive());
		touch(MotionEvent.ACTION_DOWN, 190, 265);
		playUntil(() -> (Integer) field(race, "speed") >= 25, 20);
	}

	@Test
	public void raceRunsOutOfTimeToTheScoreCardAndBackSavesTheScore() throws Exception {
		launchToMenu();
		// Kept because the controller drops its GameMIDlet once the score card shows.
		GameMIDlet midlet = startRace(0).gameMIDlet;
		GameMain race = race();
		lightsOut();
		playTimerUntil(race, () -> gc().frameInt == 200, 60);
		assertTrue(gc().timeStr.matches("\\d\\d:\\d\\d"));
		assertEquals(Integer.parseInt(gc().scoreStr), gc().totalScore);
		assertNull(gc().gameMIDlet);
		assertTrue(midlet.gameLoopFlag);
		run(50);
		assertEquals(LaunchTest.pixel("/btn_submit0.png"), screen().getPixel(60, 408));

		game.lapScore1 = 30;
		game.lapScore2 = 25;
		tap(160, 452);
		assertEquals(0, gc().frameInt);
		// Leaving the card sets the lap scores and time back to a sum of zero.
		assertEquals(0, game.lapScore1 + game.lapScore2 + game.time1);
		// 30 + 25 = 55 lands in the first slot.
		assertEquals(55, game.gamedate.GScore[0]);
		assertEquals("the score goes in once", 0, game.gamedate.GScore[1]);
	}

	@Test
	public void aFinishedLapSequenceGoesToTheNextStageOrAtTheTopToTheScoreCard() throws Exception {
		launchToMenu();
		GameMIDlet first = startRace(0).gameMIDlet;
		finishRace(205);
		runUntil(10);
		run(100);
		assertEquals(1, gc().difficulty);
		// A fresh GameDate read from the game sees the saved unlock.
		assertEquals(1, new GameDate(game).lock1);
		assertTrue(first.gameLoopFlag);
		assertNotEquals(first, gc().gameMIDlet);
		raceDrawn();
		tap(22, 47);
		click(DialogInterface.BUTTON_POSITIVE);

		// Difficulty is now 1, and two left steps go 1 to 0 to 2.
		GameMIDlet top = startRace(2).gameMIDlet;
		assertEquals(2, gc().difficulty);
		finishRace(200);
		assertEquals(2, gc().difficulty);
		top.quit();
	}

	@Test
	public void frameTimeAveragesTheLastFiveDeltasEachCappedAt500() throws Exception {
		GameCanvas canvas = new Game();
		// recordFrameDelta is private, so it is reached by reflection.
		java.lang.reflect.Method record = GameCanvas.class.getDeclaredMethod("recordFrameDelta", int.class);
		record.setAccessible(true);
		for (int delta : new int[] { 20, 20, 20, 40, 40 }) {
			record.invoke(canvas, delta);
		}
		// (20 + 20 + 20 + 40 + 40) / 5 = 140 / 5 = 28.
		assertEquals(28, field(canvas, "averageFrameTime"));
		for (int delta : new int[] { 2000, 40, 40, 40, 40 }) {
			record.invoke(canvas, delta);
		}
		// 2000 is capped at 500, so the last five give 660 / 5 = 132.
		assertEquals((500 + 4 * 40) / 5, field(canvas, "averageFrameTime"));
		// totalDelta sums every capped delta: 140 + 500 + 160 = 800.
		assertEquals(140 + 500 + 4 * 40, field(canvas, "totalDelta"));
	}

	@Test
	public void aWholeRunPlaysThreeLevelsThenANewGameRuns() throws Exception {
		launchToMenu();
		startRace(0);
		for (int level = 1; level <= 2; level++) {
			finishRace(205);
			runUntil(10);
			run(100);
			// Each finished stage raises the difficulty by one, to 1 and then 2.
			assertEquals(level, gc().difficulty);
		}
		assertEquals(1, new GameDate(game).lock2);
		GameMIDlet top = gc().gameMIDlet;
		finishRace(200);
		assertTrue(top.gameLoopFlag);
		// At the top stage no next stage is set, so the score card follows.
		assertFalse(gc().isNext);
		run(50);
		tap(160, 452);
		run(50);
		assertEquals(0, gc().frameInt);

		GameMain fresh = startRace(0);
		lightsOut();
		int second = fresh.second;
		// The timer of the new game must tick.
		playTimerUntil(fresh, () -> fresh.second < second, 20);
		assertEquals(LaunchTest.pixel("/day_sky.png"), screen().getPixel(160, 60));
	}
}
