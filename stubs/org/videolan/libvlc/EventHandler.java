package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Stand-in for org.videolan.libvlc.EventHandler of the native VLC player (not served): hands the
 * player's events to the registered Handlers as messages whose data Bundle holds "event" (int) and,
 * for some events, "data".
 */
public class EventHandler {
	public static final int MediaPlayerBuffering = 0x103;
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;
	public static final int MediaPlayerPositionChanged = 0x10c;
	public static final int MediaPlayerVout = 0x112;

	private static EventHandler instance;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (instance == null)
			instance = new EventHandler();
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** Sends the event to every registered Handler, as the native player does from its thread. */
	synchronized void callback(int event, Bundle data) {
		data.putInt("event", event);
		for (Handler handler : handlers) {
			Message msg = Message.obtain();
			msg.setData(new Bundle(data));
			handler.sendMessage(msg);
		}
	}
}
