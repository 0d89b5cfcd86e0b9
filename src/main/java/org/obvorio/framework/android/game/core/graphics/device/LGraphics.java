/*
 * Turns MIDP-style calls into drawing on one Canvas through one Paint, which keeps the current
 * colour, font and fill style from call to call. The constructor saves the canvas state once, and
 * each setClip restores that state before clipping, so one clip never narrows another. Anchors
 * shift the point by the measured image or text size; without HCENTER or RIGHT, x is the left
 * edge, and without VCENTER or BOTTOM, y is the top.
 */
package org.obvorio.framework.android.game.core.graphics.device;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.obvorio.framework.android.game.core.graphics.LColor;
import org.obvorio.framework.android.game.core.graphics.LFont;
import org.obvorio.framework.android.game.core.graphics.LImage;

/**
 * MIDP-style drawing over an android Canvas: anchors place images and text, colours are opaque
 * 0xRRGGBB, and setClip replaces the clip. An image that failed to load (null) draws nothing.
 */
public class LGraphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final Canvas canvas;

	private final Paint paint = new Paint();

	public LGraphics(Canvas canvas) {
		this.canvas = canvas;
		// The saved state is the unclipped canvas that setClip returns to.
		canvas.save();
		paint.setAntiAlias(true);
	}

	public void drawImage(LImage image, int x, int y, int anchor) {
		if (image == null) {
			return;
		}
		// HCENTER is tested first, so it wins over RIGHT; a 40-pixel-wide image anchored HCENTER
		// at x 100 starts at 80.
		if ((anchor & HCENTER) != 0) {
			x -= image.getWidth() / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= image.getWidth();
		}
		if ((anchor & VCENTER) != 0) {
			y -= image.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= image.getHeight();
		}
		canvas.drawBitmap(image.getBitmap(), x, y, null);
	}

	public void drawString(String text, int x, int y, int anchor) {
		float left = x;
		if ((anchor & HCENTER) != 0) {
			left -= paint.measureText(text) / 2;
		} else if ((anchor & RIGHT) != 0) {
			left -= paint.measureText(text);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting it puts the top of the text at y.
		float baseline = y - fm.ascent;
		if ((anchor & VCENTER) != 0) {
			// Halfway between ascent and descent, so the middle of the text sits on y.
			baseline = y - (fm.ascent + fm.descent) / 2;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - fm.descent;
		}
		canvas.drawText(text, left, baseline, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
		// Resets to FILL, which fillRect and drawString rely on.
		paint.setStyle(Paint.Style.FILL);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void setClip(int x, int y, int width, int height) {
		// Restoring and then saving again drops the previous clip and leaves a fresh saved state
		// for the next call.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	/** Only the low 24 bits count: the colour is always opaque. */
	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void setColor(int r, int g, int b) {
		// The channels are shifted without masking, so a value above 255 spills into the next
		// channel.
		setColor((r << 16) | (g << 8) | b);
	}

	public void setColor(LColor color) {
		setColor(color.rgb);
	}

	public void setFont(LFont font) {
		paint.setTypeface(font.typeface);
		paint.setTextSize(font.size);
	}

	public void setFont(int size) {
		paint.setTextSize(size);
	}
}
