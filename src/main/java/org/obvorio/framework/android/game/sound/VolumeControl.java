/*
 * Forwards volume levels unchanged to the AssetsSound it was built with, doing no range check.
 */
package org.obvorio.framework.android.game.sound;

import org.obvorio.framework.android.game.media.sound.AssetsSound;

public class VolumeControl {

	private AssetsSound sound;

	public VolumeControl(AssetsSound sound) {
		this.sound = sound;
	}

	public void setLevel(int level) {
		sound.setVolume(level);
	}
}
