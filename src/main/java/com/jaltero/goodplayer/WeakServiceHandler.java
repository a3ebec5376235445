package com.jaltero.goodplayer;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages do not keep it alive.
 */
public abstract class WeakServiceHandler<T> extends Handler {
	private final WeakReference<T> owner;

	public WeakServiceHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	/** null once the owner is gone. */
	public T getOwner() {
		return owner.get();
	}
}
