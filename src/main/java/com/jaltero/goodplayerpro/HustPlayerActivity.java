/*
 * Full-screen player that drives a LibVLC instance. It plays either media handed in by another
 * app's view intent or the current item of the shared PlaybackManager. onCreate wires the
 * overlays, surface, seek bar and listeners and turns the intent into mediaPath; onResume loads or
 * resumes that media, and onPause saves its position and the chosen subtitle files. LibVLC events
 * arrive on vlcEventHandler, and UI timing (overlay fade-out, progress ticks, surface resize, info
 * and lock-glow fades) runs as messages on uiHandler; both handlers drop a message when getOwner
 * yields no activity. Touch drags become volume, brightness or seek gestures, and the static
 * helpers take the activity as an argument so the separate listener classes can reach its state.
 */
package com.jaltero.goodplayerpro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings.SettingNotFoundException;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnMenuVisibilityListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.RepeatType;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.WeakServiceHandler;
import com.jaltero.goodplayer.gui.CompatErrorActivity;
import com.jaltero.goodplayer.gui.Dialogs;
import com.jaltero.goodplayer.gui.audio.CoverArtProvider;
import com.jaltero.goodplayer.interfaces.IAudioPlayer;
import com.jaltero.goodplayer.interfaces.IPlayerControl;
import com.jaltero.goodplayer.interfaces.IServiceConnectedCallback;
import com.jaltero.goodplayer.interfaces.OnPlayerControlListener;
import com.jaltero.goodplayer.widget.PlayerControlClassic;
import com.jaltero.network.StreamItem;
import com.jaltero.util.AppLog;
import com.jaltero.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * One activity acts as the LibVLC video output (IVideoPlayer receives setSurfaceSize), as the
 * PlaybackManager's audio player and service callback, and as the playlist popup's click and
 * dismiss listener.
 */
@SuppressWarnings("deprecation")
public class HustPlayerActivity extends SherlockActivity implements OnItemClickListener, OnDismissListener
																	, OnMenuVisibilityListener, IAudioPlayer, IServiceConnectedCallback, IVideoPlayer
{
	// libVLC
	LibVLC libVlc;
	/**
	 * Track id to display name for the current media, filled by loadTracks; null means the
	 * matching dialog shows nothing.
	 */
	Map<Integer, String> audioTracks;
	Map<Integer, String> spuTracks;
	/**
	 * DVD title and chapter maps are kept only when mediaPath is a DVD, and they decide whether
	 * the title and chapter buttons are visible.
	 */
	Map<Integer, String> dvdTitles;
	Map<Integer, String> dvdChapters;
	
	/**
	 * Tag passed to every log call in this activity.
	 */
	public final static String TAG = "HustPlayerActivity";
	public static String REACH_PLAYLIST_END = "com.jaltero.goodplayer.REACH_PLAYLIST_END";
	
	// uiHandler 消息
	private static final int FADE_OUT = 1;
	/**
	 * What uiHandler does with each of these is set in PlaybackUiHandler: hide the overlays,
	 * refresh progress once a second, lay out the surface, fade the info text, fade the lock glow.
	 */
	private static final int SHOW_PROGRESS = 2;
	private static final int SURFACE_SIZE = 3;
	private static final int INFO_FADE_OUT = 4;
	private static final int FADE_OUT_LOCK = 5;
	
	// 手势模式
	private static final int GESTURE_NONE = 0;
	/**
	 * A drag commits to a single mode until the next ACTION_DOWN resets it to GESTURE_NONE, so a
	 * gesture that starts as volume cannot turn into brightness or seek.
	 */
	private static final int GESTURE_VOLUME = 1;
	private static final int GESTURE_BRIGHTNESS = 2;
	private static final int GESTURE_SEEK = 3;
	
	private boolean vlcInitialized;
	int orientationMode;
	
	// 显示相关的变量
	int surfaceWidth;
	/**
	 * These are the surface buffer size, the visible video size and the sample aspect ratio last
	 * reported by LibVLC through setSurfaceSize; changeSurfaceSize reads them.
	 */
	int surfaceHeight;
	int videoWidth;
	int videoHeight;
	int aspectNum;
	int aspectDen;
	/**
	 * Index of the fit rule in changeSurfaceSize: 0 best fit, 1 fit width, 2 fit height, 3 fill, 4
	 * 16:9, 5 4:3, 6 the video's own size.
	 */
	int aspectMode = 0;
	
	// 系统
	private AudioManager audioManager;
	/**
	 * Upper bound of the music stream volume; the volume gesture scales drag distance against it.
	 */
	private int maxVolume;

	// 手势控制
	private int gestureMode;
	/**
	 * Raw screen coordinates of ACTION_DOWN; each move measures its distance from this point and
	 * not from the previous event.
	 */
	private float gestureStartX;
	private float gestureStartY;
	private float startVolume;
	private boolean brightnessGestureEnabled;
	/**
	 * Stays true until the first brightness gesture seeds the window brightness from the system
	 * setting.
	 */
	private boolean needsBrightnessSave = true;
	/**
	 * The shorter screen side in pixels, worked out on the first touch and used as the full-scale
	 * drag length for volume and brightness.
	 */
	private int screenSize;
	
	// 控件ID
	// interfaceOverlay
	private View sizeButton;
	private View lockOverlay;
	View lockGlowView = null;
	FrameLayout surfaceFrame;
	View dvdTitleButton;
	View dvdChapterButton;
	private View interfaceOverlay;
	// progressOverlay
	SeekBar seekBar;
	TextView timeText;
	TextView lengthText;
	TextView infoText;
	private View progressOverlay;
	private ProgressBar loadingSpinner;
	// optionOverlay
	private View optionOverlay;
	// 控制控件ID
	IPlayerControl playerControl;
	
	// actionbar
	private ActionBar actionBar;
	
	// menu选项
	MenuItem menuSystemInfo;
	MenuItem menuHardwareDecode;
	MenuItem menuBackground;
	MenuItem menuRepeatOnce;
	MenuItem menuRepeatAll;
	MenuItem menuShuffle;
	
	// 全局Handler
	final Handler uiHandler = new PlaybackUiHandler(this);
	
	// playbackManager
	PlaybackManager playbackManager;
	
	// VideoControl ID
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	String mediaPath;
	boolean seeking;
	boolean overlayShown;
	boolean showRemaining = false; // 剩余时间显示状态
	boolean locked = false; // 播放器是否处于锁定状态
	/**
	 * Sentinels: -1 means no audio track is waiting. For subtitles -2 means none waiting, because
	 * -1 is itself a value that applyPendingTracks hands to setSpuTrack.
	 */
	private int pendingAudioTrack = -1;
	private int pendingSpuTrack = -2;
	/**
	 * Index that libVlc.readMedia returned on the first load; once it is set, later loads call
	 * playIndex instead of reading the media again.
	 */
	private int playlistIndex = -1;
	
	/**
	 * True when the activity was opened by ACTION_VIEW. libVlc is then controlled directly and
	 * PlaybackManager's playlist is replaced by the local one.
	 */
	boolean isIntentMedia = false;
	private ArrayList<StreamItem> networkItems = new ArrayList<StreamItem>();
	/**
	 * Set when mediaPath is a network playlist. onResume then parses it into networkItems and
	 * builds the local playlist from them.
	 */
	private boolean isNetworkUri = false;
	
	// playlist
	ArrayList<MediaItem> playlist = new ArrayList<MediaItem>();
	
	int selectedIndex = -1;
	
	// 当前播放的媒体文件
	MediaItem currentItem = null;
	
	private ListView playlistView = null;
	private PopupWindow playlistPopup = null;
	private View rootView = null;
	
	private boolean backgroundPlayback = false;
	private ImageView coverImage = null;
	
	/**
	 * Set by onPause so that the next onResume skips the one-time load branches and does not
	 * reload the media.
	 */
	private boolean wasPaused = false;
	/**
	 * Filled by onPreferenceChanged and used once by resumePlayback to reopen the media at the
	 * saved position; resumeTime -1 means no position is pending.
	 */
	boolean wasPlayingBeforeChange = false;
	long resumeTime = -1;
	
	// 电池信息
	String batteryText="100%";
	/**
	 * 选择的字幕文件路径
	 */
	private ArrayList<String> subtitleFiles = new ArrayList<String>();
	/**
	 * Height to subtract from the display in changeSurfaceSize when the window is not fullscreen;
	 * it stays 0 in fullscreen mode.
	 */
	int statusBarHeight = 0;
	
	/*
     * Player Listeners
     */
	// libVLC播放器事件处理器
	private final Handler vlcEventHandler = new VlcEventHandler(this);
	
    // SeekBar 监听器
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);
    private final OnPlayerControlListener playerControlListener = new PlayerControlListener(this);
    
    // 屏幕旋转
    private final View.OnClickListener lockClickListener = new LockClickListener(this);
    private final View.OnClickListener lockGlowClickListener = new LockGlowClickListener(this);
    
    // 播放器尺寸调整
    private final View.OnClickListener sizeClickListener = new SizeClickListener(this);
    private final View.OnClickListener timeClickListener = new TimeClickListener(this);
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    final View.OnClickListener dvdTitleClickListener = new DvdTitleClickListener(this);
    final View.OnClickListener dvdChapterClickListener = new DvdChapterClickListener(this);
    
    /**
     * Turns a horizontal drag into a seek offset: the preview runs on ACTION_MOVE with apply
     * false, and ACTION_UP calls it with apply true to jump.
     */
    private void seekByGesture(float gradient, float distanceCm, boolean apply) {
		final float ignoreEpsilon = 1.0f;
		// 对SeekBar的拖动的有效化
		if (gradient > 0.5 || Math.abs(distanceCm) < ignoreEpsilon) return;
		// A gesture that already became volume or brightness never turns into seeking.
		if (gestureMode != GESTURE_SEEK && gestureMode != GESTURE_NONE) return;
		gestureMode = GESTURE_SEEK;
		if (!overlayShown) showOverlay(8000);
		long length = libVlc.getLength();
		long time = libVlc.getTime();
		// The offset grows with the fourth power of the drag in cm plus a 3 s base. Example: 4 cm
		// gives 600000 * 0.5^4 + 3000 = 40500 ms, 8 cm gives 603000 ms, and -4 cm gives -40500 ms.
		int delta = (int) (Math.signum(distanceCm) * (600000 * Math.pow(distanceCm / 8, 4) + 3000));
		
		// Clamp so that time + delta stays inside [0, length]. Example: at 50 s of a 60 s file,
		// +40.5 s shrinks to +10 s.
		if (delta > 0 && (delta + time > length))
			delta = (int) (length - time);
    	
		if (delta < 0 && (delta + time < 0))
			delta = (int) -time;
    	
		// A zero or negative length means the stream has no known duration, so nothing is set and
		// no target text is shown.
		if (apply && length > 0)
			libVlc.setTime(time + delta);
    	
		if (length > 0) // display jump time & target
		showInfoText(String.format("%s%s (%s)", (delta >= 0) ? "+" : "",
    			DeviceUtils.millisToString(delta), DeviceUtils.millisToString(time+delta)));
	}
    
    /**
     * Shows a string resource in the info line and restarts its one-second fade timer, so quick
     * repeated calls keep it visible.
     */
    private void showInfoText(int resId) {
    	infoText.setVisibility(View.VISIBLE);
    	infoText.setText(resId);
    	uiHandler.removeMessages(INFO_FADE_OUT);
    	uiHandler.sendEmptyMessageDelayed(INFO_FADE_OUT, 1000);
    }
    
    /**
     * 读取事件附带的数据
     */
    static void readEventData(Message message) {
    	message.getData().getInt("data");
    }
    
    private void showInfoText(String text) {
    	infoText.setVisibility(View.VISIBLE);
    	infoText.setText(text);
    	uiHandler.removeMessages(INFO_FADE_OUT);
    	uiHandler.sendEmptyMessageDelayed(INFO_FADE_OUT, 1000);
    }
    
    /**
     * fromUser hides the overlays at once, with no fade animation, as does a locked screen; the
     * pending FADE_OUT is dropped either way.
     */
    private void hideOverlay(boolean fromUser)
    {
    	if (overlayShown)
    	{
    		uiHandler.removeMessages(FADE_OUT);
    		AppLog.debug(TAG, "remove View!");
    		// The fade only runs for the timed hide, not when the user taps the controls away.
    		if (!fromUser && !locked) {
    			optionOverlay.startAnimation(AnimationUtils.loadAnimation(HustPlayerActivity.this,
    					android.R.anim.fade_out));
    			progressOverlay.startAnimation(AnimationUtils.loadAnimation(HustPlayerActivity.this,
    					android.R.anim.fade_out));
    			interfaceOverlay.startAnimation(AnimationUtils.loadAnimation(HustPlayerActivity.this,
    					android.R.anim.fade_out));
    		}
    		optionOverlay.setVisibility(View.INVISIBLE);
    		progressOverlay.setVisibility(View.INVISIBLE);
    		interfaceOverlay.setVisibility(View.INVISIBLE);
    		if (null != actionBar) {
    			actionBar.hide();
    		}
    		overlayShown = false;
    		
    		// Passing true hides the navigation bar again together with the overlays.
    		applySystemUiFlags(true);
    	}
    }
    
    /**
     * The fade is scheduled only when the glow was hidden, so repeated taps on a locked screen do
     * not stack FADE_OUT_LOCK messages.
     */
    final void showLockGlow() {
    	if (lockGlowView.getVisibility() != View.VISIBLE) {
    		lockGlowView.setVisibility(View.VISIBLE);
    		uiHandler.sendEmptyMessageDelayed(FADE_OUT_LOCK, 5000);
    	}
    }
    
    /**
     * The fade animation runs only if the glow is on screen; either way it ends up INVISIBLE.
     */
    public void fadeOutLock() {
    	if (lockGlowView.getVisibility() == View.VISIBLE) {
    		lockGlowView.startAnimation(AnimationUtils.loadAnimation(HustPlayerActivity.this,
    				android.R.anim.fade_out));
    	}
    	lockGlowView.setVisibility(View.INVISIBLE);
    }
    
    static void showDefaultOverlay(HustPlayerActivity activity) {
    	activity.showOverlay(8000);
    }
    
    static void showInfoResource(HustPlayerActivity activity, int resId) {
    	activity.showInfoText(resId);
    }
    
    /**
     * 显示提示文字,不自动隐藏
     */
    static void showInfoNoFade(HustPlayerActivity activity, String text) {
    	// Unlike showInfoText, this removes the pending INFO_FADE_OUT without scheduling a new
    	// one; hideInfo is the matching call that clears the text.
    	activity.infoText.setVisibility(View.VISIBLE);
    	activity.infoText.setText(text);
    	activity.uiHandler.removeMessages(INFO_FADE_OUT);
    }
    
    /**
     * A zero delay still sends the fade through the handler queue, so it runs after messages
     * already queued.
     */
    static void hideInfo(HustPlayerActivity activity) {
    	activity.uiHandler.sendEmptyMessageDelayed(INFO_FADE_OUT, 0);
    }
    
    static void showInfoString(HustPlayerActivity activity, String text) {
    	activity.showInfoText(text);
    }
    
    /**
     * 设置变化后记录播放位置,必要时重启libVLC并重新载入媒体
     */
    static void onPreferenceChanged(HustPlayerActivity activity, String key) {
    	// The position is captured before any restart, so playback can come back to where it was.
    	activity.wasPlayingBeforeChange = activity.libVlc.isPlaying();
    	activity.resumeTime = activity.libVlc.getTime();
    	// The resume point is moved back half a second, for example 30000 ms becomes 29500 ms.
    	activity.resumeTime -= 500;
    	// LibVLC is restarted only for the subtitle encoding, time stretching and chroma keys; any
    	// other key just reloads the media when the next check passes.
    	if (!key.equalsIgnoreCase("enable_iomx") && !key.equalsIgnoreCase("aout")
    			&& (key.equalsIgnoreCase("subtitles_text_encoding")
    			|| key.equalsIgnoreCase("enable_time_stretching_audio") || key.equalsIgnoreCase("chroma_format"))) {
    		LibVLC.restart(activity);
    	}
    	// The media is reopened here only when it was playing and both an item and a path are
    	// known.
    	if (activity.currentItem != null && activity.mediaPath != null && activity.wasPlayingBeforeChange) {
    		activity.libVlc.readMedia(activity.mediaPath, false);
    		activity.libVlc.setTime(activity.resumeTime);
    	}
    }
    
    /**
     * 更新进度条及时间显示,返回当前播放位置
     */
    static int updateProgress(HustPlayerActivity activity) {
    	// When libVlc is null it returns 0 and leaves the views unchanged. PlaybackUiHandler uses
    	// the returned position to align the next tick to a whole second.
    	int pos = 0;
    	if (activity.libVlc != null) {
    		pos = (int) activity.libVlc.getTime();
    		int length = (int) activity.libVlc.getLength();
    		activity.playerControl.setSeekable(length > 0);
    		// The seek bar works in milliseconds: max is the length and progress the current time.
    		activity.seekBar.setMax(length);
    		activity.seekBar.setProgress(pos);
    		if (activity.menuSystemInfo != null) {
    			activity.menuSystemInfo.setTitle(DateFormat.format("kk:mm", System.currentTimeMillis()));
    		}

    		if (pos >= 0) {
    			activity.timeText.setText(DeviceUtils.millisToString(pos));
    		}
    		// showRemaining changes only the length label. With length 60000 and pos 15000 it
    		// shows the 45000 ms left with a "- " prefix, and with an unknown length (0) it shows
    		// the length itself.
    		if (length >= 0) {
    			activity.lengthText.setText(
    					activity.showRemaining && length > 0 ?
    							"- "+DeviceUtils.millisToString(length - pos) : DeviceUtils.millisToString(length));
    		}
    	}
    	return pos;
    }
    
    /**
     * Subtitle files picked with the document chooser are collected in subtitleFiles. onResume
     * adds them to LibVLC and onPause saves them.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (data != null) {
            if (data.getDataString() == null) {
                AppLog.info(TAG, "Subtitle selection dialog was cancelled");
            }

            if (data.getData() != null) {
                String path = data.getData().getPath();
                // Request codes 10 and 20 differ only in the log line; the menu here starts the
                // chooser with 20, and both add the file.
                if (requestCode == 10) {
                    AppLog.info(TAG, "Specific subtitle file: " + path);
                } else if (requestCode == 20) {
                    AppLog.info(TAG, "Generic subtitle file: " + path);
                }
                subtitleFiles.add(data.getData().getPath());
            }
        }
	}

	@Override
	public void onBackPressed() {
    	Bundle extras = getIntent().getExtras();
        // Opened from the notification, back goes to the main screen and playback continues.
        // Otherwise, manager playback stops unless background playback is enabled (opened media
        // stops in onPause, which keeps where it stopped).
        if (extras != null && extras.containsKey(AudioService.FROM_NOTIFICATION_EXTRA)) {
        	returnToMain();
        } else {
        	SharedPreferences preferences = PreferenceManager
    				.getDefaultSharedPreferences(this);
        	boolean background = preferences.getBoolean("enable_background", false);
            if (!background && !isIntentMedia) {
                PlaybackManager.getInstance().stop();
            }
            super.onBackPressed();
        }
	}

	/**
	 * The surface is laid out again with the last values LibVLC reported; setSurfaceSize ignores
	 * the call while no video size is known (width * height == 0).
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	setSurfaceSize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, aspectNum, aspectDen);
    	super.onConfigurationChanged(newConfig);
	}
    
	/**
	 * The flag and window feature requests come before setContentView, as Android requires. The
	 * method then stops early, with finish, if LibVLC cannot be created.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// enable_fullscreen defaults to true; when it is off, the status bar height is measured so
		// the video can be placed below it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("enable_fullscreen", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (DeviceUtils.isHoneycombOrLater())
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        
        setContentView(R.layout.hust_player);
        
        if (!prefs.getBoolean("enable_fullscreen", true)) {
            Rect rect= new Rect();
            Window window= getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            statusBarHeight= rect.top;
            // The visible frame can report top 0 before layout. The height is then read through
            // reflection from the internal status_bar_height dimension, with 38 px as a last
            // fallback.
            if(statusBarHeight == 0) {
            	 try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int resId = Integer.parseInt(field.get(o).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(resId);
                    } catch(Exception e)
                {
                    e.printStackTrace();
                    statusBarHeight = 38;
                }
            }
        }
        // With no window background, only the video surface and the overlays are drawn.
        getWindow().setBackgroundDrawable(null);

        rootView = findViewById(android.R.id.content);

        loadingSpinner = (ProgressBar)findViewById(R.id.loading_spinner);

        if (DeviceUtils.isIcsOrLater()) {
            View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }

		optionOverlay = findViewById(R.id.option_overlay);
		progressOverlay = findViewById(R.id.progress_overlay);
		interfaceOverlay = findViewById(R.id.interface_overlay);
		
		dvdTitleButton = findViewById(R.id.player_overlay_dvd_title);
		dvdChapterButton = findViewById(R.id.player_overlay_dvd_chapter);
        timeText = (TextView) findViewById(R.id.player_overlay_time);
        timeText.setOnClickListener(timeClickListener);
        lengthText = (TextView) findViewById(R.id.player_overlay_length);
        lengthText.setOnClickListener(timeClickListener);
        infoText = (TextView) findViewById(R.id.player_overlay_info);
        
        brightnessGestureEnabled = prefs.getBoolean("enable_brightness_gesture", true);
        
        // The preference holds an ActivityInfo orientation constant as a string; 100 is handled in
        // the setRequestedOrientation call below, where computeOrientation fixes the current
        // orientation.
        orientationMode = Integer.valueOf(prefs.getString("screen_orientation_value", "0"));
        
        playerControl = new PlayerControlClassic(this);
        playerControl.setOnPlayerControlListener(playerControlListener);
        FrameLayout playerControlLayout = (FrameLayout)findViewById(R.id.player_control);
        playerControlLayout.addView((View)playerControl);

        lockOverlay = findViewById(R.id.lock_overlay);
        lockOverlay.setOnClickListener(lockClickListener);
        lockGlowView = findViewById(R.id.lock_overlay_glow);
        lockGlowView.setOnClickListener(lockGlowClickListener);

        sizeButton = findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(sizeClickListener);

        surfaceView = (SurfaceView) findViewById(R.id.player_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceFrame = (FrameLayout)findViewById(R.id.player_surface_frame);
        // YV12 is used only on Gingerbread or later; RV16 maps to RGB_565, and every other value,
        // including the default RV32, to RGBX_8888.
        String chroma = prefs.getString("chroma_format", "RV32");
        if(DeviceUtils.isGingerbreadOrLater() && chroma.equals("YV12")) {
            surfaceHolder.setFormat(ImageFormat.YV12);
        } else if (chroma.equals("RV16")) {
            surfaceHolder.setFormat(PixelFormat.RGB_565);
        } else {
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        }
        surfaceHolder.addCallback(surfaceCallback);
        
        seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Cleared before LibVLC is fetched; onCreate does not set it again afterwards.
        vlcInitialized = false;
        try {
			libVlc = DeviceUtils.getLibVlcInstance();
		} catch (LibVlcException e) {
			AppLog.info(TAG, "LibVLC initialisation failed");
			// When libVLC cannot be created, the error screen shows why and the player closes.
			// Everything after this point is skipped: event handler, action bar, intent media,
			// playback manager and battery receiver.
			startActivity(new Intent(this, CompatErrorActivity.class));
			finish();
			return;
		}
        
        EventHandler.getInstance().addHandler(vlcEventHandler);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setRequestedOrientation(orientationMode != 100 ? orientationMode : computeOrientation());
        
        actionBar = getSupportActionBar();
        if (null != actionBar) {
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_gray));
        	actionBar.addOnMenuVisibilityListener(this);
        	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        	actionBar.setDisplayShowHomeEnabled(false);
        }
        
        /*
         * 处理其他Intent发送来的Uri
         */
        if(getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
        	// Intent media is resolved into mediaPath here. MediaStore content uses its DATA
        	// column, the two mail attachment providers are copied into the Download folder first,
        	// other content URIs use their path, and non-content URIs use the full data string.
        	isIntentMedia = true;
            if(getIntent().getData().getScheme().equals("content")) {
                if(getIntent().getData().getHost().equals("media")) {
                    // The MediaStore DATA column holds a file path, which is turned into a URI for
                    // LibVLC.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = managedQuery(getIntent().getData(),
                            filePathColumn, null, null, null);
                    // Move to first row
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    mediaPath = LibVLC.PathToURI(cursor.getString(columnIndex));
                } else if (getIntent().getData().getHost().equals("com.fsck.k9.attachmentprovider")) {
                	try {
                        Cursor cursor = getContentResolver().query(getIntent().getData(), new String[]
                                {OpenableColumns.DISPLAY_NAME}, null, null, null);
                        cursor.moveToFirst();
                        String filename = cursor.getString(cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME));
                        cursor.close();
                        AppLog.debug(TAG, "Getting file " + filename + " from content:// URI");
                        // downloadTarget throws if the name leaves the Download folder, and the
                        // catch then shows the error dialog with mediaPath still null.
                        File target = downloadTarget(filename);
                        copyIntentData(target);
                        mediaPath = LibVLC.PathToURI(target.getPath());
                    } catch (Exception e) {
                        Log.e(TAG, "Couldn't download file from mail URI");
                        showErrorDialog();
                    }

                }
                else if (getIntent().getData().getHost().equals("gmail-ls")) {
                	try {
                        Cursor cursor = getContentResolver().query(getIntent().getData(), new String[]
                                {OpenableColumns.DISPLAY_NAME}, null, null, null);
                        cursor.moveToFirst();
                        String filename = cursor.getString(cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME));
                        cursor.close();
                        AppLog.debug(TAG, "Getting file " + filename + " from content:// URI");
                        File target = downloadTarget(filename);
                        copyIntentData(target);
                        mediaPath = LibVLC.PathToURI(target.getPath());
                    } catch (Exception e) {
                        Log.e(TAG, "Couldn't download file from mail URI");
                        showErrorDialog();
                    }
                }else {
                	// For any other content provider, the URI path is taken as the media path as
                	// it is.
                	mediaPath = getIntent().getData().getPath();
                }
            } else {
            	// For schemes such as file or http, the whole URI string is given to LibVLC.
            	mediaPath = getIntent().getDataString();
            }
        }
        
        // 判断是否为在线播放
        if (mediaPath != null) {
        	// Only a path that CommonUtils recognises as a network playlist switches onResume to
        	// playlist parsing.
        	if (CommonUtils.isNetworkPlaylist(mediaPath))
        		isNetworkUri = true;
        }
        
        coverImage = (ImageView)findViewById(R.id.audio_cover);
        
        playbackManager = PlaybackManager.getInstance();
        
        // The subtitle files chosen before (saved by onPause)
        String subtitles = getSharedPreferences("VlcSharedPreferences", MODE_PRIVATE).getString("VideoSubtitleFiles", null);
        // The list was written by onPause as a Base64 string of a serialized ArrayList. A read
        // failure only logs and keeps the empty list.
        if (subtitles != null) {
        	try {
        		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(subtitles, Base64.NO_WRAP)));
        		subtitleFiles = (ArrayList<String>) in.readObject();
        	} catch (Exception e) {
        		AppLog.warn(TAG, "Saved subtitle files can't be read");
        	}
        }
        
        // The same playerReceiver gets battery updates from here; onResume later registers it for
        // REACH_PLAYLIST_END as well.
        IntentFilter filter = new IntentFilter();  
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);  
        this.registerReceiver(playerReceiver, filter);
	}
	
	/**
	 * Builds the copy target under the external Download folder. The canonical-path prefix check
	 * throws for any name that resolves outside it, such as "../x".
	 */
	private static File downloadTarget(String filename) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/");
		File target = new File(base, filename);
		// The trailing separator stops a sibling folder whose name starts with "Download" from
		// passing the prefix check.
		String basePath = base.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return target;
	}

	/** Copies the content that the intent's URI names into the given file. */
	private void copyIntentData(File target) throws IOException {
		// Both streams are closed by try-with-resources, even when read or write throws.
		try (InputStream is = getContentResolver().openInputStream(getIntent().getData());
				OutputStream os = new FileOutputStream(target.getPath())) {
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream; a read of 0
			// bytes simply loops again.
			while(true) {
				len = is.read(buffer);
				if(len < 0) break;
				os.write(buffer, 0, len);
			}
		}
	}
	
	/**
	 * 设置了播放状态,显示正确的按钮
	 */
	private void syncPlayState() {
    	// Mirrors LibVLC's playing state onto the play/pause control; it does nothing before
    	// libVlc exists.
    	if (libVlc != null) {
	    	if (libVlc.isPlaying())
	    		playerControl.setState(true);
	    	else
	    		playerControl.setState(false);
    	}
    }
	
	/**
	 * Returns one of the Surface.ROTATION_* values. On Froyo or later getRotation is called
	 * through reflection and gives 0 if that fails; older systems use getOrientation.
	 */
	private int getDisplayRotation() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
        	int rotation = 0;
        	try {
				Method getRotation = display.getClass().getDeclaredMethod("getRotation");
				rotation = (Integer)getRotation.invoke(display);
			} catch (Exception e) {
			}
			return rotation;
        }
        else
        	return display.getOrientation();
	}
    
	/**
	 * Returns the ActivityInfo orientation that matches how the device is held now, so that
	 * locking keeps the current view.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	final int computeOrientation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int rotation = getDisplayRotation();
        
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int width = display.getWidth();
        int height = display.getHeight();
        // landscape starts as the current shape and is flipped for 90 and 270 degree rotations, so
        // it ends up telling whether the device's natural (rotation 0) orientation is landscape.
        boolean landscape = width > height;

        // Example: a phone that is portrait at rest, turned to ROTATION_90, has width > height, so
        // landscape flips to false. The second switch has no case for 90, so LANDSCAPE remains.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
            landscape = !landscape;
        }

        // This switch covers devices whose natural orientation is landscape, where rotation 90
        // means the device is held as portrait.
        if (landscape)
            switch (rotation) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                break;
            }
        else
            switch (rotation) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                break;
            }
        return orientation;
    }
    
    /**
     * Media opened by intent is paused in LibVLC directly, while playlist media goes through
     * PlaybackManager. Either way the screen may turn off again.
     */
    static void pausePlayback(HustPlayerActivity activity) {
    	if (activity.isIntentMedia) {
    		activity.libVlc.pause();
    	} else {
    		activity.playbackManager.pause();
    	}
    	activity.surfaceView.setKeepScreenOn(false);
    }
    
    /**
     * Refreshes the screen for the current item: audio files hide the video frame and show cover
     * art (512 px, with a default thumbnail as fallback), video shows the surface. It then updates
     * the title, menu clock and battery text and starts the progress ticks.
     */
    final void updateMediaInfo() {
    	// For intent media currentItem is set in onResume and must not be replaced by the
    	// manager's item.
    	if (!isIntentMedia) {
    		currentItem = playbackManager.getCurrentMedia();
    	}
    	
    	if (currentItem != null) {
    		mediaPath = currentItem.getLocation();
    		// 通过文件类型判断是否为音频,然后显示封面图标,默认图标,
    		if (CommonUtils.isAudio(currentItem.getLocation())) {
    			// The audio check uses the item's location, so the choice follows the file type
    			// rather than the stream content.
    			surfaceFrame.setVisibility(View.GONE);
    			coverImage.setVisibility(View.VISIBLE);
    			Bitmap bitmap = CoverArtProvider.getCover(this, currentItem, 512);
    			if (bitmap != null) {
    				coverImage.setImageBitmap(bitmap);
    			} else {
    				coverImage.setImageResource(R.drawable.thumbnail);
    			}
    			loadingSpinner.setVisibility(View.GONE);
    		} else {
    			coverImage.setVisibility(View.GONE);
    			surfaceFrame.setVisibility(View.VISIBLE);
    		}
    		// A delayed UpdateInfoRunnable is posted 500 ms later.
    		uiHandler.postDelayed(new UpdateInfoRunnable(HustPlayerActivity.this), 500);
    		if (actionBar != null) {
    			actionBar.setTitle(currentItem.getTitle());
    		}
    		if (menuSystemInfo != null) {
    			menuSystemInfo.setTitle(DateFormat.format("kk:mm", System.currentTimeMillis()));
    		}
    		if (menuBatteryInfo != null) {
    			menuBatteryInfo.setTitle(batteryText);
    		}
    		// This first SHOW_PROGRESS starts the self-repeating progress loop in
    		// PlaybackUiHandler.
    		Message message = uiHandler.obtainMessage(SHOW_PROGRESS);
    		uiHandler.sendMessage(message);
    	}
    }
    
    /**
     * A position saved by onPreferenceChanged wins: the media is read again, seeked, and the
     * marker reset so that it is used only once.
     */
    static void resumePlayback(HustPlayerActivity activity) {
    	if (activity.wasPlayingBeforeChange && activity.resumeTime >= 0) {
    		activity.libVlc.readMedia(activity.mediaPath, false);
    		activity.libVlc.setTime(activity.resumeTime);
    		activity.wasPlayingBeforeChange = false;
    		activity.resumeTime = -1;
    	} else if (activity.isIntentMedia) {
    		activity.libVlc.play();
    	} else {
    		activity.playbackManager.play();
    	}
    	activity.surfaceView.setKeepScreenOn(true);
    }
    
    /**
     * CLEAR_TOP with REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking
     * a new one, and this player then finishes.
     */
    final void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    
    /**
     * Only playlist playback can skip, so intent media ignores it. If the local playlist is empty
     * or the manager has no playable item, the user is sent back to the main screen.
     */
    static void playNext(HustPlayerActivity activity) {
    	if (!activity.isIntentMedia) {
    		activity.playbackManager.next();
    		activity.currentItem = activity.playbackManager.getCurrentMedia();
    		// The check uses the activity's own playlist field, which onServicesConnected replaced
    		// with the manager's list.
    		if (activity.playlist != null && activity.playlist.size() != 0
    				&& activity.currentItem != null && activity.currentItem.getLocation() != null) {
    			activity.mediaPath = activity.currentItem.getLocation();
    			activity.uiHandler.sendEmptyMessage(SHOW_PROGRESS);
    			activity.updateMediaInfo();
    		} else {
    			activity.returnToMain();
    		}
    	}
    }
    
    static void playPrevious(HustPlayerActivity activity) {
    	if (!activity.isIntentMedia) {
    		activity.playbackManager.previous();
    		activity.currentItem = activity.playbackManager.getCurrentMedia();
    		if (activity.playlist != null && activity.playlist.size() != 0
    				&& activity.currentItem != null && activity.currentItem.getLocation() != null) {
    			activity.mediaPath = activity.currentItem.getLocation();
    			activity.uiHandler.sendEmptyMessage(SHOW_PROGRESS);
    			activity.updateMediaInfo();
    		} else {
    			activity.returnToMain();
    		}
    	}
    }
    
    /**
     * With sensor rotation the orientation is pinned. Jelly Bean MR2 and later use
     * SCREEN_ORIENTATION_LOCKED; older systems pin the orientation that computeOrientation works
     * out.
     */
    static void lockScreen(HustPlayerActivity activity) {
    	if (activity.orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    		} else {
    			activity.setRequestedOrientation(activity.computeOrientation());
    		}
    	}
    	// The overlays go away with no animation and the lock glow appears for 5 s; onTouchEvent
    	// then only brings the glow back.
    	activity.showInfoText(R.string.locked);
    	activity.hideOverlay(true);
    	activity.lockGlowView.setVisibility(View.VISIBLE);
    	activity.uiHandler.sendEmptyMessageDelayed(FADE_OUT_LOCK, 5000);
    }
    
    /**
     * Turns sensor rotation back on only when that was the saved mode, and enables the time and
     * seek controls again.
     */
    static void unlockScreen(HustPlayerActivity activity) {
    	if (activity.orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    	activity.showInfoText(R.string.unlocked);
    	activity.timeText.setEnabled(true);
    	activity.seekBar.setEnabled(true);
    	activity.lengthText.setEnabled(true);
    	// While locked, showOverlay sets overlayShown without showing any view. Resetting it here
    	// makes the next call really show the overlays.
    	activity.overlayShown = false;
    	activity.showOverlay(8000);
    	activity.lockGlowView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 根据视频尺寸和显示模式调整画面大小
     */
    static void changeSurfaceSize(HustPlayerActivity activity) {
		// get display
		int sw = activity.getWindow().getDecorView().getWidth();
		// Sizes come from the decor view, so they are 0 before the first layout, and the check
		// below then returns.
		int sh = activity.getWindow().getDecorView().getHeight();
		
		double dw = sw;
		double dh = sh;
		
		// 按当前屏幕方向校正宽高
		boolean isPortrait = activity.getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_PORTRAIT;
		// Right after a rotation the decor view can still hold the old shape. Width and height are
		// swapped whenever they disagree with the configured orientation.
		if((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
			dw = sh;
			dh = sw;
		}
		dh -= activity.statusBarHeight;
		
		// Nothing is laid out until both the display and the video surface have a non-zero area.
		if (dw * dh == 0 || activity.surfaceWidth * activity.surfaceHeight == 0) {
			AppLog.warn(TAG, "Invalid surface size");
			return;
		}
		
		// compute size from video
		double ar, vw;
		// The sample aspect ratio stretches the video width. Example: 720x576 with SAR 16:15 gives
		// vw = 768 and ar = 768/576 ≈ 1.33.
		double sar = (double) activity.aspectNum / activity.aspectDen;
		double dar = dw / dh;
		
		// set display size
		if (sar == 1.0) {
            // No indication about the density, assuming 1:1
            vw = activity.videoWidth;
            ar = (double)activity.videoWidth / activity.videoHeight;
        } else {
        	vw = sar * activity.videoWidth;
        	ar = vw / activity.videoHeight;
        }
		
		// dw and dh start as the whole display and each mode shrinks one of them. Example: a
		// 1920x1080 display and ar 1.33 in mode 0 give dar 1.78 ≥ ar, so dw = 1080 * 1.33 = 1440.
		switch (activity.aspectMode) {
		case 0:
			if (dar < ar)
                dh = dw / ar;
            else
                dw = dh * ar;
			break;
		// Mode 1 keeps the full width and derives the height, which may be taller than the
		// display; the frame then crops the video.
		case 1:
			dh = dw / ar;
			break;
		case 2:
			dw = dh * ar;
			break;
		// Mode 3 keeps the whole display area, so the video is stretched to fill it.
		case 3:
			break;
		// Modes 4 and 5 fit a fixed 16:9 or 4:3 box in the display, ignoring the video's own
		// ratio.
		case 4:
			ar = 16.0/9;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case 5:
			ar = 4.0/3;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		// Mode 6 uses the video's own size in pixels, SAR-corrected for the width.
		case 6:
			dw = vw;
			dh = activity.videoHeight;
			break;
		default:
			break;
		}
		
		// The buffer stays at LibVLC's surface size. The SurfaceView is scaled by surface/visible,
		// so when the buffer is padded past the visible picture the visible part alone fills the
		// frame of size dw x dh, which crops the padding.
		activity.surfaceHolder.setFixedSize(activity.surfaceWidth, activity.surfaceHeight);
        ViewGroup.LayoutParams lp = activity.surfaceView.getLayoutParams();
        lp.width = (int)Math.ceil(dw * activity.surfaceWidth / activity.videoWidth);
        lp.height = (int)Math.ceil(dh * activity.surfaceHeight / activity.videoHeight);
        activity.surfaceView.setLayoutParams(lp);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)
        		activity.surfaceFrame.getLayoutParams();
        frameParams.width = (int)Math.floor(dw);
        frameParams.height = (int)Math.floor(dh);
        // Half the status bar height is used as a top margin on the frame.
        frameParams.setMargins(0, activity.statusBarHeight / 2, 0, 0);
        activity.surfaceFrame.setLayoutParams(frameParams);
        
        activity.surfaceView.invalidate();
    }
    
    /**
     * 显示DVD标题选择对话框
     */
    static void showTitleDialog(HustPlayerActivity activity) {
    	// Titles are listed in ascending id order, and the dialog pre-selects the row of the title
    	// LibVLC reports as current, or row 0 if none matches.
    	if (activity.dvdTitles != null) {
    		Set<Integer> keySet = activity.dvdTitles.keySet();
    		ArrayList<Integer> list = new ArrayList<Integer>(keySet);
    		Collections.sort(list);
    		String titleName[] = new String[activity.dvdTitles.size()];
    		int index = 0, item = 0;
    		for (int i : list) {
    			titleName[index] = activity.dvdTitles.get(i);
    			item = (i == activity.libVlc.getTitle()) ? index : item;
    			index++;
    		}
    		AlertDialog dialog = new AlertDialog.Builder(activity)
    			.setTitle(R.string.title)
    			.setSingleChoiceItems(titleName, item, new TitleSelectListener(activity, titleName)).create();
    		dialog.setCanceledOnTouchOutside(true);
    		dialog.setOwnerActivity(activity);
    		dialog.show();
    	}
    }
    
    /**
     * 显示DVD章节选择对话框
     */
    static void showChapterDialog(HustPlayerActivity activity) {
    	// Same layout as the title dialog. The current chapter is read once before the loop rather
    	// than once per row.
    	if (activity.dvdChapters != null) {
    		Set<Integer> keySet = activity.dvdChapters.keySet();
    		ArrayList<Integer> list = new ArrayList<Integer>(keySet);
    		Collections.sort(list);
    		String chapterName[] = new String[activity.dvdChapters.size()];
    		int currentChapter = activity.libVlc.getChapter();
    		int index = 0, item = 0;
    		for (int i : list) {
    			chapterName[index] = activity.dvdChapters.get(i);
    			item = (i == currentChapter) ? index : item;
    			index++;
    		}
    		AlertDialog dialog = new AlertDialog.Builder(activity)
    			.setTitle(R.string.chapter)
    			.setSingleChoiceItems(chapterName, item, new ChapterSelectListener(activity, chapterName)).create();
    		dialog.setCanceledOnTouchOutside(true);
    		dialog.setOwnerActivity(activity);
    		dialog.show();
    	}
    }
    
    /**
     * 开始播放时读取音轨、字幕、DVD标题和章节
     */
    static void loadTracks(HustPlayerActivity activity) {
		
        // The audio track map, and so the audio dialog, is kept only when LibVLC counts more than
        // two audio tracks.
        if (activity.libVlc.getAudioTracksCount() > 2) {
        	activity.audioTracks = activity.libVlc.getAudioTrackDescription();
        	// For DVDs the track with the highest id is selected. With no entries the method
        	// returns here and skips the subtitle, stored-track and DVD steps.
        	if (activity.mediaPath != null && CommonUtils.isDvd(activity.mediaPath)) {
        		int track = -1;
        		for (Map.Entry<Integer, String> entry : activity.audioTracks.entrySet()) {
	                if (entry.getKey() > track) track = entry.getKey();
	            }
        		if (track < 0) return; // no audio
        		activity.libVlc.setAudioTrack(track);
        	}
        } else {
        	activity.audioTracks = null;
        }
        
        if (activity.libVlc.getSpuTracksCount() > 0) {
        	activity.spuTracks = activity.libVlc.getSpuTrackDescription();
        } else {
        	activity.spuTracks = null;
        }
        
        // Tracks stored in ServerStore for this path win over the DVD choice. Audio must be ≥ 0
        // and subtitles ≥ -1, the same sentinels as the pending fields.
        if (activity.mediaPath != null) {
        	MediaItem mediaItem = ServerStore.getInstance(activity).getMedia(activity.mediaPath);
			if (mediaItem != null) {
				if (mediaItem.getAudioTrack() >= 0) {
					activity.libVlc.setAudioTrack(mediaItem.getAudioTrack());
    			}
    			if (mediaItem.getSpuTrack() >= -1) {
    				activity.libVlc.setSpuTrack(mediaItem.getSpuTrack());
    			}
			}
        }

        // Title and chapter buttons get listeners only when LibVLC reports titles; otherwise both
        // maps are cleared and both buttons hidden.
        if (activity.mediaPath != null && CommonUtils.isDvd(activity.mediaPath)) {
        	if (activity.libVlc.getTitleCount() > 0) {
            	if (activity.libVlc.getTitleCount() > 0) {
                    activity.dvdTitles = activity.libVlc.getTitleTrackDescription();
                    activity.dvdTitleButton.setVisibility(View.VISIBLE);
                    activity.dvdTitleButton.setOnClickListener(activity.dvdTitleClickListener);
                } else {  // no dvd
                	activity.dvdTitles = null;
                    activity.dvdTitleButton.setVisibility(View.INVISIBLE);
                    activity.dvdTitleButton.setOnClickListener(null);
                }
                // Chapters are read for whichever title is playing now, so the chapter list
                // matches the current title.
                int currentTitle = activity.libVlc.getTitle();

                activity.dvdChapters = activity.libVlc.getChapterTrackDescriptionForTitleIndex(currentTitle);
                if (activity.dvdChapters != null && !(activity.dvdChapters.isEmpty())) {
                    activity.dvdChapterButton.setVisibility(View.VISIBLE);
                    activity.dvdChapterButton.setOnClickListener(activity.dvdChapterClickListener);
                } else { // no dvd chapters
                    activity.dvdChapterButton.setVisibility(View.INVISIBLE);
                    activity.dvdChapterButton.setOnClickListener(null);
                }
            } else {  // no container
            	activity.dvdChapters = null;
            	activity.dvdTitles = null;
                activity.dvdTitleButton.setVisibility(View.INVISIBLE);
                activity.dvdChapterButton.setVisibility(View.INVISIBLE);
            }
        } else {
        	activity.dvdChapters = null;
        	activity.dvdTitles = null;
            activity.dvdTitleButton.setVisibility(View.INVISIBLE);
            activity.dvdChapterButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 应用之前保存的音轨和字幕轨道
     */
    static void applyPendingTracks(HustPlayerActivity activity) {
        // Runs after loadTracks on MediaPlayerPlaying, so tracks saved for intent media are
        // applied after any stored or DVD defaults. Each value is applied once and then reset to
        // its sentinel.
        if (activity.pendingAudioTrack >= 0) {
        	activity.libVlc.setAudioTrack(activity.pendingAudioTrack);
        	activity.pendingAudioTrack = -1;
		}
		if (activity.pendingSpuTrack >= -1) {
			activity.libVlc.setSpuTrack(activity.pendingSpuTrack);
			activity.pendingSpuTrack = -2;
		}
    }
    
    /**
     * The id of the track (or title, chapter) a choice dialog lists under name; null if none.
     */
    static Integer keyOf(Map<Integer, String> tracks, String name) {
    	// Linear search in the map's iteration order. If two tracks share a display name, the
    	// first one found is returned.
    	for (Map.Entry<Integer, String> entry : tracks.entrySet()) {
    		if (entry.getValue().equals(name))
    			return entry.getKey();
    	}
    	return null;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not activities, such as a service, start the
     * player.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HustPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    static void fadeOutOverlay(HustPlayerActivity activity) {
    	activity.hideOverlay(false);
    }
    
    /**
     * The one-second progress loop keeps going only while the overlay is visible, the user is not
     * dragging the seek bar, and LibVLC is playing; otherwise the next showOverlay restarts it.
     */
    static boolean canUpdateProgress(HustPlayerActivity activity) {
    	return activity.seeking == false && activity.overlayShown && activity.libVlc.isPlaying();
    }
    
    /**
     * Animates the fade only when the text is showing, then hides it so a later showInfoText
     * starts from invisible.
     */
    static void fadeOutInfo(HustPlayerActivity activity) {
    	if (activity.infoText.getVisibility() == View.VISIBLE)
    		activity.infoText.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
    	activity.infoText.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Found with indexOf, so equals decides which entry matches; -1 means no item or an item not
     * in the list.
     */
    public int getCurrentMediaIndex() {
        if (currentItem != null)
            return playlist.indexOf(currentItem);
        else
            return -1;
    }
    
    /**
     * The activated layout on Honeycomb and later marks the checked row, the one that
     * onOptionsItemSelected sets to the current item.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ListAdapter getPlaylistAdapter() {
        ArrayAdapter<MediaItem> adapter;
        if ( DeviceUtils.isHoneycombOrLater() ) {
            adapter = new ArrayAdapter<MediaItem>(HustPlayerActivity.this,
                    android.R.layout.simple_list_item_activated_1,
                    playlist);
        } else {
            adapter = new ArrayAdapter<MediaItem>(HustPlayerActivity.this,
                    android.R.layout.simple_list_item_1,
                    playlist);
        }
        return adapter;
    }

    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
     	// 初始化菜单
     	MenuInflater inflater = getSupportMenuInflater();
     	inflater.inflate(R.menu.video_player_menu, menu);
     	
     	menuSystemInfo = menu.findItem(R.id.video_player_menu_system_info);
     	menuBatteryInfo = menu.findItem(R.id.video_player_menu_battery_info);
     	// Called here because the clock and battery items only exist once the menu is inflated, so
     	// their titles can be set right away.
     	updateMediaInfo();
     	
     	menuHardwareDecode = menu.findItem(R.id.video_player_menu_hardware_decode);
     	menuBackground = menu.findItem(R.id.video_player_menu_playback_background);
     	menuRepeatOnce = menu.findItem(R.id.video_player_menu_playback_repeat_once);
     	menuRepeatAll = menu.findItem(R.id.video_player_menu_playback_repeat_all);
     	menuShuffle = menu.findItem(R.id.video_player_menu_playback_shuffle);
     	return super.onCreateOptionsMenu(menu);
 	}
     
     /**
      * audioManager is cleared so that onTouchEvent cannot use it after destruction.
      */
     @Override
     protected void onDestroy() {
    	super.onDestroy();
    	// Without libVLC, onCreate stopped before the receiver and handler were registered.
    	if (libVlc == null)
    		return;
     	unregisterReceiver( playerReceiver );
        EventHandler.getInstance().removeHandler(vlcEventHandler);
        audioManager = null;
    }

    /**
     * The playlist popup made the overlay last an hour; closing it brings back the usual 8 s
     * timeout.
     */
    @Override
    public void onDismiss() {
        showOverlay(8000);
        AppLog.warn(TAG, "dimiss popup playlist");
    }

    /**
     * 播放用户在播放列表中点选的项目
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The popup is dismissed first, which through onDismiss re-arms the overlay timeout before
    	// the new item starts.
    	playlistPopup.dismiss();
        onPlaylistItemClick(position);
    }
    
    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
    	AppLog.info(TAG, "ActionBar menu isVisible:" + isVisible);
    	// An hour-long timeout keeps the overlay up while the menu is open; closing it brings back
    	// the 8 s timeout.
    	if (isVisible) {
    		showOverlay(3600000);
    	} else {
    		showOverlay(8000);
    	}
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        switch (item.getItemId()) {
	        case R.id.video_player_menu_playlist:
	            if (!isIntentMedia) {
	            	// The popup and its list are built once and reused. They are bound to the
	            	// playlist list at that moment, so a later replacement of the list object is
	            	// not shown.
	            	if (playlistPopup == null) {
		            	playlistView = new ListView(this);
		            	playlistView.setAdapter(getPlaylistAdapter());
		            	playlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		                playlistView.setOnItemClickListener(this);
		                playlistPopup = new PopupWindow(playlistView, 500, 600, true);
		                playlistPopup.setFocusable(true);
		                playlistPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		                playlistPopup.setOnDismissListener(this);
		                playlistPopup.setOutsideTouchable(true);
	            	}
	            	
	            // The popup is placed at the top right, just below the action bar, by offsetting
	            // the root view's screen position by the bar height.
	            int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                int actionBarHeight = 0;
                if (actionBar != null)
                    actionBarHeight = actionBar.getHeight();
                playlistPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP,
                        location[0], actionBarHeight + location[1]);

	            showOverlay(3600000);

                // Scrolls to and checks the current item so that the open list shows what is
                // playing.
                int currentMedia = getCurrentMediaIndex();
                if (currentMedia != -1) {
                    playlistView.setSelection(currentMedia);
                    playlistView.setItemChecked(currentMedia, true);
                }	            	
	            }
	        	break;
	        case R.id.video_player_menu_hardware_decode:
                // Row 0 of the decoder list is the hardware decoder (IOMX) and row 1 the software
                // one.
                int selected = !libVlc.useIOMX() ? 1 : 0;
                AlertDialog dialog = new AlertDialog.Builder(this)
                		.setTitle(R.string.video_player_choose_decoder)
                		.setSingleChoiceItems(R.array.video_player_decoder, selected,
                                new DecoderSelectListener(this, selected)
                        ).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOwnerActivity(HustPlayerActivity.this);
                dialog.show();
	        	break;
	        case R.id.video_player_menu_subtitle_track:
				showSubtitleTrackDialog();
				break;
	        case R.id.video_player_menu_subtitle_file:
	        	// Request code 20 routes the picked file to onActivityResult, which adds it to
	        	// subtitleFiles.
	        	startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 20);
	        	break;
	        case R.id.video_player_menu_audio_track:
	            showAudioTrackDialog();
	        	break;
	        case R.id.video_player_menu_playback_background:
	        	// Only the preference is written here; onPause reads backgroundPlayback to decide
	        	// between moving to the background and pausing.
	        	backgroundPlayback = !backgroundPlayback;
	            editor.putBoolean("enable_background", backgroundPlayback);
	            editor.commit();
	            break;
	        case R.id.video_player_menu_playback_repeat_once:
	            // The two repeat items work as a pair. Turning one off falls back to
	            // RepeatType.ONCE with "0", and onPrepareOptionsMenu reads the stored string as a
	            // RepeatType.values() index.
	            menuRepeatOnce.setChecked(!menuRepeatOnce.isChecked());
                if (menuRepeatOnce.isChecked()) {
                    playbackManager.setRepeatType(RepeatType.SINGLE);
                    editor.putString("repeat_type", "1");
                    editor.commit();
                } else {
                	playbackManager.setRepeatType(RepeatType.ONCE);
                    editor.putString("repeat_type", "0");
                    editor.commit();
                }
	            break;
	        case R.id.video_player_menu_playback_repeat_all:
	        	menuRepeatAll.setChecked(!menuRepeatAll.isChecked());
                if (menuRepeatAll.isChecked()) {
                	playbackManager.setRepeatType(RepeatType.All);
                    editor.putString("repeat_type", "2");
                    editor.commit();
                } else {
                	playbackManager.setRepeatType(RepeatType.ONCE);
                    editor.putString("repeat_type", "0");
                    editor.commit();
                }
	        	break;
	        case R.id.video_player_menu_playback_shuffle:
                // The stored flag is read back from the manager after toggling, so preference and
                // manager state stay the same.
                playbackManager.toggleShuffle();
                editor.putBoolean("enable_shuffle", playbackManager.isShuffle());
                editor.commit();
            	break;
	        case R.id.video_player_menu_more_control:
	        	Dialogs.showMoreControls(HustPlayerActivity.this);
	            break;
	        default:
	            break;
	        }

        return true;
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    	
    	wasPaused = true;
    	
    	// Media opened from another app is stopped, and where it stopped is kept for the next time
    	// it is opened (see onResume; 0 at the end). Manager playback either moves to the
    	// background or pauses, depending on the menu setting.
    	if (isIntentMedia) {
    		// A position at or past the end is stored as 0, so the next open starts over; known
    		// items keep it in ServerStore, others in the VideoResumeTime preference that onResume
    		// reads once.
    		long time = libVlc.getTime() < libVlc.getLength() ? libVlc.getTime() : 0;
    		if (mediaPath != null && ServerStore.getInstance(this).mediaItemExists(mediaPath))
    			ServerStore.getInstance(this).updateMedia(mediaPath, ServerStore.MediaField.MEDIA_TIME, time);
    		else
    			getSharedPreferences("VlcSharedPreferences", MODE_PRIVATE).edit().putLong("VideoResumeTime", time).commit();
    		libVlc.stop();
    	} else if (backgroundPlayback && playbackManager.isPlaying()) {
    		playbackManager.moveToBackground();
    	} else if (!backgroundPlayback && playbackManager.isPlaying()) {
    		playbackManager.pause();
    	}
    	
    	// The screen may sleep while the player is hidden; onResume sets the flag again.
    	surfaceView.setKeepScreenOn(false);
    	
    	// Save selected subtitle files
        SharedPreferences preferences = getSharedPreferences("VlcSharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String serialized = null;
        // With no files the saved value is written as null, which clears the entry so onCreate
        // restores nothing.
        if (subtitleFiles.size() > 0) {
            Log.d(TAG, "Saving selected subtitle files");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(subtitleFiles);
                serialized = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            } catch (IOException ignored) {}
        }
        // The serialized value can also stay null if serialization throws, which drops the saved
        // list.
        editor.putString("VideoSubtitleFiles", serialized);
        editor.commit();
    	
    	// 解注册播放器及播放服务
    	PlaybackManager.getInstance().unbind(this);
    	playbackManager.removeAudioPlayer(this);
    	playbackManager.removeServiceConnectedCallback(this);
    }
    
    /**
     * React to the user clicking on a playlist item
     */
    public void onPlaylistItemClick(int which) {
    	// An index beyond the manager's playlist means the shown list no longer matches, so the
    	// user is sent back to the main screen.
    	if (playbackManager.getPlaylist() == null || playbackManager.getPlaylist().size() <= which) {
    		// 异常情况 返回到播放列表
    		returnToMain();
    		return;
    	}
    	
    	// Choosing the item that is already playing does nothing.
    	if (currentItem.equals(playbackManager.getPlaylist().get(which))) {
    	} else {
    		playbackManager.playAt(which); // 由于显示的播放列表是正序的,所以直接定位数组的位置
    		currentItem = playbackManager.getCurrentMedia();
    		updateMediaInfo();
    	}
    }
    
	/**
	 * Runs each time the menu opens. It reloads background, repeat and shuffle settings from
	 * preferences and pushes them into PlaybackManager so menu, preferences and manager agree.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// background playback
		backgroundPlayback = pref.getBoolean("enable_background", false);
        menuBackground.setChecked(backgroundPlayback);
        
        // repeat mode
        int index = Integer.valueOf(pref.getString("repeat_type", "0"));
        // Both repeat items are cleared first so that only the stored mode ends up checked.
        // Example: "2" checks repeat all only.
        menuRepeatOnce.setChecked(false);
    	menuRepeatAll.setChecked(false);
    	playbackManager.setRepeatType(RepeatType.values()[index]);
        switch (index) {
        	case 0: // no repeat
        		menuRepeatOnce.setChecked(false);
    			menuRepeatAll.setChecked(false);
        		break;
        	case 1: // repeat once
        		menuRepeatOnce.setChecked(true);
        		break;
        	case 2: // repeat all
        		menuRepeatAll.setChecked(true);
        		break;
        	default:
        		menuRepeatOnce.setChecked(false);
    			menuRepeatAll.setChecked(false);
        		break;
        }
        
        // shuffle
        boolean shuffle = pref.getBoolean("enable_shuffle", false);
        // Shuffle is toggled only when the manager and the preference differ, since toggleShuffle
        // has no setter form.
        if (playbackManager.isShuffle() ^ shuffle) {
        	playbackManager.toggleShuffle();
        }
        menuShuffle.setChecked(shuffle);
        
        // hardware decode
		menuHardwareDecode.setTitle(libVlc.useIOMX() 
				? R.string.video_player_menu_hardware_decode : R.string.video_player_menu_software_decode);
    
    	return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * After a restore the playlist fields hold no real item, so the player gives up and returns to
     * the main screen.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (playlist == null || playlist.size() == 0 
     		   || currentItem == null || currentItem.getLocation() == null) {
     		  returnToMain();
     	 }
	}

    /**
     * Binds to PlaybackManager and then loads media. Since onPause sets wasPaused, the load
     * branches run only on the first resume after onCreate.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	PlaybackManager.getInstance().bind(this);
    	playbackManager.addAudioPlayer(this);
    	playbackManager.addServiceConnectedCallback(this);
    	surfaceView.setKeepScreenOn(true);
    	
    	if (wasPaused) {
    		wasPaused = false;
    	} else if (isNetworkUri) {
    		CommonUtils.parsePlaylist(getIntent().getData().getPath(), networkItems);
    		for (StreamItem item : networkItems) {
    			MediaItem mediaItem = new MediaItem(item.getUrl(), false);
    			mediaItem.setTitle(item.getName());
    			playlist.add(mediaItem);
    		}
    		
    		if (playlist.size() > 0) {
    			currentItem = playlist.get(0);
    			String title = CommonUtils.getFileName(currentItem.getTitle());
    			// The first title is URL-decoded, for example "My%20Song" becomes "My Song". A
    			// malformed escape leaves the title as it was.
    			try {
					title = URLDecoder.decode(title,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
    			currentItem.setTitle(title);
    		}
    		
    		// A previous readMedia index is replayed; otherwise the first item is read, as long as
    		// its location is not empty.
    		if (playlistIndex >= 0) {
    			libVlc.playIndex(playlistIndex);
    		} else if (currentItem != null && currentItem.getLocation().length() > 0){
    			playlistIndex = libVlc.readMedia(currentItem.getLocation(), false);
    		}
    		
    		libVlc.applyEqualizer();
    	} else if (mediaPath != null) {
    		// For intent media the local playlist is rebuilt to hold just this one item.
    		playlist.clear();
    		
    		if (playlistIndex >= 0) {
    			libVlc.playIndex(playlistIndex);
    		} else if (mediaPath != null && mediaPath.length() > 0) {
    			playlistIndex = libVlc.readMedia(mediaPath, false);
    		}
    		
    		libVlc.applyEqualizer();
    		
    		if (mediaPath != null && mediaPath.length() > 0) {
    			MediaItem mediaItem = ServerStore.getInstance(this).getMedia(mediaPath);
    			if (mediaItem != null) {
    				// Stored data is restored: the saved time is applied now, while tracks wait in
    				// the pending fields until MediaPlayerPlaying.
    				if (mediaItem.getTime() > 0) {
    					libVlc.setTime(mediaItem.getTime());
    				}
    				pendingAudioTrack = mediaItem.getAudioTrack();
    				pendingSpuTrack = mediaItem.getSpuTrack();
    				currentItem = mediaItem;
        			playlist.add(mediaItem);
    			} else {
    				// no last playback
    				SharedPreferences preferences = getSharedPreferences("VlcSharedPreferences", MODE_PRIVATE);
    	            // The fallback time saved by onPause is read and at once reset to -1, so it is
    	            // used only once.
    	            long savedTime = preferences.getLong("VideoResumeTime", -1);
					SharedPreferences.Editor editor = preferences.edit();
    	                // remove
					editor.putLong("VideoResumeTime", -1);
    	                editor.commit();
    	            if (savedTime > 0) {
        	            libVlc.setTime(savedTime);
        	        }
    	            // save current media item into playlist
    	            currentItem = new MediaItem(mediaPath, false);
    	            playlist.add(currentItem);
    			}
    		}
    	}
    	
    	// An OverlayRunnable is posted 500 ms after resume.
    	uiHandler.postDelayed(new OverlayRunnable(this), 500);
    	updateMediaInfo();
    	showOverlay(8000);
    	
    	// Registered on the first resume only; onDestroy unregisters it
    	if (!playlistEndRegistered) {
    		IntentFilter filter = new IntentFilter();  
    		filter.addAction(REACH_PLAYLIST_END);
    		this.registerReceiver(playerReceiver, filter);
    		playlistEndRegistered = true;
    	}
        
     // Add any selected subtitle tracks
        if (subtitleFiles.size() > 0) {
            // Subtitle files picked before are added again to LibVLC each time the player resumes.
            for (String file : subtitleFiles) {
                AppLog.debug(TAG, "Adding user-selected subtitle " + file);
                libVlc.addSubtitleTrack(file);
            }
        }
     }

	/**
	 * Only on the first connection after creation: intent media pushes the one-item local playlist
	 * into the manager, while manager playback adopts the manager's playlist and current item.
	 */
	@Override
	public void onServicesConnected() {
		if (!wasPaused) {
    		// 从其他打开该视频会进入
			if (isIntentMedia) {
				playbackManager.setPlaylist(playlist);
			} else {
				playlist = playbackManager.getPlaylist();
	    		currentItem = playbackManager.getCurrentMedia();
	    		// With nothing to play, the manager is released and unbound before the user is
	    		// sent back to the main screen.
	    		if (playlist == null || currentItem == null) {
	    			// 异常直接返回主界面
	    			PlaybackManager.getInstance().release();
	    			PlaybackManager.getInstance().unbind(this);
	    			returnToMain();
	    		}
			}
    	}
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    /**
     * Vertical drags (|dy/dx| > 2) change volume on the right half, or anywhere when the
     * brightness gesture is off, and brightness on the left half. Horizontal drags seek, and a tap
     * with no gesture toggles the overlay.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// While locked, touches are not handled; each finger lift only brings back the lock glow.
		if (locked)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
				showLockGlow();
			return false;
		}

		DisplayMetrics screen = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screen);
		if (screenSize == 0) {
			screenSize = Math.min(screen.widthPixels, screen.heightPixels);
		}

		// On ACTION_DOWN these differences come from the previous gesture's start point, but only
		// the DOWN fields are used in that case.
		float diffY = event.getRawY() - gestureStartY;
		float diffX = event.getRawX() - gestureStartX;
		float gradient = Math.abs(diffY / diffX);
		// Pixels are converted to centimetres through the horizontal dpi. Example: 640 px at 320
		// dpi is 2 inches, which is 5.08 cm.
		float distanceCm = diffX / screen.xdpi * 2.54f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gestureStartY = event.getRawY();
			startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			gestureMode = GESTURE_NONE;
			gestureStartX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (gradient > 2)
			{
				if ((!brightnessGestureEnabled || gestureStartX > screen.widthPixels / 2) &&
					(gestureMode == GESTURE_NONE || gestureMode == GESTURE_VOLUME)) {
					// Volume moves by maxVolume over a drag of one screenSize, upward being
					// positive. Example: screenSize 1080, maxVolume 15 and diffY -540 give +7,
					// clamped to [0, 15].
					int delta = -(int) ((diffY / screenSize) * maxVolume);
					int vol = (int) Math.min(Math.max(startVolume + delta, 0), maxVolume);
					if (delta != 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
						String text = getString(R.string.volume) + '\u00A0' + Integer.toString(vol);
						gestureMode = GESTURE_VOLUME;
						showInfoText(text);
					}
				}
				
				if (brightnessGestureEnabled && gestureStartX < screen.widthPixels / 2 &&
					(gestureMode == GESTURE_NONE || gestureMode == GESTURE_BRIGHTNESS)) {
					// The first brightness drag copies the system brightness (0–255 scaled to 0–1)
					// into the window. If the setting is missing, 0.01 is used, so later changes
					// start from a real value.
					if (needsBrightnessSave) {
						float brightnessTemp = 0.01f;
						try {
							brightnessTemp = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;
						} catch (SettingNotFoundException e) {
							e.printStackTrace();
						}
						/* Initialize the layoutParams screen brightness */
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.screenBrightness = brightnessTemp;
						getWindow().setAttributes(lp);
						needsBrightnessSave = false;
					}
					gestureMode = GESTURE_BRIGHTNESS;
					// The change is added to the window's current brightness on every move and
					// clamped to [0.01, 1]. The label shows brightness on a 0–15 scale, for
					// example 0.5 gives 8.
					float delta = - diffY / screenSize * 0.07f;
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = Math.min(Math.max(lp.screenBrightness
	                        + delta, 0.01f), 1);
					getWindow().setAttributes(lp);
					String text = getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness * 15);
					showInfoText(text);
				}
				// On devices with a navigation bar, the overlay is shown during the gesture.
				if (DeviceUtils.hasNavBar())
					showOverlay(8000);
			}
			// seekByGesture is also called on vertical moves; its gradient test makes it return at
			// once for those.
			seekByGesture(gradient, distanceCm, false);
			break;
		case MotionEvent.ACTION_UP:
			// A tap that did not turn into a gesture toggles the overlay. seekByGesture then still
			// runs and acts only on a horizontal drag of at least 1 cm.
			if (gestureMode == GESTURE_NONE) {
				if (!overlayShown){
					showOverlay(8000);	
				} else {
					// second tap
					 hideOverlay(true);
				}	
			}
			seekByGesture(gradient, distanceCm, true);
			break;
		}
		// The event counts as consumed only when a gesture mode was entered.
		return gestureMode != GESTURE_NONE;
	}
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	showOverlay(8000);
        return true;
    }
    
    /**
     * Called by LibVLC with new buffer and picture sizes. A zero area is ignored; otherwise the
     * values are stored and the layout is done by changeSurfaceSize when uiHandler handles
     * SURFACE_SIZE.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
    	if (width * height == 0) return;
    	surfaceHeight = height;
    	surfaceWidth = width;
    	videoHeight = visible_height;
    	videoWidth = visible_width;
    	aspectNum = sar_num;
    	aspectDen = sar_den;
    	
    	Message message = uiHandler.obtainMessage(SURFACE_SIZE);
    	uiHandler.sendMessage(message);
    }
    
    /**
     * Shows or hides the loading spinner.
     */
    public void showBufferingProgress(boolean isBuffering) {
    	if (isBuffering) {
    		loadingSpinner.setVisibility(View.VISIBLE);
    	} else {
    		loadingSpinner.setVisibility(View.GONE);
    	}
    }
    
    /**
     * A timeout of 0 keeps the overlay up with no fade scheduled, and a pending fade is not
     * cancelled either. Any other value replaces the pending FADE_OUT, so each call extends the
     * visible time.
     */
    public void showOverlay(int timeout) {
     	// Progress is refreshed on every call, which also restarts the tick loop if it had
     	// stopped.
     	uiHandler.sendEmptyMessage(SHOW_PROGRESS);
     	
		// When locked, overlayShown is set but no view is shown; unlockScreen relies on resetting
		// this flag.
		if (overlayShown != true) {
			overlayShown = true;
			if (!locked) {
                optionOverlay.setVisibility(View.VISIBLE);
				interfaceOverlay.setVisibility(View.VISIBLE);
				progressOverlay.setVisibility(View.VISIBLE);
	            if (actionBar != null)
	                actionBar.show();
	            applySystemUiFlags(false);
	    	}
		}
		Message message = uiHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			uiHandler.removeMessages(FADE_OUT);
			uiHandler.sendMessageDelayed(message, timeout);
		}
		
		// The play/pause button is brought into line with LibVLC each time the overlay is shown.
		syncPlayState();
	}
    
    /**
     * Modal error dialog; its OK button is handled by ErrorDialogListener.
     */
    private void showErrorDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
					.setPositiveButton(android.R.string.ok, new ErrorDialogListener(this))
					.setTitle(R.string.encountered_error_title)
					.setMessage(R.string.encountered_error_message)
					.create();
			dialog.show();
	}
    
    /**
     * true hides the navigation bar (low-profile mode on devices with a combined bar) and false
     * clears the visibility flags; only devices with a navigation bar on Honeycomb or later are
     * affected.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applySystemUiFlags(boolean isVisible) {
        if (DeviceUtils.isHoneycombOrLater() && DeviceUtils.hasNavBar()) {
            int layoutVisibilityFlags = 0;
            int visibilityFlags = 0;
            // Stable, hide-navigation layout flags are added on Jelly Bean and later without a
            // combined bar, so the content does not shift when the bar comes and goes.
            if (!DeviceUtils.hasCombBar() && DeviceUtils.isJellyBeanOrLater()) {
                layoutVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (isVisible)
                visibilityFlags = DeviceUtils.hasCombBar() ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            rootView.setSystemUiVisibility(layoutVisibilityFlags | visibilityFlags);
        }
    }
    
    /**
     * 显示音频选择对话框
     */
    private void showAudioTrackDialog() {
    	// The names are listed in ascending track id order, and the row of LibVLC's current audio
    	// track is pre-selected (row 0 if none matches).
    	if (audioTracks != null) {
    		Set<Integer> keySet = audioTracks.keySet();
    		ArrayList<Integer> list = new ArrayList<Integer>(keySet);
    		Collections.sort(list);
			int size = audioTracks.size();
			String audioName[] = new String[size];
			int index = 0, item = 0;
			for (int i : list) {
				audioName[index] = audioTracks.get(i);
				item = (i == libVlc.getAudioTrack()) ? index : item;
				index++;
			}
			AlertDialog dialog = new AlertDialog.Builder(HustPlayerActivity.this)
				.setTitle(R.string.track_audio)
				.setSingleChoiceItems(audioName, item, new AudioTrackSelectListener(this, audioName)).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOwnerActivity(HustPlayerActivity.this);
			dialog.show();
    	}
    }
    
    /**
     * Same as the audio dialog, built from spuTracks and the current subtitle track.
     */
    private void showSubtitleTrackDialog() {
    	if (spuTracks != null) {
    		Set<Integer> keySet = spuTracks.keySet();
    		ArrayList<Integer> list = new ArrayList<Integer>(keySet);
    		Collections.sort(list);
    		int size = spuTracks.size();
			String spuName[] = new String[size];
			int index = 0, item = 0;
			for (int i : list) {
				spuName[index] = spuTracks.get(i);
				item = (i == libVlc.getSpuTrack()) ? index : item;
				index++;
			}
			AlertDialog dialog = new AlertDialog.Builder(HustPlayerActivity.this)
				.setTitle(R.string.track_text)
				.setSingleChoiceItems(spuName, item, new SubtitleTrackSelectListener(this, spuName)).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOwnerActivity(HustPlayerActivity.this);
			dialog.show();
    	}
    }
    
    /**
     * Found in onCreateOptionsMenu; it shows batteryText, so it stays null, and is skipped, until
     * the menu exists.
     */
    MenuItem menuBatteryInfo;
    /***
     * 电池及播放列表结束广播接收器
     */
    private final BroadcastReceiver playerReceiver = new PlayerReceiver(this);
    /**
     * Guards the second registration of playerReceiver so that it happens only on the first
     * onResume.
     */
    private boolean playlistEndRegistered = false;
    
	/**
	 * IAudioPlayer callback from PlaybackManager; it redraws the screen for the manager's current
	 * item.
	 */
	@Override
	public void update() {
		updateMediaInfo();
	}
	
	/**
	 * Receives LibVLC events once registered with EventHandler in onCreate, until onDestroy
	 * removes it. The event code is read from the message data, not from msg.what.
	 */
	private static final class VlcEventHandler extends WeakServiceHandler<HustPlayerActivity> {
		public VlcEventHandler(HustPlayerActivity activity) {
			super(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			// The handler holds no strong activity reference; events that come after the activity
			// is gone are dropped.
			HustPlayerActivity playerActivity = getOwner();
			if (playerActivity == null) 
				return;
			
			switch(msg.getData().getInt("event")) {
	        case EventHandler.MediaPlayerVout:
	        	playerActivity.showBufferingProgress(false);
	        	readEventData(msg);
	            break;
	        case EventHandler.MediaPlayerPlaying:
	            AppLog.debug(TAG, "MediaPlayerPlaying");
	            // Tracks can only be read once the media is playing, so loadTracks and then
	            // applyPendingTracks run here, in that order.
	            loadTracks(playerActivity);
	            applyPendingTracks(playerActivity);
	            playerActivity.showBufferingProgress(false);
	            break;
	        case EventHandler.MediaPlayerPaused:
	        	AppLog.debug(TAG, "MediaPlayerPaused");
	            break;
	        case EventHandler.MediaPlayerStopped:
	            AppLog.debug(TAG, "MediaPlayerStopped");
	            break;
	        case EventHandler.MediaPlayerEndReached:
	        	AppLog.debug(TAG, "MediaPlayerEndReached");
	            playerActivity.updateMediaInfo();
	            break;
	        case EventHandler.MediaPlayerEncounteredError:
	        	AppLog.debug(TAG, "MediaPlayerEncounteredError");
	        	playerActivity.showErrorDialog();
	            break;
	        case EventHandler.MediaPlayerPositionChanged:
	            //don't spam the logs
	            break;
	        case EventHandler.MediaPlayerBuffering:
	            // Buffering is reported as a float percentage and truncated. Below 90 the spinner
	            // shows, for example 45.7 becomes 45, which shows it.
	            int buffering = (int)msg.getData().getFloat("data");
	            AppLog.info(TAG, "hustplayer buffering:"+buffering);
	            if (buffering < 90) {
	            	playerActivity.showBufferingProgress(true);
	            } else {
	            	playerActivity.showBufferingProgress(false);
	            }
	            break;
	        default:
	        	AppLog.warn(TAG,  String.format("Event not handled (0x%x)",
                        msg.getData().getInt("event")));
	            break;
			}
			// Runs for every event, including unhandled ones, so the play/pause button follows
			// each state change.
			playerActivity.syncPlayState();
		}
	}
	
	/**
	 * Runs every uiHandler message. SHOW_PROGRESS schedules itself again, aligned to the next
	 * whole second of playback.
	 */
	private static final class PlaybackUiHandler extends WeakServiceHandler<HustPlayerActivity> {
		public PlaybackUiHandler(HustPlayerActivity activity) {
			super(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			HustPlayerActivity activity = getOwner();
			if (activity == null) return;
			
			switch (msg.what) {
				case FADE_OUT:
					fadeOutOverlay(activity);
					break;
				case SHOW_PROGRESS:
					int pos = updateProgress(activity);
					if (canUpdateProgress(activity)) {
						msg = obtainMessage(SHOW_PROGRESS);
						// The delay lands the next tick on a whole second, for example 12345 ms
						// gives 655 ms.
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
					break;
				case SURFACE_SIZE:
					changeSurfaceSize(activity);
					break;
				case INFO_FADE_OUT:
					fadeOutInfo(activity);
					break;
				case FADE_OUT_LOCK:
					activity.fadeOutLock();
					break;
				default:
					break;
			}
		}
	}
}
