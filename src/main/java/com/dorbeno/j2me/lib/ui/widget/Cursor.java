/*
 * Paints a scroll bar: a one-pixel line down the middle of its bounds and a full-width thumb whose
 * place and length are the visible share of the content.
 */
package com.dorbeno.j2me.lib.ui.widget;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;

import javax.microedition.lcdui.Graphics;

// Scroll indicator: a thumb on a track that shows which part of the content is in view.
public final class Cursor extends Element {
	public int contentSize;
	public int viewSize;

	private int position;
	private int margin;

	public Cursor(int margin) {
		this.margin = margin;
	}

	public void scrollTo(int position) {
		this.position = position;
	}

	public void paint(Graphics g) {
		if (contentSize <= viewSize || bounds.width <= 0)
			return;
		if (FrameStrip.clipDirty) {
			g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
			FrameStrip.clipDirty = false;
		}
		int track = bounds.height - (margin << 1);
		g.setColor(0x000000);
		g.fillRect(bounds.x + (bounds.width >> 1), bounds.y + margin, 1, track);
		// Track 100, position 50, contentSize 200, viewSize 50: the thumb starts 25 pixels down
		// the track and is 25 long.
		g.fillRect(bounds.x, bounds.y + margin + track * position / contentSize, bounds.width, track * viewSize / contentSize);
	}
}
