/*
 * Drives the main menu and its screens through Phone key presses on one emulated phone started for
 * the class. GameApp.mainView is kept so scenes can be compared with SceneManager.active. Each
 * test starts at the main menu and returns there, mostly with SOFT_RIGHT as back.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.FocusGroup;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;
import com.dorbeno.j2me.lib.ui.widget.FocusItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class MenuTest {
	private static Layout menus;

	@BeforeClass
	public static void start() {
		Phone.start("memory");
		menus = GameApp.mainView;
	}

	@Test
	public void focusMovesAndWrapsAndSelectOpensAndBackReturns() {
		FocusGroup main = menus.mainMenu;
		while (main.focusIndex != 0)
			Phone.press(Phone.UP);
		// One more UP from entry 0 wraps to the last of the five entries, 4; two DOWNs then go 4,
		// 0, 1.
		Phone.press(Phone.UP);
		assertEquals(4, main.focusIndex);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, main.focusIndex);

		Phone.choose(2);
		assertSame(menus.options, SceneManager.active);
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(main, SceneManager.active);
	}

	@Test
	public void soundOptionStopsTheMusicAndConfirmsWhenSwitchedOn() {
		Phone.choose(2);
		// Entry 0 of the options toggles sound; FIRE, focus still on it, toggles it back on and
		// track 4 plays.
		Phone.choose(0);
		assertFalse(Layout.soundEnabled);
		assertEquals(-1, Audio.currentMusic);
		Phone.press(Phone.FIRE);
		assertTrue(Layout.soundEnabled);
		assertEquals(4, Audio.currentMusic);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void languageSwitchRelabelsTheMenus() {
		Phone.choose(2);
		Phone.choose(1);
		Phone.press(Phone.SOFT_RIGHT);
		// Index 2 is the label of the main menu's first entry; choosing entry 1 again switches
		// back.
		assertEquals("PARTIDA R\u00C1PIDA", Strings.get(2));
		// the entry was measured again, the folded accent as wide as its letter
		assertEquals(SceneManager.menuFont.measure("PARTIDA RAPIDA") + 8, ((FocusItem) menus.mainMenu.items.elementAt(0)).bounds.width);
		Phone.choose(2);
		Phone.choose(1);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("QUICK GAME", Strings.get(2));
	}

	@Test
	public void helpTextWrapsAndScrollsWithItsCursor() {
		Phone.choose(3);
		assertSame(menus.help, SceneManager.active);
		// The help text is taller than its view, so it scrolls; the pixel 5 from the right edge at
		// the top is black while at the top.
		assertTrue(menus.help.view.contentBounds.height > menus.help.bounds.height);
		int thumbX = menus.help.bounds.width - 5;
		assertEquals(0x000000, Phone.pixel(thumbX, 3));

		Phone.hold(Phone.DOWN);
		Phone.sleep(1500);
		Phone.hold(0);
		// Holding DOWN for 1.5 s scrolls to the end, where the offset stops at view height minus
		// content height, a negative number.
		assertEquals(menus.help.bounds.height - menus.help.view.contentBounds.height, menus.help.view.scrollOffset);
		assertEquals(0xFFFFFF, Phone.pixel(thumbX, 3));
		assertEquals(0x000000, Phone.pixel(thumbX, menus.help.bounds.height - 6));
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void exitCancelledReturnsToTheMenu() {
		Phone.choose(4);
		// Entry 4 asks for confirmation; SOFT_RIGHT declines and the MIDlet keeps running.
		assertSame(SceneManager.messageBox, SceneManager.active);
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(menus.mainMenu, SceneManager.active);
		assertSame(Application.instance, MIDletBridge.getCurrentMIDlet());
	}
}
