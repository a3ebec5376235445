package com.jaltero.goodplayer;

/**
 * A task run once a dialog is confirmed. run() hands on to execute(param).
 */
public abstract class CallbackTask implements Runnable {
	protected Object param;

	protected CallbackTask() {
	}

	public abstract void execute(Object param);

	@Override
	public void run() {
		execute(param);
	}
}
