package com.jaltero.localfolder;

import android.graphics.Bitmap;
import android.os.Binder;

import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.interfaces.IAudioService;
import com.jaltero.goodplayer.interfaces.IAudioServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio service's binder as the tests see it: it notes what it was asked to play.
 */
class FakeAudioService extends Binder implements IAudioService {
	List<MediaItem> list;
	int index = -1;
	String playlistPath;

	@Override
	public void loadMedia(List<MediaItem> list, int index, boolean restore) {
		this.list = new ArrayList<MediaItem>(list);
		this.index = index;
	}

	@Override
	public void loadPlaylist(String path, String location) {
		playlistPath = path;
	}

	@Override
	public void play() {}

	@Override
	public void pause() {}

	@Override
	public void stop() {}

	@Override
	public boolean hasMedia() { return false; }

	@Override
	public void setupMedialist(List<MediaItem> list) {}

	@Override
	public void goPrevious() {}

	@Override
	public void goNext() {}

	@Override
	public boolean hasPrevious() { return false; }

	@Override
	public boolean hasNext() { return false; }

	@Override
	public MediaItem getCurrentMedia() { return null; }

	@Override
	public void setCurrentMedia(int index) {}

	@Override
	public String getTitle() { return null; }

	@Override
	public String getArtist() { return null; }

	@Override
	public String getAlbum() { return null; }

	@Override
	public int getTime() { return 0; }

	@Override
	public void setTime(long time) {}

	@Override
	public int getLength() { return 0; }

	@Override
	public boolean isPlaying() { return false; }

	@Override
	public void hidenNotification() {}

	@Override
	public void showNotification() {}

	@Override
	public void detectHeadset(boolean enable) {}

	@Override
	public Bitmap getCover() { return null; }

	@Override
	public int getRepeatType() { return 0; }

	@Override
	public void setRepeatType(int repeatType) {}

	@Override
	public boolean isShuffling() { return false; }

	@Override
	public void shuffle() {}

	@Override
	public ArrayList<MediaItem> getMediaList() { return null; }

	@Override
	public float getRate() { return 1f; }

	@Override
	public void addAudioCallback(IAudioServiceCallback cb) {}

	@Override
	public void removeAudioCallback(IAudioServiceCallback cb) {}

	@Override
	public void stopService() {}
}
