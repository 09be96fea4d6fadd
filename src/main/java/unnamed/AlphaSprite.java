/*
 * Keeps its own ARGB copy of a Bitmap's pixels and bakes the sprite's alpha and transform into
 * that buffer in place, so each change is paid for once rather than on every paint. drawAt first
 * turns the buffer, and any alpha mask, to the requested transform, then rewrites alpha only when
 * it differs from what the buffer already holds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class AlphaSprite extends Bitmap {

	/**
	 * Signed byte: -1 stands for 255, fully opaque, and 0 makes paint draw nothing.
	 */
	private byte alpha = -1;

	/**
	 * 0 means the buffer still holds the source alpha untouched.
	 */
	private byte appliedAlpha;

	private byte appliedTransform;

	private int[] pixels;

	private byte[] alphaBytes;

	AlphaSprite(Bitmap base) {
		base.copyAttributesTo(this);
		copyPixels(base);
	}

	private AlphaSprite() {
	}

	private void copyPixels(Bitmap source) {
		MemoryManager.reclaim();
		pixels = new int[width * height];
		GameHost.readPixels(source.image, pixels, 0, width, source.sourceX, source.sourceY, width, height);
	}

	private void updatePixels() {
		if (alpha == 0) {
			return;
		}
		// The first non-opaque alpha normalises the buffer once; after that the buffer counts as
		// fully opaque (-1).
		if (appliedAlpha == 0) {
			if ((alpha & 0xFF) == 255) {
				return;
			}
			prepareAlpha();
			appliedAlpha = -1;
		}
		if (alphaBytes != null) {
			// Mask 255 at alpha 128 gives 255*129 = 32895, whose top byte after the shift is 128.
			int scale = ((alpha & 0xFF) + 1) << 16;
			for (int i = pixels.length - 1; i >= 0; i--) {
				pixels[i] = ((alphaBytes[i] & 0xFF) * scale & 0xFF000000) | (pixels[i] & 0xFFFFFF);
			}
		} else {
			// 0xFF00FF marks transparent pixels, so only the others get their alpha flipped.
			int diff = (alpha ^ appliedAlpha) << 24;
			for (int i = pixels.length - 1; i >= 0; i--) {
				if (pixels[i] != 0xFF00FF) {
					pixels[i] ^= diff;
				}
			}
		}
		appliedAlpha = alpha;
	}

	/**
	 * A mask is kept only if some alpha lies strictly between 0 and 255; otherwise opaque-or-not
	 * is enough, so the buffer is binarised.
	 */
	private void prepareAlpha() {
		boolean partial = false;
		for (int i = pixels.length - 1; i >= 0; i--) {
			int a = pixels[i] >>> 24;
			if (a != 0 && a != 255) {
				partial = true;
				break;
			}
		}
		if (partial) {
			alphaBytes = new byte[pixels.length];
			for (int i = pixels.length - 1; i >= 0; i--) {
				alphaBytes[i] = (byte) (pixels[i] >>> 24);
			}
		} else {
			for (int i = pixels.length - 1; i >= 0; i--) {
				int c = pixels[i];
				if ((c & 0xFF000000) != 0) {
					pixels[i] = 0xFF000000 | (c & 0xFFFFFF);
				} else {
					pixels[i] = 0xFF00FF;
				}
			}
		}
	}

	public void paint(Graphics g, int x, int y, int transform) {
		if (alpha == 0) {
			return;
		}
		drawAt(g, x + anchorOffsetX(transform), y + anchorOffsetY(transform), transform);
	}

	private void drawAt(Graphics g, int x, int y, int t) {
		if (appliedTransform != t) {
			applyTransform(t);
		}
		if (alpha != appliedAlpha) {
			updatePixels();
		}
		GameHost.drawPixels(g, pixels, 0, width, x, y, width, height, true);
	}

	public void setAlpha(int alpha) {
		this.alpha = (byte) alpha;
	}

	public Bitmap getBase() {
		return this;
	}

	private void applyTransform(int t) {
		// The buffer is already in appliedTransform, so appliedTransform ^ t is passed as the
		// change that reaches t.
		Bitmap.transformPixels(pixels, width, height, appliedTransform ^ t);
		if (alphaBytes != null) {
			Bitmap.transformMask(alphaBytes, width, height, appliedTransform ^ t);
		}
		appliedTransform = (byte) t;
	}

	public final boolean isOpaque() {
		return true;
	}
}
