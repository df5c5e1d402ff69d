package com.dorbeno.j2me.lib.ui.widget;

import com.dorbeno.j2me.lib.display.Rect;

import javax.microedition.lcdui.Graphics;

// Base of every widget: a box on the screen that paints itself.
public abstract class Element {
	public Rect bounds = new Rect(0, 0, 0, 0);

	public abstract void paint(Graphics g);

	// called before a panel lays the element out
	public void prepare() {
	}

	// called when the group that holds the element is updated
	public void refresh() {
	}
}
