/*
 * Adapts a java.util.Timer schedule so that each run of the task calls the application's
 * onTimerTick.
 */
package com.dorbeno.j2me.lib.sys;

import java.util.TimerTask;

final class ApplicationTimerTask extends TimerTask {
	
	private final Application application;
	
	ApplicationTimerTask(final Application application) {
		this.application = application;
	}
	
	public final void run() {
		this.application.onTimerTick();
	}
}
