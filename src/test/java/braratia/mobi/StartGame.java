package braratia.mobi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ScoreServer;

/**
 * The start (README): launches GMIDlet, runs its frames past the splash and the intro to the
 * main menu, and writes what the screen shows to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class StartGame extends GameHarness {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and the game's HTTP goes through it.
		proxy(new ScoreServer(0).port());
		launchToMenu();
		// The target folder must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The main menu is in target/screen.png");
	}
}
