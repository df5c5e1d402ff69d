/*
 * Abstract base for game screens, plus the static input, clip, scale and overlay state they share.
 * The first screen constructed creates the single GameCanvas and makes it current, and setScreen
 * picks which screen gets key callbacks. Key events queued through the package-level accessors are
 * dispatched by flushKeys to the current screen. Its keyPressed and keyReleased fold them into the
 * keyState bitmask, which isKeyJustPressed compares against the snapshot flushKeys takes.
 * paintFrame renders the current screen, then draws the suspend dialog and loading bar on top.
 */
package com.dorbeno.j2me.lib.display;

import com.dorbeno.j2me.game.Layout;
import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {
	/**
	 * paintFrame draws nothing while this is false, and waitForPaint blocks until it turns true.
	 */
	public boolean painted = false;

	public static GameScreen currentScreen;

	public static int screenWidth = 176;
	public static int screenHeight = 220;
	/**
	 * Current clip passed to font drawing; pushClip and popClip swap it, keeping the rectangle
	 * objects themselves.
	 */
	public static Rect clipRect = new Rect(0, 0, screenWidth, screenHeight);

	/**
	 * Nesting is limited to five saved clips, and a sixth pushClip indexes past the array.
	 */
	private static Rect[] clipStack = new Rect[5];
	private static int clipDepth = 0;

	public static void pushClip(Rect clip) {
		clipStack[clipDepth++] = clipRect;
		clipRect = clip;
	}

	public static void popClip() {
		if (clipDepth > 0) {
			clipRect = clipStack[clipDepth - 1];
			clipStack[--clipDepth] = null;
		}
	}

	// 16.16 fixed-point factors from the 240x320 reference layout to the screen
	private static int scaleX = 0x10000;
	public static int scaleY = 0x10000;

	public static int pauseCount = 0;
	private static int frameCount = 0;

	/*
	 * Key bits: 0x01 up, 0x02 left, 0x04 right, 0x08 down, 0x10 fire, 0x20 key
	 * 1, 0x40 key 3, 0x80 key 7, 0x100 key 9, 0x1000 key 0, 0x2000 pound,
	 * 0x4000 star, 0x8000 left soft key, 0x10000 right soft key, 0x20000 any
	 * digit.
	 */
	public static int keyState = 0;
	public static int lastKeyState = 0;
	public static int lastDigit = -1;

	private static int[] pendingKeys = new int[10];
	private static int[] pendingKeyTypes = new int[10];
	private static int pendingKeyCount = 0;

	private static int[] cheatCode = { Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9 };
	private static int cheatIndex = 0;
	public static boolean cheatEnabled = false;

	public static void flushKeys() {
		// The snapshot is taken before dispatch, so bits set by the queued presses count as new in
		// isKeyJustPressed until the next flush.
		lastKeyState = keyState;
		for (int i = 0; i < pendingKeyCount; i++) {
			// While suspended, presses are dropped and only a release of key 5 resumes; entries
			// after it in the same flush are then dispatched normally. currentScreen must be set
			// whenever entries are queued outside suspension.
			if (suspended) {
				if (pendingKeyTypes[i] == 2 && isFireKey(pendingKeys[i])) {
					resumeFromSuspend();
				}
			} else {
				switch (pendingKeyTypes[i]) {
				case 1:
					currentScreen.keyPressed(pendingKeys[i]);
					break;
				case 2:
					currentScreen.keyReleased(pendingKeys[i]);
					break;
				}
			}
		}
		pendingKeyCount = 0;
	}

	public static void setScreen(GameScreen screen) {
		// Held keys are cleared on any switch, so a key held on the old screen does not count as
		// pressed on the new one.
		if (screen != null)
			clearKeys();
		if (currentScreen != null) {
			clearKeys();
		}
		currentScreen = screen;
	}

	public static void repaintScreen() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	public static void updateCanvas() {
		if (canvas != null) {
			canvas.update();
		}
	}

	/**
	 * Returns 0 when the canvas is missing or the platform throws for the key, and 0 matches none
	 * of the action cases in keyPressed or keyReleased.
	 */
	public static int getGameAction(int key) {
		try {
			return canvas.getGameAction(key);
		} catch (Exception e) {
			return 0;
		}
	}

	private static GameCanvas canvas = null;

	public GameScreen() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Application.display.setCurrent(canvas);
		}
	}

	public abstract void render(Graphics g);

	public final void waitForPaint() {
		while (!painted) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
	}

	public static void initScale(final int referenceWidth, final int referenceHeight) {
		// Gives the ratio screen/reference in 16.16: a width of 176 against 240 gives (176 << 32)
		// / (240 << 16) = 48059, about 0.733.
		scaleX = (int) ((((long) (screenWidth << 16) << 16) / ((long) referenceWidth << 16)));
		scaleY = (int) ((((long) (screenHeight << 16) << 16) / ((long) referenceHeight << 16)));
	}

	public static int toScreenX(int x) {
		// Example with scaleX 48059: x = 120 gives 120 * 48059 = 5767080 after the product shift,
		// and the final shift gives 87, because the truncated scale lands just below 88.0. Inputs
		// must fit in 16 signed bits for x << 16 to stay in range.
		int fixed = x << 16;
		int scale = scaleX;
		if (((scale ^ fixed) & 0x8000000) != 0)
			x = -(int) ((-scale * ((long) fixed)) >> 16);
		else
			x = (int) ((scale * ((long) fixed)) >> 16);
		if (x < 0) {
			x = -(-x >> 16);
		} else {
			x = x >> 16;
		}
		return x;
	}

	public static int toScreenY(int y) {
		int fixed = y << 16;
		int scale = scaleY;
		if (((scale ^ fixed) & 0x8000000) != 0)
			y = -(int) ((-scale * ((long) fixed)) >> 16);
		else
			y = (int) ((scale * ((long) fixed)) >> 16);
		if (y < 0) {
			y = -(-y >> 16);
		} else {
			y = y >> 16;
		}
		return y;
	}

	public final void paintFrame(final Graphics g) {
		if (!painted) {
			return;
		}
		// Unwinds any clips the previous frame left pushed, so render starts from the outermost
		// clipRect.
		while (clipDepth > 0) {
			popClip();
		}
		try {
			render(g);
		} catch (final Exception x) {
			x.printStackTrace();
		}
		if (suspended) {
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, screenWidth << 1, screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			g.setColor(0x00000000);
			for (int y = 0; y < screenHeight; y += 2) {
				g.drawLine(0, y, screenWidth, y);
			}
			final BitmapFont font;
			if ((font = SceneManager.font) != null) {
				final String s1 = Strings.get(0);
				final String s2 = Strings.get(1);
				final short w1 = font.measure(s1);
				final short w2 = font.measure(s2);
				// The box is the wider string plus 16 px: with widths 60 and 80 it is 96 px wide
				// and starts at x = (176 - 96) / 2 = 40.
				int maxW = w1 > w2 ? w1 : w2;
				maxW += 16;
				final int totalH = font.getHeight() << 1;
				final int boxX = (screenWidth - maxW) / 2;
				final int boxY = screenHeight / 2 - font.getHeight();
				g.setColor(0xC67000);
				g.fillRect(boxX, boxY - 4, maxW, totalH + 8);
				g.setColor(0xFF0000);
				g.drawRect(boxX, boxY - 4, maxW, totalH + 8);
				g.drawRect(boxX - 1, boxY - 5, maxW + 2, totalH + 10);
				font.draw(g, s1, (screenWidth - w1) / 2, boxY, clipRect);
				font
						.draw(g, s2, (screenWidth - w2) / 2, screenHeight / 2,
								clipRect);
			}
		}
		if (Application.loading) {
			if (FrameStrip.clipDirty) {
				g.setClip(0, 0, screenWidth << 1, screenHeight << 1);
				FrameStrip.clipDirty = false;
			}
			if (SceneManager.font != null) {
				final String s = Strings.get(7) + "...";
				final short w = SceneManager.font.measure(s);
				final int h = SceneManager.barHeight;
				final short y = Layout.barY;
				g.setColor(0xFFFFFF);
				g.fillRect(0, y - 4, screenWidth, h + 8);
				g.setColor(0x000000);
				g.fillRect(0, y - 4, screenWidth, 2);
				SceneManager.font.draw(g, s, (screenWidth - w) / 2, y
						+ (h - SceneManager.font.getHeight()) / 2, clipRect);
			}
			// Set even when no font is available, so loadingShown reports the loading state of the
			// frame rather than whether text was drawn.
			Application.loadingShown = true;
		} else {
			Application.loadingShown = false;
		}
		frameCount++;
	}

	public static boolean isKeyJustPressed(final int keyMask) {
		// True for bits set now but clear in the snapshot. Example: with lastKeyState 0x01 and
		// keyState 0x11, mask 0x10 gives true and mask 0x01 gives false because up was already
		// held.
		if (((keyState ^ lastKeyState) & keyState & keyMask) != 0) {
			return true;
		}
		return false;
	}

	protected void keyPressed(final int keyCode) {
		if (!Application.inputEnabled) {
			return;
		}
		Application.idle = false;
		if (suspended)
			return;
		if (cheatIndex >= cheatCode.length)
			cheatIndex = 0;
		// A mismatch resets to zero without counting this key as a fresh start, so 1, 1, 3, 7, 9
		// does not enable the cheat.
		if (keyCode == cheatCode[cheatIndex]) {
			cheatIndex++;
			if (cheatIndex == cheatCode.length) {
				cheatIndex = 0;
				System.out.println("CHEAT: ENABLED!");
				cheatEnabled = true;
			}
		} else {
			cheatIndex = 0;
		}
		lastDigit = -1;
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			lastDigit = keyCode - Canvas.KEY_NUM0;
			keyState |= 0x20000;
		}
		if (keyCode == -6) {
			keyState |= 0x8000;
		}
		if (keyCode == -7) {
			keyState |= 0x10000;
		}
		try {
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				keyState |= 0x01;
				break;
			case Canvas.LEFT:
				keyState |= 0x02;
				break;
			case Canvas.RIGHT:
				keyState |= 0x04;
				break;
			case Canvas.DOWN:
				keyState |= 0x08;
				break;
			case Canvas.FIRE:
				// A soft key or -11 reported as the FIRE action does not raise the fire bit, since
				// the soft keys have their own bits above.
				if (keyCode != -6 && keyCode != -7 && keyCode != -11) {
					keyState |= 0x10;
				}
				break;
			}
			// Digit keys 2, 4, 6, 8 and 5 also raise the direction and fire bits, alongside any
			// bit from the game action above.
			switch (keyCode) {
			case Canvas.KEY_POUND:
				keyState |= 0x2000;
				break;
			case Canvas.KEY_STAR:
				keyState |= 0x4000;
				break;
			case Canvas.KEY_NUM0:
				keyState |= 0x1000;
				break;
			case Canvas.KEY_NUM1:
				keyState |= 0x20;
				break;
			case Canvas.KEY_NUM2:
				keyState |= 0x01;
				break;
			case Canvas.KEY_NUM3:
				keyState |= 0x40;
				break;
			case Canvas.KEY_NUM4:
				keyState |= 0x02;
				break;
			case Canvas.KEY_NUM5:
				keyState |= 0x10;
				break;
			case Canvas.KEY_NUM6:
				keyState |= 0x04;
				break;
			case Canvas.KEY_NUM7:
				keyState |= 0x80;
				break;
			case Canvas.KEY_NUM8:
				keyState |= 0x08;
				break;
			case Canvas.KEY_NUM9:
				keyState |= 0x100;
				break;
			}
		} catch (final Exception e) {
		}
	}

	protected void keyReleased(final int keyCode) {
		if (!Application.inputEnabled) {
			return;
		}
		if (suspended && isFireKey(keyCode)) {
			resumeFromSuspend();
			return;
		}
		if (keyCode == -6) {
			keyState &= ~0x8000;
		}
		if (keyCode == -7) {
			keyState &= ~0x10000;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			keyState &= ~0x20000;
		}
		try {
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				keyState &= ~0x01;
				break;
			case Canvas.LEFT:
				keyState &= ~0x02;
				break;
			case Canvas.RIGHT:
				keyState &= ~0x04;
				break;
			case Canvas.DOWN:
				keyState &= ~0x08;
				break;
			case Canvas.FIRE:
				keyState &= ~0x10;
				break;
			}
			switch (keyCode) {
			case Canvas.KEY_POUND:
				keyState &= ~0x2000;
				break;
			case Canvas.KEY_STAR:
				keyState &= ~0x4000;
				break;
			case Canvas.KEY_NUM0:
				keyState &= ~0x1000;
				break;
			case Canvas.KEY_NUM1:
				keyState &= ~0x20;
				break;
			case Canvas.KEY_NUM2:
				keyState &= ~0x01;
				break;
			case Canvas.KEY_NUM3:
				keyState &= ~0x40;
				break;
			case Canvas.KEY_NUM4:
				keyState &= ~0x02;
				break;
			case Canvas.KEY_NUM5:
				keyState &= ~0x10;
				break;
			case Canvas.KEY_NUM6:
				keyState &= ~0x04;
				break;
			case Canvas.KEY_NUM7:
				keyState &= ~0x80;
				break;
			case Canvas.KEY_NUM8:
				keyState &= ~0x08;
				break;
			case Canvas.KEY_NUM9:
				keyState &= ~0x100;
				break;
			}
		} catch (final Exception e) {
		}
	}

	protected final void pause() {
		pauseCount--;
		if (Application.instance != null && pauseCount <= 0)
			Application.instance.pause();
		clearKeys();
	}

	protected final void resume() {
		if (suspended) {
			Audio.stop(0);
		}
		pauseCount++;
		clearKeys();
	}

	public static void clearKeys() {
		keyState = 0;
		lastDigit = -1;
		lastKeyState = 0;
	}

	/**
	 * Set by suspend and cleared by resumeFromSuspend; while set, presses are ignored and
	 * paintFrame draws the suspend dialog.
	 */
	public static boolean suspended = false;
	public static boolean suspendPending = false;

	public static void suspend() {
		suspended = true;
	}

	private static void resumeFromSuspend() {
		suspended = false;

		Application.instance.resume();
	}

	private static boolean isFireKey(final int keyCode) {
		if (keyCode == Canvas.KEY_NUM5) {
			return true;
		}
		return false;
	}

	static int getPendingKeyCount() {
		return pendingKeyCount;
	}

	static int[] getPendingKeys() {
		return pendingKeys;
	}

	static int[] getPendingKeyTypes() {
		return pendingKeyTypes;
	}

	/**
	 * Returns the new count without checking capacity, so more than ten queued entries make
	 * flushKeys index past the arrays. The arrays themselves are handed out, so callers write
	 * entries in place; type 1 means press and 2 release.
	 */
	static int nextPendingKey() {
		return ++pendingKeyCount;
	}
}
