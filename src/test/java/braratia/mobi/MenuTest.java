/*
 * Drives the main menu on the 320 by 480 display, which is handset 1, and in some tests on 240 by
 * 320, which is handset 0. The tests cover the screen that each row opens, the back button, the
 * saved Top Score list across a relaunch, the sound dialog and the sound toggle, and the exit
 * dialog from its row and from the back key.
 */
package braratia.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class MenuTest extends GameHarness {

	/** Taps image menu row n (1..7) of handset 1: rows of 43 pixels from y 175. */
	void row(int n) {
		// Adding 20 puts the tap inside the row: row 3 lands at 175 + 86 + 20 = 281.
		tap(160, 175 + 43 * (n - 1) + 20);
		run(50);
	}

	void back() {
		tap(60, 455);
		run(50);
	}

	boolean showsBackButton() {
		// The back button counts as shown when the screen pixel at its tap point matches the
		// sample pixel of btn_back0.
		return screen().getPixel(60, 455) == LaunchTest.pixel("/btn_back0.png");
	}

	@Test
	public void instructionsAboutAndTopScoreShowAndGoBack() {
		launchToMenu();
		// Pairs of a menu row and the frameInt that row must open.
		int[][] rows = { { 2, 23 }, { 6, 202 }, { 4, 22 } };
		for (int[] r : rows) {
			row(r[0]);
			assertEquals(r[1], GMIDlet.gameController.frameInt);
			assertTrue(showsBackButton());
			back();
			assertEquals(0, GMIDlet.gameController.frameInt);
		}
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void handsetZeroGoesBackFromTheCorner() {
		launchToMenu();
		// Handset 0 rows start at y 65 and step by 35, so 115 falls in the second row, which opens
		// the same frameInt 23 as row 2 on handset 1.
		tap(120, 65 + 35 + 15);
		assertEquals(23, GMIDlet.gameController.frameInt);
		// The bottom-right corner of the 240 by 320 screen acts as back.
		tap(230, 310);
		assertEquals(0, GMIDlet.gameController.frameInt);
	}

	/** The score cell of Top Score row i (0..4) on handset 1. */
	Bitmap scoreCell(int i) {
		// Each score cell sits 28 pixels below the one before; the cell for row 0 covers y 273 to
		// 296.
		return Bitmap.createBitmap(screen(), 190, 270 + 28 * i + 3, 60, 24);
	}

	@Test
	public void topScoreListsSavedScoresAfterARelaunch() {
		launchToMenu();
		row(4);
		assertTrue("empty slots show the same dashes", scoreCell(0).sameAs(scoreCell(2)));
		game.gamedate.gameScore = 345;
		game.gamedate.SaveGameData();
		// The activity is destroyed before the relaunch, so the 345 that is read back must come
		// from the record store files.
		controller.pause().stop().destroy();

		launchToMenu();
		assertEquals(345, game.gamedate.GScore[0]);
		row(4);
		assertFalse(scoreCell(0).sameAs(scoreCell(2)));
	}

	@Test
	public void soundDialogSeekBarSetsVolumeAndTurnsMusicOffAndOn() {
		launchToMenu();
		row(3);
		AlertDialog d = dialog();
		assertEquals("Sound", shadowOf(d).getTitle().toString());
		SeekBar seek = d.findViewById(R.id.progressbar_updown);
		assertEquals(150, seek.getProgress());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();

		seek.setProgress(50);
		run(50);
		AudioManager am = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Progress 50 sets the music stream volume to 5.
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Calling the tracking callbacks around setProgress plays a drag; releasing at 0 turns
		// sound off and drops the player.
		drag.onStartTrackingTouch(seek);
		seek.setProgress(0);
		drag.onStopTrackingTouch(seek);
		assertFalse(GMIDlet.isPlaySound);
		assertNull(GMIDlet.mediaPlayer);

		// Just starting a new drag turns sound and music back on.
		drag.onStartTrackingTouch(seek);
		assertTrue(GMIDlet.isPlaySound);
		assertTrue(GMIDlet.mediaPlayer.isPlaying());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void handsetZeroSoundRowTogglesLabelAndMusic() {
		launchToMenu();
		// The sound row flips isPlaySound, the label in Constants.menu_str and the music.
		tap(120, 65 + 2 * 35 + 15);
		run(50);
		assertFalse(GMIDlet.isPlaySound);
		assertEquals("Sound Off", Constants.menu_str[2]);
		assertNull(GMIDlet.mediaPlayer);
		tap(120, 65 + 2 * 35 + 15);
		run(50);
		assertTrue(GMIDlet.isPlaySound);
		assertEquals("Sound On", Constants.menu_str[2]);
		assertTrue(GMIDlet.mediaPlayer.isPlaying());
	}

	@Test
	public void exitRowAsksThenCancelStaysAndOkEnds() {
		launchToMenu();
		row(7);
		AlertDialog d = dialog();
		assertEquals("Exit", shadowOf(d).getTitle().toString());
		// Cancel leaves the activity running on the menu.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		assertEquals(0, GMIDlet.gameController.frameInt);
		row(7);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyStopsMusicAndAsks() {
		launchToMenu();
		row(2);
		KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back stops the music before the Exit dialog appears, and Cancel restarts it.
		game.dispatchKeyEvent(backKey);
		assertNull(GMIDlet.mediaPlayer);
		assertEquals("Exit", shadowOf(dialog()).getTitle().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(GMIDlet.mediaPlayer.isPlaying());

		// With sound turned off first, Cancel must not restart the music.
		GMIDlet.isPlaySound = false;
		GMIDlet.stopSound();
		game.dispatchKeyEvent(backKey);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertNull("music stays off when sound is off", GMIDlet.mediaPlayer);

		game.dispatchKeyEvent(backKey);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}
}
