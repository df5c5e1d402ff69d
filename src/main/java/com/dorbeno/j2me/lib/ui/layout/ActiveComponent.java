/*
 * Abstract base for UI pieces that a ScreenHost drives: each keeps its host in owner and must
 * update, lay out, paint, answer keys and implement the onEnter hook.
 */
package com.dorbeno.j2me.lib.ui.layout;

import javax.microedition.lcdui.Graphics;

import com.dorbeno.j2me.lib.ui.widget.Element;
import com.dorbeno.j2me.lib.ui.widget.ScreenHost;

public abstract class ActiveComponent extends Element
{
    public ScreenHost owner;
    
    public abstract void update();
    
    public abstract void onEnter();
    
    public abstract void layout();
    
    public abstract void paint(final Graphics graphics);
    
    public abstract boolean keyPressed(final int keyState, final int digit);
}
