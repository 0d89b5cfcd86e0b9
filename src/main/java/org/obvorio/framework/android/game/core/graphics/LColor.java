/*
 * Wraps a 0xRRGGBB int; LGraphics.setColor ORs in full alpha, so any top byte given here is
 * overridden.
 */
package org.obvorio.framework.android.game.core.graphics;

/**
 * An opaque colour for LGraphics.setColor.
 */
public class LColor {

	public static final LColor white = new LColor(0xFFFFFF);

	public static final LColor yellow = new LColor(0xFFFF00);

	public final int rgb;

	public LColor(int rgb) {
		this.rgb = rgb;
	}
}
