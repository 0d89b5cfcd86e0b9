package org.obvorio.framework.android.game.media.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import org.obvorio.framework.android.game.core.LSystem;

/**
 * A sound from the app's assets, played by android's MediaPlayer.
 */
public class AssetsSound {

	private final MediaPlayer player = new MediaPlayer();

	public AssetsSound(String assetName) {
		// openFd only works for assets stored uncompressed.
		try (AssetFileDescriptor fd = LSystem.getActivity().getAssets().openFd(assetName)) {
			// The descriptor is for the whole package file, so the asset's offset and length
			// select its slice.
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// Prepared synchronously, so play and loop can start at once.
			player.prepare();
		} catch (IOException e) {
			throw new IllegalArgumentException(assetName, e);
		}
	}

	public void play() {
		// Clears any looping left by an earlier loop call.
		player.setLooping(false);
		player.start();
	}

	public void loop() {
		player.setLooping(true);
		player.start();
	}

	/** Stops and rewinds, so that a later play starts from the beginning. */
	public void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
		player.seekTo(0);
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/** level 0..100 */
	public void setVolume(int level) {
		// Linear: 50 gives 0.5 to both channels.
		player.setVolume(level / 100f, level / 100f);
	}
}
