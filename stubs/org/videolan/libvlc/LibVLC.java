package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for org.videolan.libvlc.LibVLC, the native VLC player (a renderer, not served). It
 * decodes nothing: it keeps the player's state (media list, playing, time, length, rate, volume,
 * tracks, delays, title/chapter) and sends the EventHandler events Playing, Paused, Stopped,
 * EndReached and EncounteredError as a player would: posted, so that they arrive after the call
 * that caused them has returned, but for Stopped, which stop() sends before it returns.
 *
 * Time runs with the system clock while playing, scaled by the rate. A local file "plays" at a
 * constant 128 kbit/s, so its length is its size / 16 ms; other media (streams) have length 0 and
 * never end. The media ends with EndReached when its time reaches the length, either as the clock
 * runs or at once when setTime is given a time at or past the length. A local file that does not
 * exist gives EncounteredError.
 */
public class LibVLC {
	private static final int BYTES_PER_MS = 16;

	private static LibVLC instance;

	private boolean initialized = false;

	// Options set from the preferences
	private boolean iomx = false;
	private int aout = 0;
	private String chroma = "";
	private String subtitlesEncoding = "";
	private boolean timeStretching = false;
	private int vout = 0;
	private boolean frameSkip = false;
	private boolean deblocking = false;
	private boolean verboseMode = false;
	private int networkCaching = 0;
	private int subtitlesFontSize = 0;
	private int subtitlesFontColor = 0;
	private int subtitlesFontStyle = 0;

	// Media
	private final ArrayList<String> mediaList = new ArrayList<String>();
	private int currentIndex = -1;
	private long length = 0;

	// Play state; position is the time at startUptime
	private boolean playing = false;
	private long position = 0;
	private long startUptime = 0;
	private float rate = 1.0f;
	private int volume = 100;

	private int audioTrack = -1;
	private int spuTrack = -1;
	private final ArrayList<String> subtitleFiles = new ArrayList<String>();
	private long audioDelay = 0;
	private long spuDelay = 0;
	private int audioChannel = 0;
	private String deinterlace = null;
	private int title = 0;
	private int chapter = 0;

	private Surface surface;
	private IVideoPlayer videoPlayer;

	private final Handler clock = new Handler(Looper.getMainLooper());
	private final Runnable endRunnable = new Runnable() {
		@Override
		public void run() {
			reachEnd();
		}
	};

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}

	public static synchronized LibVLC getExistingInstance() {
		return instance;
	}

	/** Sets the player up again, so that changed options take effect. */
	public static synchronized void restart(Context context) {
		if (instance != null) {
			try {
				instance.destroy();
				instance.init(context);
			} catch (LibVlcException e) {
				e.printStackTrace();
			}
		}
	}

	public void init(Context context) throws LibVlcException {
		if (context == null) {
			LibVlcUtil.setErrorMsg("No context to set up the player");
			throw new LibVlcException("No context");
		}
		if (!LibVlcUtil.hasCompatibleCPU()) {
			LibVlcUtil.setErrorMsg("The native player library is not built for this CPU");
			throw new LibVlcException("CPU not compatible");
		}
		initialized = true;
	}

	public void destroy() {
		if (playing || currentIndex >= 0)
			stop();
		initialized = false;
	}

	public static String PathToURI(String path) {
		return "file://" + Uri.encode(path, "/");
	}

	// Options

	public void setIomx(boolean iomx) {
		this.iomx = iomx;
	}

	public boolean useIOMX() {
		return iomx;
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setChroma(String chroma) {
		this.chroma = chroma;
	}

	public void setSubtitlesEncoding(String encoding) {
		this.subtitlesEncoding = encoding;
	}

	public void setTimeStretching(boolean timeStretching) {
		this.timeStretching = timeStretching;
	}

	public void setVout(int vout) {
		this.vout = vout;
	}

	public void setFrameSkip(boolean frameSkip) {
		this.frameSkip = frameSkip;
	}

	public void setDeblocking(boolean deblocking) {
		this.deblocking = deblocking;
	}

	public void setVerboseMode(boolean verboseMode) {
		this.verboseMode = verboseMode;
	}

	public void setNetworkCaching(int networkCaching) {
		this.networkCaching = networkCaching;
	}

	public void setSubtitlesFontSize(int size) {
		this.subtitlesFontSize = size;
	}

	public void setSubtitlesFontColor(int color) {
		this.subtitlesFontColor = color;
	}

	public void setSubtitlesFontStyle(int style) {
		this.subtitlesFontStyle = style;
	}

	public void applyEqualizer() {
		// No audio output to equalize
	}

	public void setDeinterlace(String mode) {
		deinterlace = mode;
	}

	public int getAudioChannel() {
		return audioChannel;
	}

	/** Channels 0 (default) to 5 are known; others give -1 and change nothing. */
	public int setAudioChannel(int channel) {
		if (channel < 0 || channel > 5)
			return -1;
		audioChannel = channel;
		return 0;
	}

	// Media and playback

	/** Adds the media to the player's list (once) and plays it; returns its index in the list. */
	public int readMedia(String mrl, boolean novideo) {
		int index = mediaList.indexOf(mrl);
		if (index == -1) {
			mediaList.add(mrl);
			index = mediaList.size() - 1;
		}
		playIndex(index);
		return index;
	}

	public void playIndex(int index) {
		if (index < 0 || index >= mediaList.size())
			return;
		clock.removeCallbacks(endRunnable);
		currentIndex = index;
		playing = false;
		position = 0;
		audioTrack = -1;
		spuTrack = -1;
		subtitleFiles.clear();
		title = 0;
		chapter = 0;

		String mrl = mediaList.get(index);
		File file = localFile(mrl);
		if (file != null && !file.isFile()) {
			length = 0;
			event(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		length = file != null ? file.length() / BYTES_PER_MS : 0;
		audioTrack = 1;
		start();
	}

	public void play() {
		if (currentIndex < 0 || playing)
			return;
		if (length > 0 && position >= length)
			position = 0;
		start();
	}

	public void pause() {
		if (!playing)
			return;
		position = getTime();
		playing = false;
		clock.removeCallbacks(endRunnable);
		event(EventHandler.MediaPlayerPaused);
	}

	/** As the native stop, it sends Stopped before it returns. */
	public void stop() {
		clock.removeCallbacks(endRunnable);
		playing = false;
		position = 0;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, new Bundle());
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getLength() {
		return length;
	}

	public long getTime() {
		if (!playing)
			return position;
		long time = position + (long) ((SystemClock.uptimeMillis() - startUptime) * rate);
		return length > 0 ? Math.min(time, length) : time;
	}

	/** Seeks; a time at or past the length ends the media. Returns the new time. */
	public long setTime(long time) {
		if (currentIndex < 0)
			return -1;
		position = Math.max(0, time);
		startUptime = SystemClock.uptimeMillis();
		if (length > 0 && position >= length) {
			position = length;
			if (playing)
				reachEnd();
		} else if (playing) {
			scheduleEnd();
		}
		return position;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		position = getTime();
		startUptime = SystemClock.uptimeMillis();
		this.rate = rate;
		if (playing)
			scheduleEnd();
	}

	public int getVolume() {
		return volume;
	}

	public int setVolume(int volume) {
		this.volume = volume;
		return 0;
	}

	// Tracks: one audio track for any media but a DVD title (see dvdAudioStreams), subtitles from
	// added files. Key -1 is "Disable".

	public int getAudioTracksCount() {
		return getAudioTrackDescription().size();
	}

	public Map<Integer, String> getAudioTrackDescription() {
		Map<Integer, String> tracks = new TreeMap<Integer, String>();
		if (currentIndex >= 0) {
			tracks.put(-1, "Disable");
			int streams = dvdAudioStreams();
			for (int i = 1; i <= streams; i++)
				tracks.put(i, "Track " + i);
		}
		return tracks;
	}

	public int getAudioTrack() {
		return audioTrack;
	}

	public int setAudioTrack(int index) {
		if (!getAudioTrackDescription().containsKey(index))
			return -1;
		audioTrack = index;
		return 0;
	}

	public int getSpuTracksCount() {
		return subtitleFiles.isEmpty() ? 0 : subtitleFiles.size() + 1;
	}

	public Map<Integer, String> getSpuTrackDescription() {
		Map<Integer, String> tracks = new TreeMap<Integer, String>();
		if (!subtitleFiles.isEmpty()) {
			tracks.put(-1, "Disable");
			for (int i = 0; i < subtitleFiles.size(); i++)
				tracks.put(i + 1, new File(subtitleFiles.get(i)).getName());
		}
		return tracks;
	}

	public int getSpuTrack() {
		return spuTrack;
	}

	public int setSpuTrack(int index) {
		if (!getSpuTrackDescription().containsKey(index))
			return -1;
		spuTrack = index;
		return 0;
	}

	/** Adds a subtitle file as a track and selects it; returns 0, or -1 if the file is missing. */
	public int addSubtitleTrack(String path) {
		if (currentIndex < 0 || !new File(path).isFile())
			return -1;
		subtitleFiles.add(path);
		spuTrack = subtitleFiles.size();
		return 0;
	}

	/** Audio delay in microseconds. */
	public long getAudioDelay() {
		return audioDelay;
	}

	public int setAudioDelay(long delay) {
		audioDelay = delay;
		return 0;
	}

	/** Subtitle delay in microseconds. */
	public long getSpuDelay() {
		return spuDelay;
	}

	public int setSpuDelay(long delay) {
		spuDelay = delay;
		return 0;
	}

	// Titles and chapters (DVD): only a dvd:// MRL has them (see dvdParts).

	public int getTitleCount() {
		return getTitleTrackDescription().size();
	}

	public Map<Integer, String> getTitleTrackDescription() {
		return dvdParts("VTS_(\\d\\d)_0\\.IFO", "Title ");
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		if (title >= 0 && title < getTitleCount())
			this.title = title;
	}

	public Map<Integer, String> getChapterTrackDescriptionForTitleIndex(int title) {
		Map<Integer, String> titles = getTitleTrackDescription();
		if (!titles.containsKey(title))
			return new TreeMap<Integer, String>();
		return dvdParts("VTS_" + titles.get(title).substring(6) + "_([1-9])\\.VOB", "Chapter ");
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		if (chapter >= 0 && chapter < getChapterTrackDescriptionForTitleIndex(title).size())
			this.chapter = chapter;
	}

	// Video output

	public void attachSurface(Surface surface, IVideoPlayer player, int width, int height) {
		this.surface = surface;
		this.videoPlayer = player;
		if (player != null)
			player.setSurfaceSize(width, height, width, height, 1, 1);
		Bundle data = new Bundle();
		data.putInt("data", 1);
		event(EventHandler.MediaPlayerVout, data);
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	private void start() {
		playing = true;
		startUptime = SystemClock.uptimeMillis();
		event(EventHandler.MediaPlayerPlaying);
		scheduleEnd();
	}

	private void scheduleEnd() {
		clock.removeCallbacks(endRunnable);
		if (length > 0 && rate > 0)
			clock.postDelayed(endRunnable, (long) Math.ceil((length - getTime()) / rate));
	}

	private void reachEnd() {
		clock.removeCallbacks(endRunnable);
		position = length;
		playing = false;
		event(EventHandler.MediaPlayerEndReached);
	}

	private static File localFile(String mrl) {
		if (mrl.startsWith("file://"))
			return new File(Uri.decode(mrl.substring(7)));
		if (mrl.startsWith("/"))
			return new File(mrl);
		return null;
	}

	private void event(int event) {
		event(event, new Bundle());
	}

	/** Posts the event: the native player sends it from its own thread, after the call that caused it. */
	private void event(final int event, final Bundle data) {
		clock.post(new Runnable() {
			@Override
			public void run() {
				EventHandler.getInstance().callback(event, data);
			}
		});
	}

	/**
	 * A dvd:// MRL names a disc folder. Each title set VIDEO_TS/VTS_nn_0.IFO is a title ("Title nn"),
	 * and the title set's VOB parts VTS_nn_m.VOB (m from 1) stand for its chapters ("Chapter m").
	 * The keys count from 0 in file name order.
	 */
	private TreeMap<Integer, String> dvdParts(String pattern, String label) {
		TreeMap<Integer, String> parts = new TreeMap<Integer, String>();
		File folder = dvdFolder();
		String[] names = folder != null ? folder.list() : null;
		if (names == null)
			return parts;
		Arrays.sort(names);
		Pattern p = Pattern.compile(pattern);
		for (String name : names) {
			Matcher m = p.matcher(name);
			if (m.matches())
				parts.put(parts.size(), label + m.group(1));
		}
		return parts;
	}

	/** The VIDEO_TS folder of a dvd:// MRL, else null. */
	private File dvdFolder() {
		String mrl = currentIndex >= 0 ? mediaList.get(currentIndex) : "";
		return mrl.startsWith("dvd://") ? new File(Uri.decode(mrl.substring(6)), "VIDEO_TS") : null;
	}

	/** A DVD title's audio streams: the count at 0x202 of its VTS_nn_0.IFO; one for other media. */
	private int dvdAudioStreams() {
		Map<Integer, String> titles = getTitleTrackDescription();
		if (!titles.containsKey(title))
			return 1;
		File ifo = new File(dvdFolder(), "VTS_" + titles.get(title).substring(6) + "_0.IFO");
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(ifo, "r");
			in.seek(0x202);
			return Math.max(1, in.readUnsignedShort());
		} catch (IOException e) {
			return 1;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				// Closed
			}
		}
	}
}
