package com.jaltero.goodplayer.interfaces;

import android.graphics.Bitmap;

import com.jaltero.goodplayer.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What the audio service offers to its clients through its binder.
 */
public interface IAudioService {
	void play();
	void pause();
	void stop();
	boolean hasMedia();
	void setupMedialist(List<MediaItem> list);
	void loadMedia(List<MediaItem> list, int index, boolean restore);
	void loadPlaylist(String path, String location);
	void goPrevious();
	void goNext();
	boolean hasPrevious();
	boolean hasNext();
	MediaItem getCurrentMedia();
	void setCurrentMedia(int index);
	String getTitle();
	String getArtist();
	String getAlbum();
	int getTime();
	void setTime(long time);
	int getLength();
	boolean isPlaying();
	void hidenNotification();
	void showNotification();
	void detectHeadset(boolean enable);
	Bitmap getCover();
	int getRepeatType();
	void setRepeatType(int repeatType);
	boolean isShuffling();
	void shuffle();
	ArrayList<MediaItem> getMediaList();
	float getRate();
	void addAudioCallback(IAudioServiceCallback cb);
	void removeAudioCallback(IAudioServiceCallback cb);
	void stopService();
}
