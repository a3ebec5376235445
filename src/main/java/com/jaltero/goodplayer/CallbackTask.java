package com.jaltero.goodplayer;

/**
 * A task run once a dialog is confirmed. run() hands on to execute(null).
 */
public abstract class CallbackTask implements Runnable {
	protected CallbackTask() {
	}

	public abstract void execute(Object param);

	@Override
	public void run() {
		execute(null);
	}
}
