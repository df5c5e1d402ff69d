/*
 * Draws a FrameStrip image inside a frame: a filled or outlined shadow first, then the image, then
 * a border of nested rectangles on top. The constructor enlarges the inherited bounds to make room
 * for the frame. With a null clip, drawFrameClipped restores a full clip whenever
 * FrameStrip.clipDirty is set. With a clip array, it applies that clip, sets clipDirty and centers
 * the frame's content in the cell. paint copies GameScreen.clipRect into the shared clipRect array
 * and always takes the clipped path.
 */
package com.dorbeno.j2me.lib.font.items;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class FrameItem extends ImageItem {
	/**
	 * A value of -1 selects the outlined shadow instead of a filled backdrop.
	 */
	private int fillColor		= 0x000000;
	private int borderColor		= 0xffffff;
	private int shadowColor		= 0x000000;
	private int thickness		= 1;

	public FrameItem(FrameStrip bank, int index, int border,
			int borderShadow, int fillColor, int thickness) {
		
		super(bank, index);
		
		// Each dimension grows by three times the thickness; with thickness 2, a 20x10 frame gets
		// 26x16 bounds.
		bounds.width		+= (short)(thickness * 3);
		bounds.height		+= (short)(thickness * 3);

		this.fillColor		= fillColor;
		this.borderColor	= border;
		this.shadowColor	= borderShadow;
		this.thickness		= thickness;
	}
	
	/**
	 * Uses white border, black shadow, black fill and thickness 1; since the fill is not -1, the
	 * filled shadow is drawn.
	 */
	public static void drawFrame(Graphics g, FrameStrip bank, int imageIndex, int x, int y, int[] clip) {
		drawFrameClipped(g, bank, imageIndex, x, y, clip, 0xffffff, 0x000000, 0x000000, 1);
	}

	private static void drawFrameClipped(Graphics g, FrameStrip bank,
			int imageIndex, int x, int y, int[] clip, int borderColor, int shadowColor,
			int fillColor, int thickness ) {
		
		// The outer border ring starts thickness pixels left of x; with x 10 and thickness 2 it
		// starts at 8, while the image sits at 10.
		int sx				= x - thickness;
		
		if (clip == null) {
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
	
			// Square frame
			if (fillColor != -1) {
				// The shadow is one pixel down-right and thickness pixels larger, so after the
				// fill covers the image area it still shows along the right and bottom.
				g.setColor(shadowColor);
				
				g.fillRect(sx + thickness + 1, y + thickness + 1, bank.frameWidth(imageIndex) + thickness, bank.frameHeight(imageIndex) + thickness);

				g.setColor(fillColor);
				g.fillRect(sx + thickness, y + thickness, bank.frameWidth(imageIndex), bank.frameHeight(imageIndex));

			} else {
				g.setColor(shadowColor);
				// Each loop runs thickness minus one times, so thickness 1 draws no shadow lines.
				for(int i=1;i<thickness;i++)
					g.drawLine(sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i, sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i + (thickness << 1) + bank.frameHeight(imageIndex));

				for(int i=1;i<thickness;i++)
					g.drawLine(sx + i, y + i + (thickness << 1) + bank.frameHeight(imageIndex), sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i + (thickness << 1) + bank.frameHeight(imageIndex));
			}
			
			bank.drawFrame(g, imageIndex, sx + thickness, y + thickness);
			
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			
			// Square border
			g.setColor(borderColor);
			for(int i=0;i<thickness;i++) {
				// drawRect covers width plus one pixels, hence the minus one; for a 20 pixel frame
				// with thickness 2, ring 0 spans 24 pixels and ring 1 spans 22, one pixel further
				// in.
				g.drawRect(sx + i, y + i, bank.frameWidth(imageIndex) + ((thickness - i) << 1) - 1, bank.frameHeight(imageIndex) + ((thickness - i) << 1) - 1);
			}
			
		} else {
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			FrameStrip.clipDirty = true;
			
			// Square frame
			if (fillColor != -1) {
				g.setColor(shadowColor);
				
				g.fillRect(sx + thickness + 1, y + thickness + 1, bank.frameWidth(imageIndex) + thickness, bank.frameHeight(imageIndex) + thickness);

				g.setColor(fillColor);
				g.fillRect(sx + thickness, y + thickness, bank.frameWidth(imageIndex), bank.frameHeight(imageIndex));

			} else {
				g.setColor(shadowColor);
				for(int i=1;i<thickness;i++)
					g.drawLine(sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i, sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i + (thickness << 1) + bank.frameHeight(imageIndex));

				for(int i=1;i<thickness;i++)
					g.drawLine(sx + i, y + i + (thickness << 1) + bank.frameHeight(imageIndex), sx + i + (thickness << 1) + bank.frameWidth(imageIndex), y + i + (thickness << 1) + bank.frameHeight(imageIndex));
			}
			
			// Centers the content in the frame cell; a 20 pixel frame holding 16 pixel content
			// shifts it by 2.
			bank.drawFrame(g, imageIndex, sx + thickness + ((bank.frameWidth(imageIndex) - bank.contentWidth(imageIndex)) >> 1),
				y + thickness + ((bank.frameHeight(imageIndex) - bank.contentHeight(imageIndex)) >> 1),
				clip);

			// Reapplied so the border uses the caller's clip whatever clip the image draw left
			// set.
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			FrameStrip.clipDirty = true;
			
			// Square border
			g.setColor(borderColor);
			for(int i=0;i<thickness;i++) {
				g.drawRect(sx + i, y + i, bank.frameWidth(imageIndex) + ((thickness - i) << 1) - 1, bank.frameHeight(imageIndex) + ((thickness - i) << 1) - 1);
			}
		}
	}

	public final void paint(Graphics g) {
		clipRect[0] = GameScreen.clipRect.x;
		clipRect[1] = GameScreen.clipRect.y;
		clipRect[2] = GameScreen.clipRect.width;
		clipRect[3] = GameScreen.clipRect.height;
		
		drawFrameClipped(g, bank, index, bounds.x, bounds.y, clipRect, borderColor, shadowColor, fillColor, thickness); 
	}
	
}
