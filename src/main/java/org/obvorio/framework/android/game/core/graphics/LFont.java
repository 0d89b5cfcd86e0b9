package org.obvorio.framework.android.game.core.graphics;

import android.graphics.Typeface;

/**
 * A typeface at a size in pixels, for LGraphics.setFont.
 */
public class LFont {

	public final Typeface typeface;

	/**
	 * Pixels, passed straight to Paint.setTextSize.
	 */
	public final int size;

	public LFont(Typeface typeface, int size) {
		this.typeface = typeface;
		this.size = size;
	}
}
