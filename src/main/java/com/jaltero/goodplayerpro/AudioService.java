/*
 * Runs audio playback in a background Android service around a LibVLC player. It keeps a playlist,
 * the current item and a history stack, and these choose the next and previous item under three
 * repeat modes and optional shuffle. Bound clients call LocalBinder to load a list or a playlist
 * file; the item is read into LibVLC, its saved position is restored and preferences are applied a
 * second later through serviceHandler. LibVLC events reach PlayerEventHandler, which refreshes
 * callbacks, updates the foreground notification, takes or releases a wake lock and, at end of
 * media, advances or stops. onCreate must run before any binder call, because it creates the list,
 * history, callback map, wake lock and receivers.
 */
package com.jaltero.goodplayerpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.jaltero.util.PlaylistUtils;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.RemoteControlClientReceiver;
import com.jaltero.goodplayer.RepeatType;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.CrashHandler;
import com.jaltero.goodplayer.WeakServiceHandler;
import com.jaltero.goodplayer.gui.audio.CoverArtProvider;
import com.jaltero.goodplayer.interfaces.IAudioService;
import com.jaltero.goodplayer.interfaces.IAudioServiceCallback;
import com.jaltero.network.StreamItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class AudioService extends Service {
    public static String FROM_NOTIFICATION_EXTRA;
    // Intent
    public static String REMOTE_ACTION_PREFIX;
    public static String ACTION_BACKWARD;
    public static String ACTION_PLAY;
    public static String ACTION_PLAY_PAUSE;
    public static String ACTION_PAUSE;
    public static String ACTION_STOP;
    public static String ACTION_FORWARD;

    // Widget
    public static String ACTION_UPDATE_WIDGET;
    public static String ACTION_UPDATE_POSITION;
    public static String APP_PACKAGE;
    public static String WIDGET_PROVIDER_CLASS;

    static {
        // The action strings depend on the installed package name, so each build sends and
        // registers its own actions and does not react to the other's controls. The class cannot
        // load until getAppContext returns a context, because the static initializer reads it.
        if (GoodPlayerApplication.getAppContext().getPackageName().equals("com.jaltero.goodplayerpro")){
            FROM_NOTIFICATION_EXTRA = "from_notification";

            REMOTE_ACTION_PREFIX = "com.jaltero.goodplayerpro.remote.";
            ACTION_BACKWARD = REMOTE_ACTION_PREFIX + "Backward";
            ACTION_PLAY = REMOTE_ACTION_PREFIX + "Play";
            ACTION_PLAY_PAUSE = REMOTE_ACTION_PREFIX + "PlayPause";
            ACTION_PAUSE = REMOTE_ACTION_PREFIX + "Pause";
            ACTION_STOP = REMOTE_ACTION_PREFIX + "Stop";
            ACTION_FORWARD = REMOTE_ACTION_PREFIX + "Forward";

            ACTION_UPDATE_WIDGET = "com.jaltero.goodplayerpro" + ".widget.UPDATE";
            ACTION_UPDATE_POSITION = "com.jaltero.goodplayerpro" + ".widget.UPDATE_POSITION";
            APP_PACKAGE = "com.jaltero.goodplayerpro";
            WIDGET_PROVIDER_CLASS = "com.jaltero.goodplayerpro" + ".widget.VLCAppWidgetProvider";
        }
        else{
            FROM_NOTIFICATION_EXTRA = "from_notification";

            REMOTE_ACTION_PREFIX = "com.jaltero.goodplayer.remote.";
            ACTION_BACKWARD = REMOTE_ACTION_PREFIX + "Backward";
            ACTION_PLAY = REMOTE_ACTION_PREFIX + "Play";
            ACTION_PLAY_PAUSE = REMOTE_ACTION_PREFIX + "PlayPause";
            ACTION_PAUSE = REMOTE_ACTION_PREFIX + "Pause";
            ACTION_STOP = REMOTE_ACTION_PREFIX + "Stop";
            ACTION_FORWARD = REMOTE_ACTION_PREFIX + "Forward";

            ACTION_UPDATE_WIDGET = "com.jaltero.goodplayer" + ".widget.UPDATE";
            ACTION_UPDATE_POSITION = "com.jaltero.goodplayer" + ".widget.UPDATE_POSITION";
            APP_PACKAGE = "com.jaltero.goodplayer";
            WIDGET_PROVIDER_CLASS = "com.jaltero.goodplayer" + ".widget.VLCAppWidgetProvider";
        }
    }

    // VLCMediaPlayer
    LibVLC libVlc;

    // Player controls
    private boolean shuffling = false;
    /**
     * The list being played. advance, playPrevious and hasPrevious find the current item with
     * indexOf, which relies on MediaItem.equals. setupMedialist and loadMedia replace the object
     * rather than only refilling it.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Items already left behind, with the most recent on top. In ONCE mode its size counts the
     * items finished. In SINGLE and All modes its top is the one item a shuffle draw must avoid.
     * playPrevious pops from it.
     */
    private Stack<MediaItem> history;
    /**
     * Null before anything is loaded and again after stopPlayback, so most readers check it first.
     */
    MediaItem currentMedia;
    private RepeatType repeatType = RepeatType.ONCE;
    boolean headsetDetection = true;

    private EventHandler eventHandler;
    private PowerManager.WakeLock wakeLock;
    /**
     * Maps each callback to how many times it has been added. A callback added twice needs two
     * removals before it stops getting updates.
     */
    private HashMap<IAudioServiceCallback, Integer> callbacks;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private RemoteControlClientReceiver remoteControlReceiver = null;

    // Remote control
    private ComponentName mediaButtonComponent = null;
    private boolean stealRemote = false;
    private long startTime = Calendar.getInstance().getTimeInMillis();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setupEqualizer(){
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setAudioFocus(boolean acquire){

        // The audio focus API exists only from Froyo onward, so on older devices this method does
        // nothing.
        if (DeviceUtils.isFroyoOrLater()){
            // Reuse the listener so that abandoning focus matches the earlier request
            if (audioFocusListener == null)
                audioFocusListener = new AudioFocusListener(this);
            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            if (acquire){
                am.requestAudioFocus(audioFocusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
            }
            else{
                am.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * Handles two messages. Message 0 sends one update to every registered callback, after first
     * removing any other queued 0 so that a burst of requests leads to one update; with no
     * callbacks it does nothing. Message 1 applies the audio preferences and is posted one second
     * after each new item is read. Nothing happens when getOwner returns null.
     */
    private static final class ServiceHandler extends WeakServiceHandler<AudioService> {
        public ServiceHandler(AudioService owner) {
            super(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            AudioService service = getOwner();
            if (service != null){
                switch (msg.what) {
                    case 0:
                        if (service.callbacks.size() > 0){
                            removeMessages(0);
                            service.updateCallbacks(false);
                        }
                        break;
                    case 1:
                        service.applyAudioPrefs();
                        break;
                }
            }
        }
    }

    private void refreshCallbacks() {
        this.updateCallbacks(true);
    }

    /**
     * Each registered callback gets exactly one update call, however many times it was added.
     */
    private void updateCallbacks(Boolean inCall){
        Set<IAudioServiceCallback> keys = callbacks.keySet();
        Iterator<IAudioServiceCallback> iter = keys.iterator();
        while (iter.hasNext()) {
          iter.next().update();
        }
    }

    /**
     * Returns at once unless the enable_background preference is on. Otherwise it builds a custom
     * notification for currentMedia, which must not be null here because only NoSuchMethodError is
     * caught. It then puts the service in the foreground with ID 3, so each later call replaces
     * the same notification.
     */
    final void showNotification(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AudioService.this);
        if (!pref.getBoolean("enable_background", false))
            return;
        try{
            // Get current metas
            Bitmap cover = currentMedia.getPicture();
            String title = currentMedia.getTitle();
            String artist = currentMedia.getArtist();
            String album = currentMedia.getAlbum();
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_status)
                    .setAutoCancel(false)
                    .setOngoing(true);

            Intent open = new Intent(this, HustPlayerActivity.class);
            open.setAction(Intent.ACTION_MAIN);
            open.addCategory(Intent.CATEGORY_LAUNCHER);
            open.putExtra(FROM_NOTIFICATION_EXTRA, true);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, open, 0);
            notification.setContentIntent(pIntent);

            // Intents
            Intent previousIntent = new Intent(ACTION_BACKWARD);
            Intent playPauseIntent = new Intent(ACTION_PLAY_PAUSE);
            Intent nextIntent = new Intent(ACTION_FORWARD);
            Intent stopIntent = new Intent(ACTION_STOP);
            // PendingIntents
            PendingIntent playPausePI = PendingIntent.getBroadcast(this, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent nextPI = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent stopPI = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // build notification view
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);

            if (cover != null)
                contentView.setImageViewBitmap(R.id.cover, cover);
            else
                contentView.setImageViewResource(R.id.cover, R.drawable.icon);
            contentView.setTextViewText(R.id.songName, title);
            contentView.setTextViewText(R.id.artist, artist);
            // The icon shows the state at the time of the call, which is why the playing and
            // paused events both call showNotification again.
            contentView.setImageViewResource(R.id.play_pause, libVlc.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
            contentView.setOnClickPendingIntent(R.id.play_pause, playPausePI);
            contentView.setOnClickPendingIntent(R.id.forward, nextPI);
            contentView.setOnClickPendingIntent(R.id.stop, stopPI);
            contentView.setOnClickPendingIntent(R.id.content, pIntent);

            Notification status = notification.getNotification();
            // The custom view is set after getNotification(), so it replaces the builder's default layout.
            status.contentView = contentView;
            startForeground(3, status);
        }
        catch(NoSuchMethodError e){
            // Notification API not present on this platform, ignore
        }
    }

    /**
     * Saves the position first, while currentMedia and the player time are still valid. It then
     * detaches the event handler, so LibVLC events stop reaching this service until loadMedia or
     * loadPlaylist adds it back. Next it drops pending callback updates, leaves the foreground and
     * removes the notification, notifies callbacks and gives up audio focus. currentMedia is
     * cleared last, because the steps before it read it.
     */
    final void stopPlayback(){
        saveProgress();
        if (libVlc != null)
            libVlc.stop();

        eventHandler.removeHandler(playerHandler);
        serviceHandler.removeMessages(0);

        stopForeground(true);
        refreshCallbacks();
        setAudioFocus(false);

        currentMedia = null;
    }

    /**
     * Stores the resume point for the current item one second before the player time, so that
     * resuming replays a little. An item within its last second is stored as 0, so it restarts
     * from the beginning next time.
     */
    final void saveProgress(){
        if (currentMedia != null) {
            String uri = currentMedia.getLocation();
            long time = libVlc.getTime();
            long length = libVlc.getLength();

            // Example with length 200000 ms: time 199500 leaves 500 ms, under 1000, so 0 is
            // stored. Time 60000 is stored as 59000.
            if (length - time < 1000){
                time = 0;
            }
            else{
                time -= 1000;
            }

            // A time under one second that is not near the end goes negative, for example 400
            // gives -600, and then nothing is written.
            if (time >= 0) {
                SharedPreferences preferences = getSharedPreferences("VlcSharedPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Only items the ServerStore already knows get a stored time and the LastMedia
                // key. The cached MediaItem from GoodPlayerHelper is updated too, so open views
                // see the new time.
                if (ServerStore.getInstance(this).mediaItemExists(uri)){
                    editor.putString("LastMedia", uri);
                    ServerStore.getInstance(this).updateMedia(uri, ServerStore.MediaField.MEDIA_TIME, time);

                    MediaItem item = GoodPlayerHelper.getInstance().getMedia(uri);
                    if (item != null){
                        item.setTime(time);
                    }
                }
                editor.commit();
            }
        }
    }

    /**
     * Seeks LibVLC to the time saved in the ServerStore for the current location. A missing
     * record, a zero time or an empty location leaves playback at the start. It must run after
     * readMedia, because the seek applies to the media already loaded.
     */
    private void restoreProgress(){
        if (currentMedia != null){
            String uri = currentMedia.getLocation();
            if (uri != null && uri.length() > 0){
                MediaItem savedItem = ServerStore.getInstance(this).getMedia(uri);
                if (savedItem != null){
                    if (savedItem.getTime() > 0){
                        libVlc.setTime(savedItem.getTime());
                    }
                }
            }
        }
    }

    /**
     * True only while a cue playlist is loaded. Its items then hold start offsets inside one file,
     * so switching items seeks to that offset instead of restoring saved progress.
     */
    private boolean restoreTime = false;

    // Events
    public final void advance(boolean manually){

        // Moves to the next item. manually is true for a user's "next" (goNext) and false when a
        // track ends by itself. The position is saved before currentMedia changes. Nothing happens
        // when the current item is not in the list.
        saveProgress();

        int index = mediaList.indexOf(currentMedia);
        if (index == -1 || mediaList.size() == 0)
            return;

        if (repeatType == RepeatType.ONCE){
            // Stop when every other item has already been played
            if (history.size() == mediaList.size() - 1 && !manually){
                return;
            }
            else
            {
                history.push(currentMedia);

                // A manual "next" that fills the history to the list size starts a new round. For
                // example, with 3 items and 2 in history, pushing the third makes 3, and the
                // history is emptied.
                if (manually && history.size() == mediaList.size()){
                    history.clear();
                }

                // Draws random items until one is not in history, so each item plays once per
                // round. The loop ends as soon as such an item is drawn.
                if (shuffling && mediaList.size() > 1){
                    do{
                        currentMedia = mediaList.get((int)(Math.random() * mediaList.size()));
                    }
                    while (history.contains(currentMedia));
                }
                else{
                    // Steps forward in list order and wraps at the end: index 4 in a list of 5
                    // gives (4+1)%5 = 0, the first item.
                    int id = (index + 1) % mediaList.size();
                    currentMedia = mediaList.get(id);
                }
            }
        }
        else if (repeatType == RepeatType.SINGLE){
            // In SINGLE mode only a manual "next" changes the item. The draw avoids just the item
            // being left, which is on top of history.
            if (manually){
                history.push(currentMedia);

                if (shuffling && mediaList.size() > 1){
                    if (history.size() > 0){
                        do
                        {
                            currentMedia = mediaList.get((int)(Math.random() * mediaList.size()));
                        }
                        while (history.peek().equals(currentMedia));
                    }
                }
                else
                {
                    int id = (index + 1) % mediaList.size();
                    currentMedia = mediaList.get(id);
                }
            }
            else
            {
                // An automatic end keeps currentMedia, so the same item is read again from the
                // start. It is put into history only once, however many times it repeats.
                if (!history.contains(currentMedia)){
                    history.push(currentMedia);
                }
            }
        }
        else if (repeatType == RepeatType.All){
            // All mode never stops. Shuffle avoids only the item just left, and list order wraps
            // from the last item to the first.
            history.push(currentMedia);

            if (shuffling && mediaList.size() > 1){
                if (history.size() > 0){
                    do
                    {
                        currentMedia = mediaList.get((int)(Math.random() * mediaList.size()));
                    }
                    while (history.peek().equals(currentMedia));
                }
            }
            else
            {
                int id = (index + 1) % mediaList.size();
                currentMedia = mediaList.get(id);
            }
        }

        // Loads the chosen item and applies the equalizer. Message 0 then refreshes callbacks with
        // the new title.
        libVlc.readMedia(currentMedia.getLocation(), false);
        libVlc.applyEqualizer();
        serviceHandler.sendEmptyMessage(0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AudioService.this);
        if (pref.getBoolean("enable_background", false))
            showNotification();
        else
            stopForeground(true);

        // A cue item seeks to its start offset inside the shared file. Any other item restores its
        // saved progress, and the preferences are applied one second later.
        if (restoreTime){
            libVlc.setTime(currentMedia.getStartTime());
        }
        else{
            restoreProgress();
            serviceHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Turns linear deinterlacing on or off from the enable_deinterlace preference. The
     * audio_channel preference is stored as a string and parsed to an int, so a non-numeric value
     * throws NumberFormatException. A non-zero status from setAudioChannel counts as a failure,
     * and the previous channel is set back.
     */
    public final void applyAudioPrefs(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AudioService.this);
        if (pref.getBoolean("enable_deinterlace", false))
            libVlc.setDeinterlace("linear");
        else
            libVlc.setDeinterlace(null);

        int oldAudioChannel = libVlc.getAudioChannel();
        int newAudioChannel = Integer.valueOf(pref.getString("audio_channel", "0"));
        int status = libVlc.setAudioChannel(newAudioChannel);
        if (status != 0){
            libVlc.setAudioChannel(oldAudioChannel);
        }
    }

    /**
     * Goes back to the item on top of history, so "previous" follows the real order of play,
     * including shuffled jumps. With an empty history it steps back one index and wraps: index 0
     * in a list of 5 gives item 4.
     */
    public final void playPrevious(){
        saveProgress();

        int index = mediaList.indexOf(currentMedia);
        if (index == -1 || mediaList.size() == 0)
            return;

        if (history.size() > 0){
            currentMedia = history.pop();
        }
        else{
            if (index > 0)
                currentMedia = mediaList.get(index - 1);
            else
                currentMedia = mediaList.get(mediaList.size() - 1);
        }

        libVlc.readMedia(currentMedia.getLocation(), false);
        libVlc.applyEqualizer();
        serviceHandler.sendEmptyMessage(0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AudioService.this);
        if (pref.getBoolean("enable_background", false))
            showNotification();
        else
            stopForeground(true);

        if (restoreTime){
            libVlc.setTime(currentMedia.getStartTime());
        }
        else{
            restoreProgress();
            serviceHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Turns LibVLC events into service actions. Every handled state change refreshes the
     * callbacks. Wake locks are reference-counted by default, so each acquire and release checks
     * isHeld, which keeps at most one acquire outstanding and lets a single release free it.
     */
    private static final class PlayerEventHandler extends WeakServiceHandler<AudioService> {
        public PlayerEventHandler(AudioService owner) {
            super(owner);
        }

        @SuppressLint("Wakelock")
        @Override
        public final void handleMessage(Message msg) {
            AudioService service = getOwner();
            if (service == null)
                return;

            int event = msg.getData().getInt("event");
            switch (event) {
                case EventHandler.MediaPlayerPlaying:
                    Log.i("AudioService", "MediaPlayerPlaying");

                    service.refreshCallbacks();
                    if (service.currentMedia != null){
                        String uri = service.currentMedia.getLocation();
                        long length = service.libVlc.getLength();

                        ServerStore db = ServerStore.getInstance(GoodPlayerApplication.getAppContext());
                        MediaItem item = db.getMedia(uri);
                        // Fills in a length that the store still holds as 0, using the player's
                        // value. For example, a stored 0 and a reported 183000 ms are saved as
                        // 183000.
                        if (item != null && item.getLength() == 0 && length > 0) {
                            Log.d("AudioService", "Updating audio file length");
                            db.updateMedia(uri, ServerStore.MediaField.MEDIA_LENGTH, length);
                        }
                        service.setAudioFocus(true);

                        service.showNotification();
                        // Keep the CPU awake while playing
                        if (!service.wakeLock.isHeld()) {
                            service.wakeLock.acquire();
                        }
                    }
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.i("AudioService", "MediaPlayerPaused");

                    service.refreshCallbacks();
                    service.showNotification();
                    // Release the wake lock as soon as it is no longer needed
                    if (service.wakeLock.isHeld()) {
                        service.wakeLock.release();
                    }
                    break;
                case EventHandler.MediaPlayerStopped:
                    Log.i("AudioService", "MediaPlayerStopped");

                    service.refreshCallbacks();
                    // Release the wake lock as soon as it is no longer needed
                    if (service.wakeLock.isHeld()) {
                        service.wakeLock.release();
                    }
                    break;
                case EventHandler.MediaPlayerEndReached:
                    Log.i("AudioService", "MediaPlayerEndReached");

                    // hasNext is read through the binder, so the end of a track follows the same
                    // repeat rules that clients see.
                    AudioService.LocalBinder binder = (AudioService.LocalBinder) service.binder;
                    if (binder.hasNext()) {
                        service.advance(false);
                    }
                    else {
                        // Tells listeners that the list has run out, then stops, which removes the
                        // notification and clears currentMedia.
                        service.sendBroadcast(new Intent(HustPlayerActivity.REACH_PLAYLIST_END));
                        service.stopPlayback();
                    }
                    service.refreshCallbacks();
                    // Release the wake lock as soon as it is no longer needed
                    if (service.wakeLock.isHeld()) {
                        service.wakeLock.release();
                    }
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    msg.getData().getFloat("data");
                    break;
                case EventHandler.MediaPlayerVout: {
                    int voutCount = msg.getData().getInt("data");
                    if (voutCount > 0)
                    {}
                    break;
                }
                default:
                    // Any event not listed above is only logged.
                    Log.e("AudioService", "Event not handled");
                    break;
            }
        }
    }

    /**
     * One binder for all clients. onBind returns it, and the play and pause wrappers cast it back
     * to LocalBinder.
     */
    private final IBinder binder = new LocalBinder();

    // For AudioServiceReceiver: the binder's play and pause
    final void play(){
        ((LocalBinder) binder).play();
    }

    final void pause(){
        ((LocalBinder) binder).pause();
    }

    /**
     * Created when the field is initialized and registered in onCreate for the remote, headset,
     * noisy-audio and sleep actions; onDestroy unregisters it.
     */
    private BroadcastReceiver receiver = new AudioServiceReceiver(this);
    private final Handler playerHandler = new PlayerEventHandler(this);
    final Handler serviceHandler = new ServiceHandler(this);

    /**
     * Clients in the same process cast the result of onBind to this type and call its methods
     * directly on their own thread.
     */
    public final class LocalBinder extends Binder implements IAudioService {
        @Override
        public final void play(){
            // Does nothing until some item is current.
            if (currentMedia != null){
                libVlc.play();
                serviceHandler.sendEmptyMessage(0);
                showNotification();
            }
        }

        @Override
        public final void pause(){
            // Pending callback updates are dropped before pausing, and the position is saved once
            // playback has paused.
            serviceHandler.removeMessages(0);
            libVlc.pause();
            saveProgress();
        }

        @Override
        public final boolean hasMedia() {
            return mediaList.size() != 0;
        }

        @Override
        public final void setupMedialist(List<MediaItem> list){
            mediaList.clear();
            history.clear();
            mediaList = (ArrayList<MediaItem>)list;

            if (mediaList != null && mediaList.size() > 0){
                currentMedia = mediaList.get(0);
                serviceHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }

        @Override
        public final void loadMedia(List<MediaItem> list, int index, boolean restore){
            // Plain lists carry no start offsets, so cue seeking is switched off. The event
            // handler is attached again here because stopPlayback detaches it.
            restoreTime = false;
            eventHandler.addHandler(playerHandler);
            ArrayList<MediaItem> copy = new ArrayList<>(list);
            mediaList.clear();
            history.clear();
            // The list is copied, so the caller's later changes do not affect the service, and
            // before the old list is emptied, as it may be the one given (getMediaList). index
            // must not be negative. An index at or past the end stops the playback: nothing plays.
            mediaList = copy;

            if (mediaList != null && index < mediaList.size()) {
                currentMedia = mediaList.get(index);
            } else {
                stopPlayback();
            }
            // currentMedia is null at this point when stopPlayback ran, so nothing is read.
            if (currentMedia != null) {
                libVlc.readMedia(currentMedia.getLocation(), false);
                libVlc.applyEqualizer();
                setupEqualizer();

                if (!restore)
                    restoreProgress();
                serviceHandler.sendEmptyMessageDelayed(1, 1000);
            }

            // The activity is opened even when nothing was loaded.
            HustPlayerActivity.start(AudioService.this);
        }

        @Override
        public final void loadPlaylist(String path, String location){
            restoreTime = false;
            eventHandler.addHandler(playerHandler);
            mediaList.clear();
            history.clear();

            ArrayList<StreamItem> items = new ArrayList<>();
            // The format is chosen from the path: M3U, PLS or cue, and any other path goes to the
            // default parser.
            if (PlaylistUtils.isM3u(path)){
                PlaylistUtils.parseM3u(path, items);
            }
            else if (PlaylistUtils.isPls(path)){
                PlaylistUtils.parsePls(path, items);
            }
            else if (PlaylistUtils.isCue(path)){
                PlaylistUtils.parseCue(path, items);

                restoreTime = true;
            }
            else {
                PlaylistUtils.parseDefault(path, items);
            }

            for (StreamItem item : items){
                MediaItem media = new MediaItem(item.getUrl(), false);
                media.setTitle(item.getName());

                // For a cue entry the item's length field is used as its start offset in the
                // shared file, and item switches later seek to it.
                if (restoreTime)
                    media.setStartTime(item.getLength());
                mediaList.add(media);
            }
            // A playlist that parses to no entries stops playback, so nothing is read.
            if (mediaList.size() > 0) {
                currentMedia = mediaList.get(0);
            } else {
                stopPlayback();
            }
            if (currentMedia != null) {
                libVlc.readMedia(currentMedia.getLocation(), false);
                libVlc.applyEqualizer();
                setupEqualizer();

                serviceHandler.sendEmptyMessageDelayed(1, 1000);
            }

            HustPlayerActivity.start(AudioService.this);
        }

        @Override
        public final void goPrevious(){
            playPrevious();
        }

        @Override
        public final void goNext(){
            advance(true);
        }

        @Override
        public final boolean hasPrevious(){
            int index = mediaList.indexOf(currentMedia);
            // True when there is history to pop or the current item is not at index 0.
            return history.size() > 0 || index > 0;
        }

        @Override
        public final boolean hasNext(){
            // SINGLE and All always have a next item. ONCE has one while history holds fewer than
            // size-1 items. With 4 items: histories 0, 1 and 2 give true, and at 3 it is false, so
            // the end handler stops after the fourth track.
            return (repeatType == RepeatType.SINGLE)
                    || (repeatType == RepeatType.All)
                    || (repeatType == RepeatType.ONCE && history.size() < mediaList.size() - 1);
        }

        @Override
        public final MediaItem getCurrentMedia() {
            return currentMedia;
        }

        @Override
        public final void setCurrentMedia(int index) {

            // The outgoing item's position is saved first, even when the index then turns out to
            // be out of range and nothing else changes.
            saveProgress();

            if (mediaList != null && index >= 0 && index < mediaList.size()){
                currentMedia = mediaList.get(index);
                libVlc.readMedia(currentMedia.getLocation(), false);

                if (restoreTime){
                    libVlc.setTime(currentMedia.getStartTime());
                }
                else{
                    restoreProgress();
                }

                serviceHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }

        @Override
        public final String getTitle(){
            return currentMedia != null ? currentMedia.getTitle() : null;
        }

        @Override
        public final String getArtist(){
            return currentMedia != null ? currentMedia.getArtist() : null;
        }

        @Override
        public final String getAlbum(){
            return currentMedia != null ? currentMedia.getAlbum() : null;
        }

        @Override
        public final int getTime(){
            // Milliseconds narrowed to int, which holds up to 2147483647 ms, about 24.8 days.
            return (int)libVlc.getTime();
        }

        @Override
        public final void setTime(long time){
            libVlc.setTime(time);
        }

        @Override
        public final int getLength(){
            return (int)libVlc.getLength();
        }

        @Override
        public final boolean isPlaying(){
            return libVlc.isPlaying();
        }

        @Override
        public final void stop(){
            stopPlayback();
        }

        @Override
        public final void hidenNotification(){
            // Leaves the foreground and removes the notification; playback itself goes on.
            stopForeground(true);
        }

        @Override
        public final void detectHeadset(boolean enable){
            headsetDetection = enable;
        }

        @Override
        public final Bitmap getCover() {
            if (currentMedia != null) {
                // Asks the cover provider for a 512-pixel cover of the current item; without a
                // current item it returns null.
                return CoverArtProvider.getCover(AudioService.this, currentMedia, 512);
            } else {
                return null;
            }
        }

        @Override
        public final int getRepeatType() {
            // The repeat mode is passed across the interface as its enum ordinal, and
            // setRepeatType maps it back.
            return repeatType.ordinal();
        }

        @Override
        public final void setRepeatType(int repeatType) {
            // The int must be a valid RepeatType ordinal. The history is cleared when the mode
            // changes, because each mode keeps it by different rules.
            RepeatType type = RepeatType.values()[repeatType];
            if (type != AudioService.this.repeatType)
                history.clear();
            AudioService.this.repeatType = type;
        }

        @Override
        public final boolean isShuffling() {
            return AudioService.this.shuffling;
        }

        @Override
        public final void shuffle() {
            // The history is cleared only when shuffle is turned off. After that, playPrevious and
            // hasPrevious step through list order until new history builds up.
            if (shuffling) {
                AudioService.this.history.clear();
            }
            shuffling = !shuffling;
        }

        @Override
        public final ArrayList<MediaItem> getMediaList() {
            // Returns the live list, so changes made by the caller change what the service plays.
            return mediaList;
        }

        @Override
        public final float getRate(){
            return libVlc.getRate();
        }

        @Override
        public final synchronized void addAudioCallback(IAudioServiceCallback cb){
            // Synchronized on the binder, so add and remove do not race on the counts. Adding
            // raises the count by one. If a list is loaded, message 0 is queued so the new
            // callback gets the current state.
            Integer n = callbacks.get(cb);
            if (n == null)
                n = 0;
            callbacks.put(cb, n + 1);

            if (hasMedia()) {
                serviceHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public final synchronized void removeAudioCallback(IAudioServiceCallback cb){
            // Lowers the count, or removes the entry when it reaches one. A callback that was
            // never added leaves the map unchanged.
            Integer n = callbacks.get(cb);
            if (n == null)
                n = 0;
            if (n > 1)
                callbacks.put(cb, n - 1);
            else
                callbacks.remove(cb);
        }

        @Override
        public final void stopService(){
            // Playback is stopped first, so the position is saved and focus is released before the
            // service ends.
            stopPlayback();
            stopSelf();
        }

        @Override
        public final void showNotification(){
            AudioService.this.showNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the libvlc.
        try {
            // If LibVLC cannot be created, the exception is printed and libVlc stays null.
            libVlc = DeviceUtils.getLibVlcInstance();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }

        // Crash handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        callbacks = new HashMap<>();
        mediaList = new ArrayList<>();
        history = new Stack<>();
        eventHandler = EventHandler.getInstance();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioService");
        // Register headset and player broadcast receiver
        IntentFilter filter = new IntentFilter();
        // The maximum priority lets this receiver see ordered broadcasts for these actions before
        // other receivers.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ACTION_BACKWARD);
        filter.addAction(ACTION_PLAY_PAUSE);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_FORWARD);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("org.videolan.vlc.SleepIntent");
        registerReceiver(receiver, filter);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        headsetDetection = pref.getBoolean("enable_headset_detection", true);
        boolean stealRemote = pref.getBoolean("enable_steal_remote_control", false);
        // A media button receiver is registered here before Froyo, or when the
        // enable_steal_remote_control preference is on. It gets the maximum priority only in the
        // second case.
        if (!DeviceUtils.isFroyoOrLater() || stealRemote) {
            // Remote controller
            filter = new IntentFilter();
            if (stealRemote)
                filter.setPriority(Integer.MAX_VALUE);
            filter.addAction(Intent.ACTION_MEDIA_BUTTON);
            remoteControlReceiver = new RemoteControlClientReceiver();
            registerReceiver(remoteControlReceiver, filter);
        }

        // The media button component is registered with AudioManager on every creation, and
        // onDestroy unregisters it.
        if (mediaButtonComponent == null) {
            mediaButtonComponent = new ComponentName(this, RemoteControlClientReceiver.class);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
    }

    @Override
    public void onDestroy() {
        // Playback stops before the wake lock is released. Each receiver field is set to null
        // after unregistering, so it is never unregistered twice.
        super.onDestroy();

        stopPlayback();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (remoteControlReceiver != null) {
            unregisterReceiver(remoteControlReceiver);
            remoteControlReceiver = null;
        }

        if (mediaButtonComponent != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            mediaButtonComponent = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read here; controls arrive through the receiver and the binder.
        return super.onStartCommand(intent, flags, startId);
    }
}
