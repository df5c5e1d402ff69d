/*
 * Shows one menu entry: the text of its string id in the menu font, on an orange bar when it is
 * its group's current item.
 */
package com.dorbeno.j2me.lib.ui.widget;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.ActiveComponent;
import com.dorbeno.j2me.lib.ui.layout.FocusGroup;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import javax.microedition.lcdui.Graphics;

// A menu entry showing its label, a string id that refresh() reads again.
public final class FocusItem extends Element {
	public int label;
	public boolean enabled = true;
	public boolean hidden = false;
	public FocusGroup group;
	public ActiveComponent nextScene;

	private String text;

	public FocusItem(int label) {
		this.label = label;
		// The menu font must be set before an entry is made, since refresh measures with it.
		refresh();
	}

	/**
	 * Reads the string again, so it shows new text once the strings are reloaded; the box is the
	 * text plus 4 pixels each side and 2 above and below.
	 */
	public void refresh() {
		text = Strings.get(label);
		bounds.width = (short) (SceneManager.menuFont.measure(text) + 8);
		bounds.height = (short) (SceneManager.menuFont.getHeight() + 4);
	}

	public void paint(Graphics g) {
		// the focused entry stands on a bar
		if (group.currentItem() == this) {
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			g.setColor(0xC67000);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		SceneManager.menuFont.draw(g, text, bounds.x + 4, bounds.y + 2, GameScreen.clipRect);
	}
}
