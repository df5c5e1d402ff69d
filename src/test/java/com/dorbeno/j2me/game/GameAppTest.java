/*
 * Runs the whole MIDlet in an emulator through start-up, pausing and key presses, and checks
 * statics and screen pixels after each step. All tests share one running app, so tests put back
 * statics they change, such as loading and the sound.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class GameAppTest {
	@BeforeClass
	public static void start() {
		// @BeforeClass runs this once for the class, before any test.
		Phone.start("memory");
	}

	@Test
	public void startsThroughTheLoadingLineToTheMainMenu() {
		assertTrue(Application.instance.loaded);
		assertEquals("QUICK GAME", Strings.get(2));
		// Music 0 is the menu track, which Layout plays looping when it is entered.
		assertEquals(0, Audio.currentMusic);
		// the focused entry stands on its bar
		assertEquals(0xC67000, Phone.pixel(GameScreen.screenWidth / 2, GameApp.mainView.mainMenu.currentItem().bounds.y + 1));

		// while loading, the loading line stands on the caption bar
		Application.loading = true;
		assertEquals(0x000000, Phone.pixel(0, Layout.barY - 4));
		Application.loading = false;
	}

	@Test
	public void pauseStopsTheMusicAndKeyFiveBringsItBack() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(-1, Audio.currentMusic);
		MIDletBridge.getMIDletAccess().startApp();
		// After startApp the game stays suspended behind the paused box until key code 53, MIDP's
		// KEY_NUM5, is pressed.
		assertTrue(GameScreen.suspended);
		// the box stands around its two lines, in the middle of the screen
		assertEquals(0xC67000, Phone.pixel(GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - SceneManager.font.getHeight() - 3));

		Phone.press(53);
		assertFalse(GameScreen.suspended);
		assertEquals(0, Audio.currentMusic);

		// with the sound switched off, the music stays off
		MIDletBridge.getMIDletAccess().pauseApp();
		Layout.soundEnabled = false;
		MIDletBridge.getMIDletAccess().startApp();
		Phone.press(53);
		assertEquals(-1, Audio.currentMusic);
		// Sound and the menu music are put back so other tests find them as they were at start.
		Layout.soundEnabled = true;
		Audio.setEnabled(true);
		Audio.play(0, 0, true);
	}

	@Test
	public void cheatCodeCountsOnlyKeysInARow() {
		// Key codes 49 to 57 are the digit keys 1 to 9; the 2 breaks the run, so the cheat stays
		// off.
		for (int key : new int[] { 49, 51, 50, 55, 57 })
			Phone.press(key);
		assertFalse(GameScreen.cheatEnabled);
		for (int key : new int[] { 49, 51, 55, 57 })
			Phone.press(key);
		assertTrue(GameScreen.cheatEnabled);
	}
}
