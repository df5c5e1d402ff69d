/*
 * Shows one FrameStrip frame as a UI element: the constructor sizes bounds from that frame, and
 * paint draws it at the bounds position, clipped to GameScreen's current clip rectangle.
 */
package com.dorbeno.j2me.lib.font.items;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.ui.widget.Element;

import javax.microedition.lcdui.Graphics;

public class ImageItem extends Element {
	public int index			= 0;
	public FrameStrip bank;

	/**
	 * Shared by every instance and subclass, and overwritten from GameScreen.clipRect before each
	 * draw.
	 */
	protected static int[] clipRect	= new int[4];
	
	public ImageItem(FrameStrip bank, int index) {
		this.bank = bank; this.index = index;
		
		bounds.width = this.bank.frameWidth(this.index);
		bounds.height = this.bank.frameHeight(this.index);
	}
	
	public void paint(Graphics g) {
		clipRect[0] = GameScreen.clipRect.x;
		clipRect[1] = GameScreen.clipRect.y;
		clipRect[2] = GameScreen.clipRect.width;
		clipRect[3] = GameScreen.clipRect.height;
		
		bank.drawFrame(g, index, bounds.x, bounds.y, clipRect);
	}

}
