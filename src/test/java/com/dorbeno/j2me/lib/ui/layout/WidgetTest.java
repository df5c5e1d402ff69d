/*
 * Checks with JUnit how the layout containers place their children, paint them offset by their own
 * position, and pass keys, updates and owners on to them. Box children record where they were last
 * painted, count updates and return a key result the test sets. Host records what a FocusGroup
 * selects and queues. A class-wide setup makes one shared Graphics before any test, and each test
 * builds its own group and asserts coordinates traced from sizes, spans and weights.
 */
package com.dorbeno.j2me.lib.ui.layout;

import com.dorbeno.j2me.game.Phone;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.ui.widget.FocusItem;
import com.dorbeno.j2me.lib.ui.widget.ScreenHost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** How the layout widgets place, paint and pass keys to what they hold. */
public class WidgetTest {
	/**
	 * Shared by every test. Boxes record positions rather than pixels, so the small image size
	 * plays no part.
	 */
	static Graphics g;

	/** A box that notes where it was painted, how often it was updated and whom it belongs to. */
	static class Box extends ActiveComponent {
		/**
		 * Set afresh on each paint from the bounds at that moment, so a test can null it to see
		 * whether the next paint reached this box. Height is not copied.
		 */
		Rect painted;
		int updates;
		/**
		 * Returned by keyPressed, so a test can decide whether this child consumes a key.
		 */
		boolean handles;

		Box(int width, int height) {
			bounds.width = (short) width;
			bounds.height = (short) height;
		}

		public void update() {
			updates++;
		}

		public void onEnter() {
		}

		public void layout() {
		}

		public void paint(Graphics g) {
			painted = new Rect();
			painted.x = bounds.x;
			painted.y = bounds.y;
			painted.width = bounds.width;
		}

		public boolean keyPressed(int keyState, int digit) {
			return handles;
		}
	}

	/** Notes what is selected and queued. */
	static class Host implements ScreenHost {
		FocusItem selected;
		ActiveComponent queued;

		public void onItemSelected(FocusGroup group, FocusItem item) {
			selected = item;
		}

		public void queueScene(ActiveComponent scene) {
			queued = scene;
		}
	}

	@BeforeClass
	public static void start() {
		Phone.start("memory");
		g = Image.createImage(10, 10).getGraphics();
	}

	@Test
	public void layoutGroupCentresChildrenOnTheirSpansAndPaintsThemWhereItStands() {
		LayoutGroup row = new LayoutGroup(1);
		Box a = new Box(10, 4), b = new Box(20, 8);
		row.add(a, 30);
		row.add(b, 80);
		// Height becomes the tallest child, 8. a is centred on span 30: x = 30 - 10/2 = 25, y = (8
		// - 4)/2 = 2. b is at 80 - 20/2 = 70.
		row.layout();
		assertEquals(8, row.bounds.height);
		assertEquals(25, a.bounds.x);
		assertEquals(2, a.bounds.y);
		assertEquals(70, b.bounds.x);
		row.bounds.x = 100;
		row.bounds.y = 50;
		// Painting adds the group's position (100 + 25, 50 + 2) but leaves the child's bounds as
		// they were laid out.
		row.paint(g);
		assertEquals(125, a.painted.x);
		assertEquals(52, a.painted.y);
		assertEquals(25, a.bounds.x);

		LayoutGroup column = new LayoutGroup(0);
		column.add(a, 30);
		column.add(b, 80);
		// Spans now run downward. Width is the widest child, 20, a.x = (20 - 10)/2 = 5, a.y = 30 -
		// 4/2 = 28 and b.y = 80 - 8/2 = 76.
		column.layout();
		assertEquals(20, column.bounds.width);
		assertEquals(5, a.bounds.x);
		assertEquals(28, a.bounds.y);
		assertEquals(76, b.bounds.y);
	}

	@Test
	public void highlightedGroupShowsTheAlternativeOfAPairOnceAfterItsDigit() {
		LayoutGroup group = new LayoutGroup(1);
		Box[] boxes = new Box[5];
		for (int i = 0; i < 5; i++)
			group.add(boxes[i] = new Box(1, 1), i);
		group.highlight = true;
		// With highlight on, boxes 1 and 4 are left out while 0, 2 and 3 are painted.
		group.paint(g);
		assertNotNull(boxes[0].painted);
		assertNull(boxes[1].painted);
		assertNotNull(boxes[2].painted);
		assertNotNull(boxes[3].painted);
		assertNull(boxes[4].painted);

		// After digits 1 and 2, boxes 1 and 4 take the places of 0 and 3. The third paint shows
		// box 1 is drawn only once.
		group.keyPressed(0, 1);
		group.keyPressed(0, 2);
		boxes[0].painted = boxes[3].painted = null;
		group.paint(g);
		assertNull(boxes[0].painted);
		assertNotNull(boxes[1].painted);
		assertNull(boxes[3].painted);
		assertNotNull(boxes[4].painted);
		boxes[1].painted = null;
		group.paint(g);
		assertNull(boxes[1].painted);
	}

	@Test
	public void proportionalGroupSharesItsWidthByWeightAndPassesKeysOn() {
		ProportionalGroup group = new ProportionalGroup(1);
		Box a = new Box(0, 0), b = new Box(0, 0);
		group.add(a, 1);
		group.add(b, 3);
		group.bounds.width = 100;
		group.bounds.height = 40;
		group.owner = new Host();
		// Weights 1 and 3 split the width 100 into 25 and 75, laid end to end. Both children take
		// the full height 40, get one update and inherit the owner.
		group.update();
		assertEquals(25, a.bounds.width);
		assertEquals(25, b.bounds.x);
		assertEquals(75, b.bounds.width);
		assertEquals(40, b.bounds.height);
		assertEquals(1, b.updates);
		assertSame(group.owner, b.owner);

		group.bounds.x = 10;
		group.bounds.y = 5;
		group.paint(g);
		assertEquals(35, b.painted.x);
		assertEquals(5, b.painted.y);
		assertEquals(25, b.bounds.x);

		// Key 0x10 is passed on to the children, and the result is true only once b reports
		// handling it.
		assertFalse(group.keyPressed(0x10, -1));
		b.handles = true;
		assertTrue(group.keyPressed(0x10, -1));
		// onEnter clears the children's owner, as b shows.
		group.onEnter();
		assertNull(b.owner);
	}

	@Test
	public void focusSkipsDisabledAndHiddenEntriesAndSelectsOnlyEnabledOnes() {
		FocusGroup group = new FocusGroup();
		FocusItem[] items = new FocusItem[4];
		for (int i = 0; i < 4; i++)
			group.add(items[i] = new FocusItem(2 + i));
		items[1].enabled = false;
		items[2].hidden = true;
		Host host = new Host();
		group.owner = host;

		// Moving forward passes the disabled item 1 and the hidden item 2 to land on 3, then wraps
		// to 0.
		group.moveNext();
		assertEquals(3, group.focusIndex);
		group.moveNext();
		assertEquals(0, group.focusIndex);
		// The static key state is cleared so no earlier key carries into this press. Key 0x01 then
		// moves back from 0, wrapping to 3.
		GameScreen.lastKeyState = 0;
		group.keyPressed(0x01, -1);
		assertEquals(3, group.focusIndex);

		items[3].nextScene = new Box(0, 0);
		// Fire on the enabled item 3 reports it to the host and queues its next scene.
		assertTrue(group.keyPressed(0x10, -1));
		assertSame(items[3], host.selected);
		assertSame(items[3].nextScene, host.queued);

		// the three shown are centred and spread with equal gaps
		group.bounds.width = 176;
		group.bounds.height = 100;
		group.layout();
		// Hidden item 2 takes no room, so items 0, 1 and 3 share the height 100 with four equal
		// gaps. Disabled item 1 still takes a slot.
		int height = items[0].bounds.height, gap = (100 - 3 * height) / 4;
		assertEquals(gap, items[0].bounds.y);
		assertEquals(2 * gap + height, items[1].bounds.y);
		assertEquals((176 - items[3].bounds.width) / 2, items[3].bounds.x);

		// with nothing enabled, the focus gives up after two rounds; fire then selects nothing
		host.selected = null;
		for (int i = 0; i < 4; i++)
			items[i].enabled = false;
		group.moveNext();
		group.keyPressed(0x10, -1);
		assertNull(host.selected);
	}

	@Test
	public void flowPanelWrapsBreaksAlignsAndScrollsWithinItsText() {
		FlowPanel panel = new FlowPanel();
		panel.bounds.width = 40;
		panel.bounds.height = 15;
		panel.addText(SceneManager.font, "AB CD EF\nGH");
		panel.layout();
		// The text yields four items: item 0 alone on the first line, items 1 and 2 sharing the
		// second, and the newline pushing item 3 to the third.
		assertEquals(4, panel.items.size());
		int line = SceneManager.font.getHeight();
		assertEquals(line, item(panel, 1).y);
		assertEquals(line, item(panel, 2).y);
		assertEquals(2 * line, item(panel, 3).y);
		assertEquals(3 * line, panel.contentBounds.height);

		// Scroll amounts are shifted left by 16. Scrolling far down stops where the content's
		// bottom meets the panel's bottom, 15 - 3 * line, and a further step returns false.
		panel.scroll(-100 << 16);
		assertEquals(15 - 3 * line, panel.scrollOffset);
		assertFalse(panel.scroll(-1 << 16));
		panel.scroll(100 << 16);
		assertEquals(0, panel.scrollOffset);

		// The first item's width includes its trailing space. Flag 1 centres it in 40, while 0x200
		// | 0x100 right-aligns it and also sets the panel's height to the content height.
		int width = SceneManager.font.measure("AB ");
		panel.layoutFlags = 1;
		panel.layout();
		assertEquals((40 - width) / 2, item(panel, 0).x);
		panel.layoutFlags = 0x200 | 0x100;
		panel.layout();
		assertEquals(40 - width, item(panel, 0).x);
		assertEquals(3 * line, panel.bounds.height);
	}

	private static Rect item(FlowPanel panel, int i) {
		// Items are held untyped, so each is cast to Element to reach its bounds.
		return ((com.dorbeno.j2me.lib.ui.widget.Element) panel.items.elementAt(i)).bounds;
	}
}
