/*
 * Divides its own bounds among cells in proportion to integer weights, in a row when bit 0x1 of
 * layoutMode is set and in a column otherwise. Cell bounds are relative to the group; layout also
 * hands the group's owner to each ActiveComponent cell and updates it, so nested groups lay
 * themselves out in turn. paint draws each cell at its absolute position, clipped to the group,
 * and keyPressed offers every key to all ActiveComponent cells.
 */
package com.dorbeno.j2me.lib.ui.layout;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.ui.widget.Element;

public class ProportionalGroup extends ActiveComponent
{
    /**
     * Cells and weights are parallel vectors filled together by add.
     */
    private Vector cells;
    private Vector weights;
    private int layoutMode;
    /**
     * Scratch rects used only during paint; clipBounds is one object reused for every cell.
     */
    private Rect savedBounds;
    private Rect clipBounds;
    
    public ProportionalGroup(final int layoutMode) {
        this.layoutMode = layoutMode;
        this.clipBounds = new Rect(0, 0, 0, 0);
        this.cells = new Vector();
        this.weights = new Vector();
    }
    
    public void update() {
        this.layout();
    }
    
    public final void onEnter() {
        for (int size = this.cells.size(), i = 0; i < size; ++i) {
            final Element element;
            if ((element = (Element)this.cells.elementAt(i)) instanceof ActiveComponent) {
                // Owner is cleared before the cell's onEnter hook, whereas layout sets it.
                final ActiveComponent activeComponent;
                (activeComponent = (ActiveComponent)element).owner = null;
                activeComponent.onEnter();
            }
        }
    }
    
    public final void add(final Element element, final int weight) {
        this.cells.addElement(element);
        this.weights.addElement(new Integer(weight));
    }
    
    public void layout() {
        // Each cell gets a share of the group's size proportional to its weight
        int totalWeight = 0;
        for (int i = 0; i < this.weights.size(); ++i) {
            totalWeight += ((Integer)this.weights.elementAt(i)).intValue();
        }
        final int size = this.cells.size();
        if ((this.layoutMode & 0x1) != 0x0) {
            int x = 0;
            for (int j = 0; j < size; ++j) {
                final Element element;
                (element = (Element)this.cells.elementAt(j)).bounds.x = (short)x;
                element.bounds.y = 0;
                // Integer division truncates: width 100 with weights 1, 1, 1 gives three 33-pixel
                // cells and leaves the last pixel column uncovered.
                element.bounds.width = (short)(((Integer)this.weights.elementAt(j)).intValue() * this.bounds.width / totalWeight);
                element.bounds.height = this.bounds.height;
                x += element.bounds.width;
                if (element instanceof ActiveComponent) {
                    // The owner is handed down on each layout pass, so cells only get a host once
                    // the group itself has one.
                    final ActiveComponent activeComponent;
                    (activeComponent = (ActiveComponent)element).owner = this.owner;
                    activeComponent.update();
                }
            }
        }
        else {
            int y = 0;
            for (int k = 0; k < size; ++k) {
                final Element element2;
                (element2 = (Element)this.cells.elementAt(k)).bounds.x = 0;
                element2.bounds.y = (short)y;
                element2.bounds.width = this.bounds.width;
                element2.bounds.height = (short)(((Integer)this.weights.elementAt(k)).intValue() * this.bounds.height / totalWeight);
                y += element2.bounds.height;
                if (element2 instanceof ActiveComponent) {
                    final ActiveComponent activeComponent2;
                    (activeComponent2 = (ActiveComponent)element2).owner = this.owner;
                    activeComponent2.update();
                }
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        for (int size = this.cells.size(), i = 0; i < size; ++i) {
            final Element element = (Element)this.cells.elementAt(i);
            // Paint each cell with absolute bounds clipped to this group, then restore its own bounds
            this.savedBounds = element.bounds;
            this.clipBounds.x = (short)(this.bounds.x + element.bounds.x);
            this.clipBounds.y = (short)(this.bounds.y + element.bounds.y);
            // Width is the cell's right edge capped at the group's right edge, minus the clip x;
            // group x 10 width 100 and cell x 80 width 40 give clip x 90 and width min(130, 110) -
            // 90 = 20.
            this.clipBounds.width = (short)(((this.clipBounds.x + element.bounds.width < this.bounds.x + this.bounds.width) ? (this.clipBounds.x + element.bounds.width) : (this.bounds.x + this.bounds.width)) - this.clipBounds.x);
            this.clipBounds.height = (short)(((this.clipBounds.y + element.bounds.height < this.bounds.y + this.bounds.height) ? (this.clipBounds.y + element.bounds.height) : (this.bounds.y + this.bounds.height)) - this.clipBounds.y);
            // The cell paints with these absolute, clipped bounds and must not keep the Rect,
            // since the next cell reuses it.
            element.bounds = this.clipBounds;
            element.paint(graphics);
            element.bounds = this.savedBounds;
        }
    }
    
    public boolean keyPressed(final int keyState, final int digit) {
        final int size = this.cells.size();
        int handled = 0;
        int i = 0;
        while (i < size) {
            final Element element;
            if ((element = (Element)this.cells.elementAt(i)) instanceof ActiveComponent) {
                // The OR does not short-circuit, so every active cell sees the key even after
                // another has handled it.
                handled |= (((ActiveComponent)element).keyPressed(keyState, digit) ? 1 : 0);
            }
            ++i;
        }
        return handled != 0;
    }
}
