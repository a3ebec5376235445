package com.jaltero.goodplayerpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.RepeatType;
import com.jaltero.goodplayer.interfaces.IAudioPlayer;
import com.jaltero.goodplayer.interfaces.IAudioService;
import com.jaltero.goodplayer.interfaces.IAudioServiceCallback;
import com.jaltero.goodplayer.interfaces.IServiceConnectedCallback;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.LibVlcException;

/**
 * The screens' way to the AudioService. It binds the service with the application context, so
 * playback goes on while screens come and go, until release(). Lists given before the service is
 * connected are loaded once it is.
 */
public class PlaybackManager {
	private static PlaybackManager instance;

	private IAudioService audioService;
	private boolean binding = false;
	private Runnable pendingLoad;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final ArrayList<IAudioPlayer> audioPlayers = new ArrayList<IAudioPlayer>();
	private final ArrayList<IServiceConnectedCallback> connectedCallbacks = new ArrayList<IServiceConnectedCallback>();

	private final IAudioServiceCallback serviceCallback = new IAudioServiceCallback() {
		@Override
		public void update() {
			for (IAudioPlayer player : new ArrayList<IAudioPlayer>(audioPlayers))
				player.update();
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binding = false;
			audioService = (IAudioService) service;
			audioService.addAudioCallback(serviceCallback);
			if (pendingLoad != null) {
				Runnable load = pendingLoad;
				pendingLoad = null;
				load.run();
			}
			for (IServiceConnectedCallback cb : new ArrayList<IServiceConnectedCallback>(connectedCallbacks))
				cb.onServicesConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			binding = false;
		}
	};

	public static synchronized PlaybackManager getInstance() {
		if (instance == null)
			instance = new PlaybackManager();
		return instance;
	}

	private void connect(Context context) {
		if (audioService != null || binding)
			return;
		Context app = context.getApplicationContext();
		Intent service = new Intent(app, AudioService.class);
		binding = app.bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Runs the load now, or once the service is connected (only the last one waits). Where libVLC
	 * can't start, nothing is loaded: the player screen opens and shows the error screen.
	 */
	private void whenConnected(Runnable load) {
		try {
			DeviceUtils.getLibVlcInstance();
		} catch (LibVlcException e) {
			HustPlayerActivity.start(GoodPlayerApplication.getAppContext());
			return;
		}
		if (audioService != null) {
			load.run();
		} else {
			pendingLoad = load;
			connect(GoodPlayerApplication.getAppContext());
		}
	}

	public void bind(Context context) {
		connect(context);
	}

	/** The screen leaves; the service stays bound for the playback (until release()). */
	public void unbind(Context context) {
	}

	/** Lets the service go: it stops, unless something else keeps it. */
	public void release() {
		pendingLoad = null;
		if (audioService != null) {
			audioService.removeAudioCallback(serviceCallback);
			GoodPlayerApplication.getAppContext().unbindService(connection);
			audioService = null;
		}
	}

	public void addAudioPlayer(IAudioPlayer player) {
		if (!audioPlayers.contains(player))
			audioPlayers.add(player);
	}

	public void removeAudioPlayer(IAudioPlayer player) {
		audioPlayers.remove(player);
	}

	/**
	 * When the service is already connected, the callback is posted, as a new binding's is: it
	 * runs after the caller's current work (a screen's onResume) is done.
	 */
	public void addServiceConnectedCallback(final IServiceConnectedCallback callback) {
		if (!connectedCallbacks.contains(callback))
			connectedCallbacks.add(callback);
		if (audioService != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (audioService != null && connectedCallbacks.contains(callback))
						callback.onServicesConnected();
				}
			});
	}

	public void removeServiceConnectedCallback(IServiceConnectedCallback callback) {
		connectedCallbacks.remove(callback);
	}

	/**
	 * Plays the list from index.
	 * @param restore true: start at 0, not at the saved position (streams)
	 */
	public void playMediaList(final List<MediaItem> list, final int index, final boolean restore) {
		whenConnected(new Runnable() {
			@Override
			public void run() {
				audioService.loadMedia(list, index, restore);
			}
		});
	}

	/** Plays the play list file at path. */
	public void playPlaylist(final String path, final String name) {
		whenConnected(new Runnable() {
			@Override
			public void run() {
				audioService.loadPlaylist(path, name);
			}
		});
	}

	public void play() {
		if (audioService != null)
			audioService.play();
	}

	public void playAt(int index) {
		if (audioService != null)
			audioService.setCurrentMedia(index);
	}

	public void pause() {
		if (audioService != null)
			audioService.pause();
	}

	public void stop() {
		if (audioService != null)
			audioService.stop();
	}

	public void next() {
		if (audioService != null)
			audioService.goNext();
	}

	public void previous() {
		if (audioService != null)
			audioService.goPrevious();
	}

	/** Playback goes on with the service's notification (when background play is on). */
	public void moveToBackground() {
		if (audioService != null)
			audioService.showNotification();
	}

	public boolean isPlaying() {
		return audioService != null && audioService.isPlaying();
	}

	public MediaItem getCurrentMedia() {
		return audioService != null ? audioService.getCurrentMedia() : null;
	}

	public ArrayList<MediaItem> getPlaylist() {
		return audioService != null ? audioService.getMediaList() : null;
	}

	/** The service gets a copy: setupMedialist empties the list it had, which may be this one. */
	public void setPlaylist(ArrayList<MediaItem> list) {
		if (audioService != null)
			audioService.setupMedialist(new ArrayList<MediaItem>(list));
	}

	public void setRepeatType(RepeatType type) {
		if (audioService != null)
			audioService.setRepeatType(type.ordinal());
	}

	public void toggleShuffle() {
		if (audioService != null)
			audioService.shuffle();
	}

	public boolean isShuffle() {
		return audioService != null && audioService.isShuffling();
	}

	/** Turns pausing on headset unplug on or off in the service. */
	public void detectHeadset(boolean enable) {
		if (audioService != null)
			audioService.detectHeadset(enable);
	}
}
