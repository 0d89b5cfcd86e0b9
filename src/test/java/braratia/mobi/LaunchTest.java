/*
 * Launches the game on three display configurations and checks the handset layout it picks, its
 * start-up states and music, and that the menu images land at the expected pixels.
 */
package braratia.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameHarness {

	static int pixel(String image) {
		// Samples the image at (20,20), so that a screen pixel can be compared with it.
		return GMIDlet.createImage(image).getBitmap().getPixel(20, 20);
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void splashThenIntroWithMusicThenImageMenu() {
		launch();
		assertEquals(1, game.handsetNo);
		assertEquals(111, GMIDlet.gameController.frameInt);
		runUntil(99);
		assertTrue(GMIDlet.mediaPlayer.isPlaying());
		tap(160, 240);
		assertEquals(0, GMIDlet.gameController.frameInt);
		run(50);
		// the rows stand at 12,175, 43 pixels apart
		assertEquals(pixel("/menubtn1a.png"), screen().getPixel(32, 195));
		// Row 7 lies six steps of 43 below row 1: 195 + 258 = 453.
		assertEquals(pixel("/menubtn7a.png"), screen().getPixel(32, 195 + 6 * 43));
	}

	@Test
	@Config(qualifiers = "w320dp-h569dp-hdpi")
	public void handsetTwoOnHdpiShowsItsMenuAndDrawsARace() throws Exception {
		// At hdpi, 320dp is 480 pixels wide, and the display height is set to 854 pixels.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(854);
		launchToMenu();
		assertEquals(2, game.handsetNo);
		// the rows stand at 13,360, 68 pixels apart
		assertEquals(pixel("/menubtn1a.png"), screen().getPixel(33, 380));
		// 394 is 34 pixels below the top of row 1 at 360, which is half of the 68-pixel step.
		tap(240, 394);
		run(50);
		// level 0's picture at 118,424 starts it
		tap(240, 549);
		assertEquals(20, GMIDlet.gameController.frameInt);
		runUntil(10);
		raceDrawn();
		assertEquals(0, GMIDlet.gameController.difficulty);
		assertEquals(pixel("/panel.png"), screen().getPixel(20, 20));
	}

	@Test
	@Config(qualifiers = "w320dp-h427dp-ldpi")
	public void handsetZeroShowsTheTextMenu() {
		// At ldpi the 320dp by 427dp display is 240 by 320 pixels, and that size yields handset 0.
		launchToMenu();
		assertEquals(0, game.handsetNo);
		assertEquals(0, GMIDlet.gameController.frameInt);
		// row 0 of menu_btn0 at 120-80, 160-95; a touch down marks it with menu_btn1
		assertEquals(pixel("/menu_btn0.png"), screen().getPixel(45, 70));
		touch(android.view.MotionEvent.ACTION_DOWN, 120, 70);
		run(50);
		assertEquals(pixel("/menu_btn1.png"), screen().getPixel(45, 70));
	}
}
