/*
 * Places child elements at fixed centre positions along one axis and centres them across the
 * other, sizing itself to fit in that cross direction. Child bounds stay relative to the group;
 * paint shifts each one by the group's position only while drawing it. In highlight mode, flags
 * set by digits 1 and 2 in keyPressed make paint swap in an alternate child for a single frame.
 */
package com.dorbeno.j2me.lib.ui.layout;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dorbeno.j2me.lib.ui.widget.Element;

public class LayoutGroup extends ActiveComponent {
    private Vector children;
    /**
     * Parallel to children: the centre coordinate given with each child in add.
     */
    private Vector spans;
    private int layoutMode;
    public boolean highlight = false;
    
    private boolean firstSkipped = false;
    /**
     * Set by keyPressed and cleared by paint once the alternate child has been drawn.
     */
    private boolean thirdSkipped = false;
    
    /**
     * Bit 0x1 of layoutMode picks a row; otherwise children form a column.
     */
    public LayoutGroup(int layoutMode) {
        this.layoutMode = layoutMode;
        this.children = new Vector();
        this.spans = new Vector();
        this.bounds.width = (this.bounds.height = 0);
    }
    
    public void update() {
        // Refreshes every child, then lays them out against their resulting bounds.
        int i = 0;
        while (i < this.children.size()) {
            ((Element) this.children.elementAt(i++)).refresh();
        }
        this.layout();
    }
    
    public void onEnter() {
    }
    
    public final void add(final Element element, final int span) {
        this.children.addElement(element);
        this.spans.addElement(new Integer(span));
    }
    
    public void layout() {
        final int size = this.children.size();
        if ((this.layoutMode & 0x1) != 0x0) {
            // Row: height follows the tallest child, children are centred on their spans
            this.bounds.height = 0;
            for (int i = 0; i < size; ++i) {
                final short height;
                if ((height = ((Element)this.children.elementAt(i)).bounds.height) > this.bounds.height) {
                    this.bounds.height = height;
                }
            }
            for (int j = 0; j < size; ++j) {
                // Each child is centred on its span: span 30 with width 20 gives x = 20. The y
                // line centres vertically, since subtraction binds tighter than the shift: (height
                // - child height) >> 1.
                final Element element;
                (element = (Element)this.children.elementAt(j)).bounds.x = (short)(((Integer)this.spans.elementAt(j)).intValue() - (element.bounds.width >> 1));
                element.bounds.y = (short)(this.bounds.height - element.bounds.height >> 1);
            }
        }
        else {
            // Column: width follows the widest child, children are centred on their spans
            this.bounds.width = 0;
            // Only width is recomputed in this branch; height keeps whatever the constructor or
            // caller set, just as the row branch leaves width alone.
            for (int k = 0; k < size; ++k) {
                final short width;
                if ((width = ((Element)this.children.elementAt(k)).bounds.width) > this.bounds.width) {
                    this.bounds.width = width;
                }
            }
            for (int l = 0; l < size; ++l) {
                final Element element2;
                (element2 = (Element)this.children.elementAt(l)).bounds.y = (short)(((Integer)this.spans.elementAt(l)).intValue() - (element2.bounds.height >> 1));
                element2.bounds.x = (short)(this.bounds.width - element2.bounds.width >> 1);
            }
        }
    }
    
    public void paint(final Graphics graphics) {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            // Children are moved to absolute coordinates for drawing and moved back afterwards, so
            // their stored bounds stay relative.
            final Element element;
            (element = (Element)this.children.elementAt(i)).bounds.x += this.bounds.x;
            element.bounds.y += this.bounds.y;
            if (this.highlight) {
                // Children 0/1 and 3/4 are alternatives; the second of each pair is drawn once after a key flag
                if (i != 0) {
                    if (i == 1) {
                        if (this.firstSkipped) {
                            element.paint(graphics);
                            this.firstSkipped = false;
                        }
                    }
                    else if (i != 3) {
                        if (i == 4) {
                            if (this.thirdSkipped) {
                                element.paint(graphics);
                                this.thirdSkipped = false;
                            }
                        }
                        else {
                            element.paint(graphics);
                        }
                    }
                    else if (!this.thirdSkipped) {
                        element.paint(graphics);
                    }
                }
                else if (!this.firstSkipped) {
                    element.paint(graphics);
                }
            }
            else {
                element.paint(graphics);
            }
            element.bounds.x -= this.bounds.x;
            element.bounds.y -= this.bounds.y;
        }
    }
    
    public boolean keyPressed(final int keyState, final int digit) {
        // Digit 1 arms the swap of children 0 and 1, digit 2 that of children 3 and 4; returning
        // false lets every key pass on.
        if (digit == 1) {
            this.firstSkipped = true;
        }
        else if (digit == 2) {
            this.thirdSkipped = true;
        }
        return false;
    }
}
