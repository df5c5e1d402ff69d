/*
 * Holds a string drawn with a BitmapFont plus extra spacing; setText recomputes bounds from the
 * spaced text width and the font height, so the element's size follows its text. paint resets a
 * clip marked dirty by FrameStrip before drawing within GameScreen.clipRect.
 */
package com.dorbeno.j2me.lib.font.items;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.ui.widget.Element;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Element {
	private BitmapFont font;
	private int spacing	= 0;
	
	private String text;

	private boolean visible	= true;

	public TextItem(BitmapFont font, String text) {
		this.font = font;
		setText(text);
	}

	public TextItem(BitmapFont font, String text, int spacing) {
		this.font = font;
		this.spacing = spacing;
		
		setText(text);
	}

	/**
	 * Both constructors call this, so spacing must be assigned before it, as the three-argument
	 * constructor does.
	 */
	public final void setText(String text) {
		this.text = text;

		bounds.width = font.measureSpaced(this.text, spacing);
		bounds.height = font.getHeight();
	}

	public final void paint(Graphics g) {
		if (visible) {
			if (FrameStrip.clipDirty) {
				// Restores a full clip left by a clipped frame draw.
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			
			font.drawSpaced(g, text, bounds.x, bounds.y, GameScreen.clipRect, spacing);
		}
	}

}
