package org.obvorio.framework.android.game.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import org.obvorio.framework.android.game.core.graphics.device.LGraphics;

/**
 * An image over an android Bitmap: loaded from a classpath resource, or blank and mutable.
 */
public class LImage {

	private final Bitmap bitmap;

	private boolean closed;

	private LImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Loads a classpath resource such as res/drawable-mdpi/menu.png; throws when it is missing. */
	public static LImage createImage(String path) throws IOException {
		// A ClassLoader resource path takes no leading slash.
		InputStream in = LImage.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no image " + path);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode. It becomes an IOException, so
			// callers see one kind of failure.
			if (bitmap == null) {
				throw new IOException("not an image " + path);
			}
			return new LImage(bitmap);
		} finally {
			in.close();
		}
	}

	public static LImage createImage(int width, int height) {
		// Mutable, so a Canvas can draw into it. It starts fully transparent.
		return new LImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** A new graphics that draws into this image, its clip the whole image. */
	public LGraphics getLGraphics() {
		// Each call makes a new Canvas and Paint, so colour, font and clip never carry over from
		// an earlier call.
		return new LGraphics(new Canvas(bitmap));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void dispose() {
		closed = true;
		// A recycled bitmap can no longer be drawn. isClose reports this state.
		bitmap.recycle();
	}

	public boolean isClose() {
		return closed;
	}
}
