/*
 * Checks the Player that Manager.createPlayer returns against the Android MediaPlayer it wraps,
 * after a GMIDlet activity is set up. It covers start, a second start while playing, volume, stop,
 * looping on a loop count of -1, an unknown control name and close.
 */
package org.obvorio.framework.android.game.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import braratia.mobi.GMIDlet;
import braratia.mobi.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void playsLoopsSetsVolumeStopsAndCloses() throws Exception {
		// Any data source reports 60 s of media with no preparation delay, so the file's content
		// does not matter.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildActivity(GMIDlet.class).setup();
		Player player = Manager.createPlayer("font/font.ttf", "audio/x-wav");
		// The MediaPlayer sits in the private player field of the private sound field.
		MediaPlayer media = (MediaPlayer) GameHarness.field(GameHarness.field(player, "sound"), "player");

		player.start();
		assertTrue(media.isPlaying());
		assertFalse(media.isLooping());
		// One second of main-looper time moves the playback position to 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		player.start();
		assertTrue("start while playing does not restart", media.getCurrentPosition() >= 1000);

		// Level 40 of 100 gives a volume of 0.4.
		player.getControl("VolumeControl").setLevel(40);
		assertEquals(0.4f, shadowOf(media).getLeftVolume(), 0.001f);

		player.stop();
		assertFalse(media.isPlaying());
		// A loop count of -1 makes the next start loop.
		player.setLoopCount(-1);
		player.start();
		assertTrue(media.isPlaying());
		assertTrue(media.isLooping());

		try {
			// This control name ends in a NullPointerException, which the test expects.
			player.getControl("ToneControl");
			fail();
		} catch (NullPointerException expected) {
		}
		player.close();
		// Closing leaves the MediaPlayer in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
	}
}
