package org.obvorio.framework.android.game.sound;

/**
 * Thin factory over Player; every call builds a new Player and a new AssetsSound.
 */
public class Manager {

	/**
	 * Creates a player for the given sound path; the second argument is
	 * ignored.
	 */
	public static Player createPlayer(String url, String encoding) {
		return new Player(url);
	}

}
