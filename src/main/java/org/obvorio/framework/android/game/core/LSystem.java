package org.obvorio.framework.android.game.core;

import org.obvorio.framework.android.game.LGameAndroid2DActivity;

/**
 * Holds the running game activity for the parts of the game that have no reference to it.
 */
public class LSystem {

	/**
	 * Holds only the last registered activity, and is null before the first register.
	 */
	private static LGameAndroid2DActivity activity;

	public static void register(LGameAndroid2DActivity gameActivity) {
		activity = gameActivity;
	}

	public static LGameAndroid2DActivity getActivity() {
		return activity;
	}
}
