/*
 * Plays whole matches on one emulated phone, started once for the class with in-memory record
 * stores, and drives it only through Phone's key presses. It checks game state and
 * Audio.currentMusic to judge each outcome. The tests share that running game, so each starts from
 * the main menu and leaves it active again, most through waitForMainMenu, for the next test's
 * choose.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class MatchTest {
	@BeforeClass
	public static void start() {
		Phone.start("memory");
	}

	private static void waitForMainMenu() {
		// waitFor fails the test after 20 seconds; settle then waits for the menu's slide to end,
		// so the next choose reads a still focus.
		Phone.waitFor(() -> GameApp.currentMode == 1 && SceneManager.active == GameApp.mainView.mainMenu);
		Phone.settle();
	}

	@Test
	public void quickGameIsPlayedToElevenAndBackToTheMenu() {
		Phone.choose(0);
		assertEquals(2, GameApp.currentMode);
		assertEquals(5, Audio.currentMusic);
		while (!GameView.isComplete())
			Phone.playPoint(GameView.state.playerScore <= GameView.state.cpuScore);
		Gameplay match = GameView.state;
		assertTrue(match.playerScore > 0 && match.cpuScore > 0);
		assertEquals(match.playerScore == 11, match.won);
		assertEquals(match.won ? 1 : 3, Audio.currentMusic);
		assertEquals(3, match.phase);
		waitForMainMenu();
	}

	@Test
	public void challengeGoesOnAfterAWinAndEndsAfterALoss() {
		// a challenge saved one point from winning its first match
		GameView.state = new Gameplay(1);
		GameView.state.playerScore = 10;
		// Saving this state is what lets choose(1) load it, as the score of 10 checked next shows.
		GameView.saveGame();

		Phone.choose(1);
		assertEquals(10, GameView.state.playerScore);
		// Venue stays 0 until the first match is won, so the loop ends on the winning point.
		while (GameView.state.venue == 0)
			Phone.playPoint(true);
		assertTrue(GameView.state.won);
		assertEquals(0, GameView.state.playerScore);
		Phone.waitFor(() -> GameView.state.phase == 1);
		assertEquals(6, Audio.currentMusic);

		while (!GameView.isComplete())
			Phone.playPoint(false);
		assertEquals(1, GameView.state.venue);
		assertEquals(3, Audio.currentMusic);
		waitForMainMenu();

		Phone.choose(1);
		assertEquals(0, GameView.state.venue);
		assertEquals(0, GameView.state.cpuScore);
		Phone.press(Phone.SOFT_LEFT);
		Phone.choose(1);
	}

	@Test
	public void matchLeftThroughTheInGameMenuGoesOnFromItsScore() {
		Phone.choose(0);
		Phone.playPoint(false);
		int cpuScore = GameView.state.cpuScore;

		// In a match SOFT_LEFT opens the in-game menu: entry 0 resumes, entry 1 leaves to the main
		// menu.
		Phone.press(Phone.SOFT_LEFT);
		assertSame(GameApp.mainView.gameMenu, SceneManager.active);
		Phone.choose(0);
		assertEquals(2, GameApp.currentMode);
		assertEquals(cpuScore, GameView.state.cpuScore);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(1);
		waitForMainMenu();
		// Starting a quick game again resumes the match that was left, not a new one.
		Phone.choose(0);
		assertEquals(cpuScore, GameView.state.cpuScore);
		Phone.press(Phone.SOFT_LEFT);
		Phone.choose(1);
		waitForMainMenu();
	}

	@Test
	public void venueNameStandsAboveTheInGameMenusCaptions() {
		Phone.choose(0);
		Phone.press(Phone.SOFT_LEFT);
		// the column of the venue's first letter, left of the SELECT caption
		int[] screen = Phone.screen();
		int lowest = 0;
		// Scans column 5 from mid-screen down for the lowest black pixel, alpha masked off; it
		// must lie above the caption bar at Layout.barY.
		for (int y = GameScreen.screenHeight / 2; y < GameScreen.screenHeight; y++)
			if ((screen[y * GameScreen.screenWidth + 5] & 0xFFFFFF) == 0)
				lowest = y;
		assertTrue(lowest > 0 && lowest < Layout.barY);
		Phone.choose(1);
		waitForMainMenu();
	}

	@Test
	public void pauseHoldsTheMatchUntilKeyFive() throws Exception {
		Phone.choose(0);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(-1, Audio.currentMusic);
		MIDletBridge.getMIDletAccess().startApp();
		int ballZ = Gameplay.ballZ;
		Phone.sleep(200);
		assertTrue(GameScreen.suspended);
		assertEquals(ballZ, Gameplay.ballZ);

		// 53 is the key code of the 5 key; it restarts the track, 5 plus venue as at the start of
		// a match, and the ball moves again.
		Phone.press(53);
		assertEquals(5 + GameView.state.venue, Audio.currentMusic);
		Phone.waitFor(() -> Gameplay.ballZ != ballZ);
		Phone.press(Phone.SOFT_LEFT);
		Phone.choose(1);
		waitForMainMenu();
	}
}
