package com.dorbeno.j2me.lib.sys;

import com.dorbeno.j2me.lib.display.GameScreen;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game's MIDlet: loads the assets on a thread of their own, then
 * ticks the game every frameTime milliseconds.
 */
public abstract class Application extends MIDlet implements Runnable {
	public static Application instance;
	public static Display display;

	// milliseconds a tick
	public static int frameTime = 50;

	public static boolean loading = false;
	public static boolean loadingShown = false;
	public static boolean inputEnabled = true;
	public static boolean idle = true;

	private static boolean updatesHeld = false;

	public boolean paused = false;
	public boolean loaded = false;

	private Timer timer;
	private int failure = 0;

	protected Application() {
		instance = this;
		display = Display.getDisplay(this);
	}

	public abstract void loadAssets();

	public abstract void tick();

	public abstract void pauseGame();

	public abstract void resumeGame();

	public abstract void restoreState();

	// Starts loading and the ticks.
	protected final void launch() {
		loading = true;
		timer = new Timer();
		timer.schedule(new ApplicationTimerTask(this), frameTime, frameTime);
		new Thread(this).start();
	}

	public final void run() {
		try {
			loadAssets();
		} catch (Exception e) {
			e.printStackTrace();
			// the one step that loadAssets does not guard is step 4
			fail(4);
		}
		loading = false;
		if (failure == 0) {
			loaded = true;
			return;
		}
		// tell the user at which step loading failed, then end
		System.out.println("Loading failed: error " + failure);
		display.setCurrent(new Alert("Error", "Loading failed: error " + failure, null, AlertType.ERROR));
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		destroyApp(true);
	}

	// A step of loading is done.
	protected final void stepProgress() {
		GameScreen.repaintScreen();
	}

	// Loading failed at that step.
	protected final void fail(int code) {
		if (failure == 0)
			failure = code;
	}

	final void onTimerTick() {
		if (paused || updatesHeld)
			return;
		try {
			tick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void holdUpdates() {
		updatesHeld = true;
	}

	public static void releaseUpdates() {
		updatesHeld = false;
	}

	// The canvas is hidden: pause as pauseApp does.
	public final void pause() {
		pauseGame();
	}

	// The paused box is closed.
	public final void resume() {
		restoreState();
	}

	public void destroyApp(boolean unconditional) {
		if (timer != null)
			timer.cancel();
		notifyDestroyed();
	}
}
