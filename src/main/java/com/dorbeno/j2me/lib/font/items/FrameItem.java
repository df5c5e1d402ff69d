package com.dorbeno.j2me.lib.font.items;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class FrameItem extends ImageItem {
	private int fillColor		= 0x000000;
	private int borderColor		= 0xffffff;
	private int shadowColor		= 0x000000;
	private int thickness		= 1;

	public FrameItem(FrameStrip bank, int index, int border,
			int borderShadow, int fillColor, int thickness) {
		
		super(bank, index);
		
		bounds.width		+= (short)(thickness * 3);
		bounds.height		+= (short)(thickness * 3);

		this.fillColor		= fillColor;
		this.borderColor	= border;
		this.shadowColor	= borderShadow;
		this.thickness		= thickness;
	}
	
	public static void drawFrame(Graphics g, FrameStrip bank, int imageIndex, int ix, int iy, int[] clip) {
		drawFrameClipped(g, bank, imageIndex, ix, iy, clip, 0xffffff, 0x000000, 0x000000, 1);
	}

	private static void drawFrameClipped(Graphics g, FrameStrip bank,
			int imageIndex, int ix, int iy, int[] clip, int ib, int ibs,
			int ic, int it ) {
		
		int sx				= ix - it;
		
		if (clip == null) {
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
	
			// Square frame
			if (ic != -1) {
				g.setColor(ibs);
				
				g.fillRect(sx + it + 1, iy + it + 1, bank.frameWidth(imageIndex) + it, bank.frameHeight(imageIndex) + it);

				g.setColor(ic);
				g.fillRect(sx + it, iy + it, bank.frameWidth(imageIndex), bank.frameHeight(imageIndex));

			} else {
				g.setColor(ibs);
				for(int i=1;i<it;i++)
					g.drawLine(sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i, sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i + (it << 1) + bank.frameHeight(imageIndex));

				for(int i=1;i<it;i++)
					g.drawLine(sx + i, iy + i + (it << 1) + bank.frameHeight(imageIndex), sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i + (it << 1) + bank.frameHeight(imageIndex));
			}
			
			bank.drawFrame(g, imageIndex, sx + it, iy + it);
			
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			
			// Square border
			g.setColor(ib);
			for(int i=0;i<it;i++) {
				g.drawRect(sx + i, iy + i, bank.frameWidth(imageIndex) + ((it - i) << 1) - 1, bank.frameHeight(imageIndex) + ((it - i) << 1) - 1);
			}
			
		} else {
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			FrameStrip.clipDirty = true;
			
			// Square frame
			if (ic != -1) {
				g.setColor(ibs);
				
				g.fillRect(sx + it + 1, iy + it + 1, bank.frameWidth(imageIndex) + it, bank.frameHeight(imageIndex) + it);

				g.setColor(ic);
				g.fillRect(sx + it, iy + it, bank.frameWidth(imageIndex), bank.frameHeight(imageIndex));

			} else {
				g.setColor(ibs);
				for(int i=1;i<it;i++)
					g.drawLine(sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i, sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i + (it << 1) + bank.frameHeight(imageIndex));

				for(int i=1;i<it;i++)
					g.drawLine(sx + i, iy + i + (it << 1) + bank.frameHeight(imageIndex), sx + i + (it << 1) + bank.frameWidth(imageIndex), iy + i + (it << 1) + bank.frameHeight(imageIndex));
			}
			
			bank.drawFrame(g, imageIndex, sx + it + ((bank.frameWidth(imageIndex) - bank.contentWidth(imageIndex)) >> 1),
				iy + it + ((bank.frameHeight(imageIndex) - bank.contentHeight(imageIndex)) >> 1),
				clip);

			g.setClip(clip[0], clip[1], clip[2], clip[3]);
			FrameStrip.clipDirty = true;
			
			// Square border
			g.setColor(ib);
			for(int i=0;i<it;i++) {
				g.drawRect(sx + i, iy + i, bank.frameWidth(imageIndex) + ((it - i) << 1) - 1, bank.frameHeight(imageIndex) + ((it - i) << 1) - 1);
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
