/*
 * Small MIDP drawing helpers that share FrameStrip.clipDirty. fillHatchRect narrows the clip and
 * sets the flag. fillTriangleClipped restores a clip of twice the screen size before drawing, so
 * callers need not reset the clip themselves. blendColor mixes two RGB colors in 16.16 fixed
 * point.
 */
package com.dorbeno.j2me.lib.display;

import javax.microedition.lcdui.Graphics;

public final class Draw {

	private static int lastColor = -1;

	public static void setArgbColor(final Graphics g, int color) {
		// Forces the top byte to 0xFF and records the value in lastColor, while setColor itself
		// uses only the low 24 bits.
		g.setColor(lastColor = (color | 0xFF000000));
	}

	public static void fillTriangleClipped(Graphics g, int x1, int y1, int x2,
			int y2, int x3, int y3) {
		final int w = GameScreen.screenWidth << 1;
		final int h = GameScreen.screenHeight << 1;
		if (FrameStrip.clipDirty) {
			g.setClip(0, 0, w, h);
			FrameStrip.clipDirty = false;
		}
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public static final void fillHatchRect(final Graphics g, final int left,
			final int reserved, final int top, final int width, final int height) {
		g.setClip(left, top, width, height);
		FrameStrip.clipDirty = true;
		g.setColor(0x00000000);
		// Draws 45-degree black lines every second column and row, and the clip trims their ends
		// to the rectangle to give a hatch.
		for (int x = 0; x < width; x += 2) {
			g.drawLine(left + x, top, left + x + width, top + width);
		}
		for (int y = 0; y < height; y += 2) {
			g.drawLine(left, top + y, left + height, top + y + height);
		}
	}

	/*
	 * Interpolates each RGB channel from color1 towards color2 by the 16.16
	 * fixed-point factor blend.
	 */
	public static final int blendColor(int blend, int color1, int color2) {
		int x1, y1, z1;
		// Example: blend 0x8000 (one half), red from 0x00 to 0xFF: the difference 255 becomes
		// 0xFF0000, times 0x8000 then >> 16 gives 0x7F8000, back to integer 127, plus 0 gives red
		// 0x7F.
		x1 = (color2 >> 16 & 0xFF) - (color1 >> 16 & 0xFF);
		y1 = (color2 >> 8 & 0xFF) - (color1 >> 8 & 0xFF);
		z1 = (color2 & 0xFF) - (color1 & 0xFF);
		if (x1 < 0) {
			x1 = -(-x1 << 16);
		} else {
			x1 = x1 << 16;
		}
		if (y1 < 0) {
			y1 = -(-y1 << 16);
		} else {
			y1 = y1 << 16;
		}
		if (z1 < 0) {
			z1 = -(-z1 << 16);
		} else {
			z1 = z1 << 16;
		}
		if (((x1 ^ blend) & 0x8000000) != 0)
			x1 = -(int) ((-x1 * ((long) blend)) >> 16);
		else
			x1 = (int) ((x1 * ((long) blend)) >> 16);
		if (((y1 ^ blend) & 0x8000000) != 0)
			y1 = -(int) ((-y1 * ((long) blend)) >> 16);
		else
			y1 = (int) ((y1 * ((long) blend)) >> 16);
		if (((z1 ^ blend) & 0x8000000) != 0)
			z1 = -(int) ((-z1 * ((long) blend)) >> 16);
		else
			z1 = (int) ((z1 * ((long) blend)) >> 16);
		if (x1 < 0) {
			x1 = -(-x1 >> 16);
		} else {
			x1 = x1 >> 16;
		}
		if (y1 < 0) {
			y1 = -(-y1 >> 16);
		} else {
			y1 = y1 >> 16;
		}
		if (z1 < 0) {
			z1 = -(-z1 >> 16);
		} else {
			z1 = z1 >> 16;
		}
		x1 += (color1 >> 16 & 0xFF);
		x1 &= 0xFF;
		y1 += (color1 >> 8 & 0xFF);
		y1 &= 0xFF;
		z1 += (color1 & 0xFF);
		z1 &= 0xFF;
		return (x1 << 16) | (y1 << 8) | z1;
	}
}
