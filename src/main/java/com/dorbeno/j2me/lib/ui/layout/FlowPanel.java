/*
 * Arranges elements into wrapped horizontal lines, then paints and scrolls them. addText splits a
 * string into word-sized TextItems and records forced breaks as item indices. layout prepares
 * every item and places them left to right, wrapping lines and noting each line's width and item
 * count. If any layoutFlags bit is set, a second pass shifts items using those figures;
 * contentBounds is then updated. paint draws nothing until layout has finished; scroll keeps a
 * 16.16 fixed-point position clamped to the content range.
 */
package com.dorbeno.j2me.lib.ui.layout;

import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.ui.widget.Element;
import com.dorbeno.j2me.lib.font.items.TextItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlowPanel extends ActiveComponent {
	public Vector items;
	/**
	 * Indices of items that must start a new line; filled by addText and searched by isLineBreak.
	 */
	private Vector lineBreaks		= new Vector();
	/**
	 * Bits read by layout: 1 center horizontally, 2 center vertically, 4 spread horizontally, 8
	 * spread vertically, 0x10 and 0x20 spread to the edges, 0x40 spacing from the font, 0x80 wrap
	 * at screen width then shrink, 0x100 height from content, 0x200 right align.
	 */
	public int layoutFlags			= 0;
	/**
	 * -1 makes each line as tall as its tallest item; any other value is every line's height.
	 */
	public int fixedLineHeight		= -1;
	/**
	 * Set when a chunk ended in a newline, so the next added text item is recorded as a break,
	 * even in a later addText call.
	 */
	private boolean pendingBreak	= false;
	
	public Rect contentBounds		= new Rect(0, 0, 0, 0);
	private int lineIndex			= 0;
	public int scrollOffset			= 0;
	
	private boolean laidOut			= true;
	/**
	 * Scroll position in 16.16 fixed point; scrollOffset holds its whole-pixel part.
	 */
	private int scrollPos			= 0;
	
	private Rect savedBounds;
	private Rect tempBounds			= new Rect(0, 0, 0, 0);
	
	public FlowPanel() {
		items = new Vector();
	}

	public final void addItem(Element item) {
		items.addElement(item);
	}

	public final void clear() {
		pendingBreak = false;
		
		items.removeAllElements();
		lineBreaks.removeAllElements();
		contentBounds.height = 0;
		laidOut = false;
	}

	public final void update() {
		layout();
	}

	public final void onEnter() {
		clear();
	}
	
	private boolean isLineBreak(int index) {
		Integer idx;
		
		for(int i=0;i<lineBreaks.size();i++) {
			idx = (Integer) lineBreaks.elementAt(i);
			if (idx.intValue() == index)
				return true;
		}
		
		return false;
	}

	public final void layout() {
		laidOut		= false;
		lineIndex	= 0;
		scrollOffset	= 0;
		scrollPos	= 0;
		
		final int count = items.size();
		int i;
		Element it;
		
		// Items are prepared first because placement reads their bounds.
		for(i=0;i<count;i++) {
			it = (Element)items.elementAt(i);
			it.prepare();
		}

		int y = 0, x = 0, mx = 0;
		int total, b;
		Rect r;
		
		int lineHeight = 0;
		Vector lineWidths = new Vector(), lineNumElements = new Vector();
		int lastLinePosY = 0, newLine = 0;
		int numOnLine = 0, lineCount = 0;
		
		// Wrap at the screen width
		if ((layoutFlags & 0x80) != 0)
			bounds.width = (short)GameScreen.screenWidth;
		
		// Iterate, positioning, etc
		for(i=0;i<count;i++) {
			it = (Element)items.elementAt(i);
			r = it.bounds;
			
			// Wraps when the line already holds an item and this one would overflow, or at a
			// recorded break, so an over-wide item still gets an empty line to itself.
			if ((numOnLine > 0 && (x + r.width) > bounds.width)
				|| isLineBreak(i)) {
				
				y += (fixedLineHeight == -1 ? lineHeight : fixedLineHeight);
				mx = (mx > x ? mx : x);
				lineWidths.addElement(new Integer(x));
				lineNumElements.addElement(new Integer(numOnLine));
				
				x = 0;
				numOnLine = 0;
				lineHeight = 0;
			}

			lineHeight = (lineHeight > r.height ? lineHeight : r.height);
			
			r.x = (short)x;
			r.y = (short)y;
			
			x += r.width;
			numOnLine++;
		}
		
		// Closes the last line; total becomes the full content height, and the lists hold one
		// entry per line even with no items.
		y += (fixedLineHeight == -1 ? lineHeight : fixedLineHeight);
		mx = (mx > x ? mx : x);
		total = y;
		
		// Save the last element insert
		lineWidths.addElement(new Integer(x));
		lineNumElements.addElement(new Integer(numOnLine));
		
		// Shrink to the widest line
		if ((layoutFlags & 0x80) != 0)
			bounds.width = (short)mx;
		
		// Without flags, items keep the left and top aligned positions from the first pass.
		if (layoutFlags != 0) {
			lineHeight = 0;
			int runningX = 0;
			lineCount = lineWidths.size();
			numOnLine = ((Integer)lineNumElements.elementAt(0)).intValue();
			runningX = ((Integer)lineWidths.elementAt(0)).intValue();
			int thisLineNum = 0;
			
			
			for(i=0;i<count;i++) {
				it = (Element)items.elementAt(i);
				r = it.bounds;
				
				// Reads each item's first-pass y before this pass shifts it, so a y change marks
				// the next line.
				if (lastLinePosY != r.y || isLineBreak(i)) {
					lastLinePosY = r.y;
					newLine = 0;
					
					thisLineNum++;
					// Get the line width from the last list
					runningX = ((Integer)lineWidths.elementAt(thisLineNum)).intValue();
					// Get the number of elements on this line
					numOnLine = ((Integer)lineNumElements.elementAt(thisLineNum)).intValue();

					lineHeight = 0;
				}
				
				// Get the max line height
				lineHeight = (lineHeight > r.height ? lineHeight : r.height);
					
				// Position horizontally
				if ((layoutFlags & 1) != 0) { // Horz centered
					// With width 100 and a 60 pixel line, each item moves right by 20.
					r.x += (bounds.width - runningX) / 2;
					
				} else if ((layoutFlags & 4) != 0) { // Spread horz equally
					
					// Edge spread puts the first item at zero shift and the last at the full
					// slack; 3 items with slack 40 move by 0, 20 and 40.
					if ((layoutFlags & 0x10) != 0) {
						if (numOnLine > 1)
							r.x += ((bounds.width - runningX) * newLine) / (numOnLine - 1);
						else // 1 element, so center
							r.x += (bounds.width - runningX) / 2;
						
					} else {
						// Inner spread: 3 items with slack 40 move by 8, 16 and 24.
						r.x += ((bounds.width - runningX) * (newLine + 1)) / (numOnLine + 2);
					}
				} else if ((layoutFlags & 0x200) != 0) { // Right aligned
					r.x += bounds.width - runningX;
				}
				
				// Position vertically
				if ((layoutFlags & 2) != 0) { // Vertical centered
					b = (bounds.height - total) / 2;
					
					if (b > 0)
						r.y += b;
					
				} else if ((layoutFlags & 8) != 0) { // spread vert equally
					
					if ((layoutFlags & 0x20) != 0) {
						if (lineCount > 1)
							r.y += ((bounds.height - total) * thisLineNum) / (lineCount - 1);
						
					} else {
						r.y += (bounds.height - total) / 2;
					}
				}

				// Vertically center in line
				if (fixedLineHeight != -1 && fixedLineHeight > r.height) {
					r.y += (fixedLineHeight - r.height) >> 1;
				}
				// Vertically center in line.. taking into account max line height
				if (fixedLineHeight == -1 && lineHeight > r.height) {
					r.y += (lineHeight - r.height) >> 1;
				}
				
				newLine++;
			} // End for
		}
		
		contentBounds.x			= 0;
		contentBounds.y			= (short)((layoutFlags & 2) != 0
					? (bounds.height - total) / 2 : 0);
		// Clamped at zero; scroll uses its negation as the upper limit.
		contentBounds.y			= (0 > contentBounds.y ? 0 : contentBounds.y);
		contentBounds.width		= bounds.width;
		contentBounds.height	= (short)total;

		// Height follows the content
		if ((layoutFlags & 0x100) != 0)
			bounds.height = contentBounds.height;
		
		laidOut = true;
	}

	public final void addText(BitmapFont font, String text) {
		laidOut = false;
		
		int afterNewline, start, afterSpace, pos = 0;
		short maxWidth = 0;
		
		if ((layoutFlags & 0x40) != 0) {
			maxWidth = font.measureMaxWidth(text);
		}
		
		
		while(pos < text.length()) {
			if (pendingBreak) {
				lineBreaks.addElement(new Integer(items.size()));
				pendingBreak = false;
			}
			
			start = pos;
			// Each chunk keeps its trailing space or newline.
			afterSpace = text.indexOf(' ', start) + 1;
			afterNewline = text.indexOf('\n', start) + 1;
			
			if (afterSpace > 0 && (afterSpace < afterNewline || afterNewline == 0)) {
				pos = afterSpace;
				// A colon, question mark or exclamation mark right after the space joins this
				// chunk, so "a :b" yields "a :".
				if (text.indexOf(':', pos-1) == pos)
					pos++;
				else if (text.indexOf('?', pos-1) == pos)
					pos++;
				else if (text.indexOf('!', pos-1) == pos)
					pos++;
				
			} else if (afterNewline > 0) {
				pendingBreak = true;
				pos = afterNewline;
			} else {
				pos = text.length();
			}

			// With flag 0x40 the font's maximum width becomes each item's spacing; otherwise it is
			// 0.
			addItem(new TextItem(font, text.substring(start, pos), maxWidth));
		}
	}

	public final void paint(Graphics g) {
		if (!laidOut)
			return;
		
		GameScreen.pushClip(bounds);
		
		Element it;
		for(int i=0;i<items.size();i++) {
			it = (Element)items.elementAt(i);
			
			if (
				(it.bounds.x + it.bounds.width > 0 && it.bounds.x < bounds.width)
				&& (it.bounds.y + it.bounds.height + scrollOffset > 0 && it.bounds.y + scrollOffset < bounds.height)
			) {
				if (!laidOut)
					break;
				
				// Each item is drawn with bounds moved into screen space, shifted by scrollOffset
				// and trimmed to the panel's right and bottom edges. tempBounds is reused for
				// every item, and the saved layout bounds are put back afterwards.
				savedBounds = it.bounds;

				tempBounds.x = (short)(bounds.x + it.bounds.x);
				tempBounds.y = (short)(bounds.y + it.bounds.y + scrollOffset);
				
				tempBounds.width = (short)((tempBounds.x + it.bounds.width < bounds.x + bounds.width
					? tempBounds.x + it.bounds.width : bounds.x + bounds.width) - tempBounds.x);
				
				tempBounds.height = (short)((tempBounds.y + it.bounds.height < bounds.y + bounds.height
					? tempBounds.y + it.bounds.height : bounds.y + bounds.height) - tempBounds.y);
				
				it.bounds = tempBounds;
				it.paint(g);
				it.bounds = savedBounds;
			}
		}
		
		GameScreen.popClip();
	}
	
	public final boolean keyPressed(int keyState, int digit) {
		// Only keys of mask 9 that were not already held
		if (((keyState ^ GameScreen.lastKeyState) & keyState & 9) != 0)
			return true;
		
		return false;
	}

	public final boolean scroll(int amt) {
		int lScroll = scrollPos;
		int max = -contentBounds.y;
		int min = -(0 > contentBounds.height - bounds.height ? 0 : contentBounds.height - bounds.height);
		
		// Clamps to the range from the content overflow to the vertical offset, both scaled by
		// 65536, shifting magnitudes so negative values scale symmetrically.
		scrollPos = (scrollPos + amt < (min < 0 ? -(-min << 16) : min << 16) ?
				(min < 0 ? -(-min << 16) : min << 16) :
					(scrollPos + amt > (max < 0 ? -(-max << 16) : max << 16) ?
							(max < 0 ? -(-max << 16) : max << 16) :
						scrollPos + amt));

		// Truncates toward zero: a position of -98304 gives an offset of -1.
		scrollOffset = (scrollPos < 0 ? -((-scrollPos) >> 16) : scrollPos >> 16);
		
		// True when the position moved, or on a zero request.
		return (lScroll != scrollPos || amt == 0);
	}
	
}
