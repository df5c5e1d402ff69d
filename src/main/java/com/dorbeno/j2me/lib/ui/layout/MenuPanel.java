/*
 * Splits its width between a FlowPanel and an optional five-pixel Cursor scrollbar. After each
 * layout, update or key it brings the cursor's content size, view size and position into line with
 * the panel's scrolling.
 */
package com.dorbeno.j2me.lib.ui.layout;

import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.ui.widget.Cursor;

public final class MenuPanel extends ProportionalGroup
{
    public FlowPanel view;
    public Cursor indicator;
    
    public MenuPanel(final boolean showIndicator) {
        super(1);
        this.view = new FlowPanel();
        this.indicator = new Cursor(2);
        if (showIndicator) {
            // Weights are pixel widths, so at full screen width the view gets screenWidth - 5 and
            // the cursor 5; without the indicator the view alone takes the whole width.
            super.add(this.view, GameScreen.screenWidth - 5);
            super.add(this.indicator, 5);
            this.indicator.bounds.width = 5;
        }
        else {
            super.add(this.view, GameScreen.screenWidth);
            this.indicator.bounds.width = 0;
        }
        this.indicator.viewSize = GameScreen.screenHeight;
    }
    
    public final void layout() {
        this.view.bounds.width = this.bounds.width;
        this.view.bounds.height = this.bounds.height;
        this.indicator.bounds.x = (short)(this.bounds.width - 5);
        this.indicator.bounds.width = 5;
        // super.layout overwrites the sizes set above with the weighted ones and updates the view;
        // view.layout then runs again before its contentBounds height is read.
        super.layout();
        this.view.layout();
        this.indicator.contentSize = this.view.contentBounds.height;
        this.indicator.viewSize = this.bounds.height;
    }
    
    public final void update() {
        super.update();
        this.indicator.scrollTo(-this.view.scrollOffset);
    }
    
    public final boolean keyPressed(final int keyState, final int digit) {
        final boolean handled = super.keyPressed(keyState, digit);
        this.indicator.scrollTo(-this.view.scrollOffset);
        return handled;
    }
}
