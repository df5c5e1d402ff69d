package com.dorbeno.j2me.lib.display;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An image cut into frames of equal size, side by side.
public final class FrameStrip {
	// set when a draw leaves a clip on the Graphics, cleared where it is reset to the whole screen
	public static boolean clipDirty = false;

	public int frameCount;

	private Image image;
	private short width;
	private short height;

	public FrameStrip(Image image, int frameCount) {
		this.image = image;
		this.frameCount = frameCount;
		width = (short) (image.getWidth() / frameCount);
		height = (short) image.getHeight();
	}

	public final short frameWidth(int index) {
		return width;
	}

	public final short frameHeight(int index) {
		return height;
	}

	// size of the picture inside the frame: here it fills the frame
	public final int contentWidth(int index) {
		return width;
	}

	public final int contentHeight(int index) {
		return height;
	}

	public final void drawFrame(Graphics g, int index, int x, int y) {
		g.drawRegion(image, index * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// clip is {x, y, width, height}
	public final void drawFrame(Graphics g, int index, int x, int y, int[] clip) {
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		clipDirty = true;
		drawFrame(g, index, x, y);
	}
}
