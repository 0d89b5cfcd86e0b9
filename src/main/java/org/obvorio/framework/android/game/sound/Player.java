/*
 * Wraps one AssetsSound loaded by name and forwards playback calls to it. setLoopCount only stores
 * a value that start reads, so it must be called before start to take effect.
 */
package org.obvorio.framework.android.game.sound;

import org.obvorio.framework.android.game.media.sound.AssetsSound;

public class Player {

	public void prefetch() {

	}

	public void realize() {

	}

	private AssetsSound sound;

	private int loop;

	public Player(String name) {
		this.sound = new AssetsSound(name);
	}

	public void setLoopCount(int loop) {
		this.loop = loop;
		if (sound == null) {

		}
	}

	public VolumeControl getControl(String control) {
		// Any name other than exactly "VolumeControl" throws NullPointerException; the returned
		// control shares this player's sound.
		if (control.equals("VolumeControl")) {
			return new VolumeControl(sound);
		} else {
			throw new NullPointerException();
		}
	}

	public void stop() {
		if (sound != null) {
			sound.stop();
		}
	}

	public void deallocate() {
		sound.release();
	}

	public void close() {
		sound.release();
	}

	public void start() {
		if (!sound.isPlaying()) {
			// a loop count of -1 means repeat endlessly
			if (loop == -1) {
				sound.loop();
			} else {
				sound.play();
			}
		}
	}

}
