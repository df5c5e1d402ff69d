/*
 * Holds a list of FocusItems, lays them out as a vertically spaced, horizontally centred column
 * and tracks which one has focus. keyPressed moves focus up or down with wrap-around past disabled
 * or hidden items, or selects the focused item by telling the owner host and queuing the item's
 * nextScene. update re-checks focus, refreshes every item and only then calls layout.
 */
package com.dorbeno.j2me.lib.ui.layout;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.ui.widget.FocusItem;

public final class FocusGroup extends ActiveComponent
{
    public Vector items;
    public int focusIndex;
    private boolean wrapEnabled;
    
    public FocusGroup() {
        this.focusIndex = 0;
        this.wrapEnabled = false;
        this.items = new Vector();
    }
    
    /**
     * Sets the item's group back-reference, which keyPressed uses to reach the owner host when the
     * item is selected.
     */
    public final void add(final FocusItem element) {
        this.items.addElement(element);
        element.group = this;
    }
    
    public final FocusItem currentItem() {
        return (FocusItem)this.items.elementAt(this.focusIndex);
    }
    
    public final void moveNext() {
        // Steps forward with wrap-around, skipping disabled or hidden items; gives up after two full passes
        int size = this.items.size() << 1;
        while (true) {
            this.focusIndex++;
            // The two loops fold the index back into 0..size-1, so stepping past the last item
            // lands on the first.
            while (this.focusIndex < 0) {
                this.focusIndex += this.items.size();
            }
            while (this.focusIndex > this.items.size() - 1) {
                this.focusIndex -= this.items.size();
            }
            final FocusItem focusItem = (FocusItem)this.items.elementAt(this.focusIndex);
            if (focusItem.enabled && !focusItem.hidden) {
                break;
            }
            if (--size <= 0) {
                break;
            }
        }
    }
    
    public final void update() {
        // Stepping back once before the forward search keeps the current item when it is enabled
        // and visible; otherwise focus moves to the next selectable one, bounded like moveNext at
        // twice the item count.
        --this.focusIndex;
        int size = this.items.size() << 1;
        while (true) {
            this.focusIndex++;
            while (this.focusIndex < 0) {
                this.focusIndex += this.items.size();
            }
            while (this.focusIndex > this.items.size() - 1) {
                this.focusIndex -= this.items.size();
            }
            final FocusItem focusItem = (FocusItem)this.items.elementAt(this.focusIndex);
            if (focusItem.enabled && !focusItem.hidden) {
                break;
            }
            if (--size <= 0) {
                break;
            }
        }
        // Refresh runs before layout, which then reads each item's current height.
        for (int n = 0; n < this.items.size(); ++n) {
            ((FocusItem)this.items.elementAt(n)).refresh();
        }
        this.layout();
    }
    
    public final void onEnter() {
    }
    
    public final void layout() {
        // Visible items are centred horizontally and spread vertically with equal gaps
        final int size = this.items.size();
        int total = 0;
        int count = 0;
        for (int i = 0; i < size; ++i) {
            final FocusItem focusItem = (FocusItem)this.items.elementAt(i);
            if (!focusItem.hidden) {
                total += focusItem.bounds.height;
                ++count;
            }
        }
        final int gap;
        // The free height is split into count + 1 equal gaps, one above each visible item and one
        // below the last; height 100 with two 20-pixel items gives gap (100 - 40) / 3 = 20, so the
        // items start at y + 20 and y + 60. Hidden items keep their old bounds.
        int offset = gap = (this.bounds.height - total) / (count + 1);
        for (int j = 0; j < size; ++j) {
            final FocusItem focusItem = (FocusItem)this.items.elementAt(j);
            if (!focusItem.hidden) {
                final Rect rect = focusItem.bounds;
                rect.x = (short)(this.bounds.x + (this.bounds.width - rect.width) / 2);
                rect.y = (short)(this.bounds.y + offset);
                offset += rect.height + gap;
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            final FocusItem focusItem;
            if (!(focusItem = (FocusItem)this.items.elementAt(i)).hidden) {
                focusItem.paint(graphics);
            }
        }
    }
    
    public final boolean keyPressed(final int keyState, final int digit) {
        // (keyState ^ lastKeyState) & keyState keeps only bits set now but not in the last state,
        // so a held key acts once; bit 0x1 steps focus back, bit 0x8 forward, and only one branch
        // runs per call.
        if (((keyState ^ GameScreen.lastKeyState) & keyState & 0x1) != 0x0) {
            int size = this.items.size() << 1;
            while (true) {
                this.focusIndex--;
                while (this.focusIndex < 0) {
                    this.focusIndex += this.items.size();
                }
                while (this.focusIndex > this.items.size() - 1) {
                    this.focusIndex -= this.items.size();
                }
                final FocusItem focusItem = (FocusItem)this.items.elementAt(this.focusIndex);
                if (focusItem.enabled && !focusItem.hidden) {
                    break;
                }
                if (--size <= 0) {
                    break;
                }
            }
        }
        else if (((keyState ^ GameScreen.lastKeyState) & keyState & 0x8) != 0x0) {
            this.moveNext();
        }
        else {
            FocusItem item;
            // Mask 0x8010 covers the soft-left and fire bits SceneManager sets; only enabled is
            // checked here, and owner must already be set, as activatePending or a parent
            // ProportionalGroup does.
            if (((keyState ^ GameScreen.lastKeyState) & keyState & 0x8010) != 0x0 && (item = (FocusItem)this.items.elementAt(this.focusIndex)).enabled) {
                item.group.owner.onItemSelected(item.group, item);
                if (item.nextScene != null) {
                    item.group.owner.queueScene(item.nextScene);
                }
            }
        }
        // Reports the key as consumed whenever a newly pressed bit is one this group reacts to,
        // even if focus could not move.
        return ((keyState ^ GameScreen.lastKeyState) & keyState & 0x8019) != 0x0;
    }
}
