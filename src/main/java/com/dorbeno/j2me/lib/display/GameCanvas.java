package com.dorbeno.j2me.lib.display;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The one Canvas: paints the current screen and queues its keys for the next tick.
final class GameCanvas extends Canvas {

	GameCanvas() {
		setFullScreenMode(true);
	}

	protected final void paint(Graphics g) {
		if (GameScreen.currentScreen != null)
			GameScreen.currentScreen.paintFrame(g);
	}

	protected final void keyPressed(int keyCode) {
		queueKey(keyCode, 1);
	}

	protected final void keyReleased(int keyCode) {
		queueKey(keyCode, 2);
	}

	private synchronized void queueKey(int keyCode, int type) {
		if (GameScreen.getPendingKeyCount() < GameScreen.getPendingKeys().length) {
			int i = GameScreen.nextPendingKey() - 1;
			GameScreen.getPendingKeys()[i] = keyCode;
			GameScreen.getPendingKeyTypes()[i] = type;
		}
	}

	// each tick: hand the queued keys to the current screen, then paint before the next tick changes the scene
	final void update() {
		synchronized (this) {
			GameScreen.flushKeys();
		}
		repaint();
		serviceRepaints();
	}

	protected final void hideNotify() {
		if (GameScreen.currentScreen != null)
			GameScreen.currentScreen.pause();
	}

	protected final void showNotify() {
		if (GameScreen.currentScreen != null)
			GameScreen.currentScreen.resume();
	}
}
