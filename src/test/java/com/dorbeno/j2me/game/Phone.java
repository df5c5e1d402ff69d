package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.FocusGroup;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs the game in MicroEmulator with no display, presses its keys and reads its screen, as a player would. */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * The key hold() keeps down, 0 for none.
	 */
	private static int held = 0;

	/** Starts the game, its record stores kept in memory or in files, and waits for the main menu. */
	public static void start(String rms) {
		// Set before the game starts, so its ticks come every 10 ms and waits counted in ticks
		// stay short.
		Application.frameTime = 10;
		// The game is loaded by the tests' own class loader, so the static fields read here are
		// the game's.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, GameApp.class.getName() });
		waitFor(() -> GameApp.currentMode == 1 && SceneManager.active == GameApp.mainView.mainMenu);
		settle();
	}

	/**
	 * A run of the game in a JVM of its own, its record stores in files under
	 * user.home: takes the steps named, then prints what the stores gave it.
	 */
	public static void main(String[] steps) throws Exception {
		start("file");
		for (String step : steps) {
			if (step.equals("sound") || step.equals("language")) {
				choose(2);
				choose(step.equals("sound") ? 0 : 1);
				press(SOFT_RIGHT);
			} else if (step.equals("exit")) {
				choose(4);
				// Sent directly, not through press: once the game ends, no tick comes to end
				// press's wait.
				display().keyPressed(FIRE);
				waitFor(() -> MIDletBridge.getCurrentMIDlet() != Application.instance);
			} else if (step.equals("point")) {
				choose(0);
				playPoint(false);
			} else if (step.equals("close"))
				MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		System.out.println("REPORT sound=" + Layout.soundEnabled + " running="
				+ (MIDletBridge.getCurrentMIDlet() == Application.instance) + " label=" + Strings.get(2) + " score="
				+ (GameView.state == null ? "none" : GameView.state.playerScore + "-" + GameView.state.cpuScore));
		// Ends the JVM even with the emulator's threads alive. RestartTest expects exit code 0.
		System.exit(0);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a key, then waits for the game to take it and for the menus to stand still. */
	public static void press(int key) {
		display().keyPressed(key);
		display().keyReleased(key);
		// the phone hands on its events in turn: once this runs, the keys wait in the game's queue
		final boolean[] queued = { false };
		Application.display.callSerially(() -> queued[0] = true);
		waitFor(() -> queued[0]);
		settle();
	}

	/** Waits for ticks to end: each ends with a paint, and each paint clears loadingShown once loaded. */
	public static void ticks(int count) {
		for (int tick = 0; tick < count; tick++) {
			Application.loadingShown = true;
			waitFor(() -> !Application.loadingShown);
		}
	}

	/** Moves the focus of the menu on the screen to an entry with DOWN, and selects it. */
	public static void choose(int index) {
		// Only DOWN is pressed, relying on the focus wrapping. An index the active menu lacks
		// never ends the loop.
		while (((FocusGroup) SceneManager.active).focusIndex != index)
			press(DOWN);
		press(FIRE);
	}

	/** Keeps one key down, or none for 0. */
	public static void hold(int key) {
		if (held == key)
			return;
		if (held != 0)
			display().keyReleased(held);
		if (key != 0)
			display().keyPressed(key);
		held = key;
	}

	/** Waits for the keys sent to be handed on, and for a scene that moves to stand still. */
	public static void settle() {
		ticks(2);
		// Mode 1 is the menus. Elsewhere nothing slides, so the wait passes at once.
		waitFor(() -> GameApp.currentMode != 1 || SceneManager.sceneState == 1);
		ticks(2);
	}

	public static void waitFor(BooleanSupplier condition) {
		// After twenty seconds the caller fails as timed out rather than hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(1);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The colour of a pixel of the screen as the game paints it now. */
	public static int pixel(int x, int y) {
		return screen()[y * GameScreen.screenWidth + x] & 0xFFFFFF;
	}

	/** The screen as the game paints it now, row by row. */
	public static int[] screen() {
		Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		// no tick asks for a paint meanwhile, and the one under way ends: the widgets lend their bounds while they paint
		Application.holdUpdates();
		sleep(100);
		GameScreen.currentScreen.paintFrame(image.getGraphics());
		Application.releaseUpdates();
		int[] rgb = new int[GameScreen.screenWidth * GameScreen.screenHeight];
		image.getRGB(rgb, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		return rgb;
	}

	/**
	 * Plays the player's bat until the rally ends: meets the ball with the
	 * bat's edge to send it past the computer, or stands aside to lose the
	 * point. Says whether the player scored.
	 */
	public static boolean playPoint(boolean win) {
		waitFor(() -> GameView.state.phase == 1);
		// The venue counts too, because a won challenge match clears playerScore and moves the
		// venue; that still reads as a change.
		int before = GameView.state.playerScore + 100 * GameView.state.venue;
		while (GameView.state.phase == 1) {
			// Nine units left, the bat's limit, stands aside from the ball. While a winning
			// rally's ball heads away, the bat waits at the centre instead.
			int target = -9 << 16;
			if (win && Gameplay.ballVZ < 0) {
				// Ticks until the ball reaches the bat: ten units away at 1.25 a tick gives 8. The
				// target stands 0xC000 left of where the ball lands, so it meets the bat's edge
				// and goes wide.
				long ticks = (Gameplay.ballZ - Gameplay.PLAYER_Z) / -Gameplay.ballVZ;
				target = Gameplay.ballX + (int) (Gameplay.ballVX * ticks) - 0xC000;
			} else if (win)
				target = 0;
			int gap = target - Gameplay.playerX;
			// The bat moves 0x6666 a tick, so a gap within half of that is left alone rather than
			// stepping past the target and back.
			hold(gap > 0x3333 ? RIGHT : gap < -0x3333 ? LEFT : 0);
			sleep(1);
		}
		hold(0);
		return GameView.state.playerScore + 100 * GameView.state.venue != before;
	}
}
