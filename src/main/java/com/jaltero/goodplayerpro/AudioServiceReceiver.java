/*
 * Turns broadcasts into AudioService playback commands. Nothing is done while the service has no
 * libVlc, or while a TelephonyManager reports a call state other than idle. A remote-control
 * action that arrives with nothing playing and no current media also opens MainActivity. The
 * play/pause, play, pause, backward, stop and forward actions then act on the service. When
 * headset detection is on, an audio-becoming-noisy broadcast pauses playback, and a sleep intent
 * stops it.
 */
package com.jaltero.goodplayerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

final class AudioServiceReceiver extends BroadcastReceiver {
    final AudioService service;

     AudioServiceReceiver(AudioService service) {
        this.service = service;
     }

     @Override
     public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the headset-plug check reads this value. A missing extra reads as 0, which that
        // check skips.
        int state = intent.getIntExtra("state", 0);
        if (service.libVlc == null) {
            Log.w("AudioService", "Intent received, but VLC is not loaded, skipping.");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
            // Commands are acted on only while the call state is idle, or when no
            // TelephonyManager is available.
            if (telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                if (action.startsWith(AudioService.REMOTE_ACTION_PREFIX) && !service.libVlc.isPlaying() && service.currentMedia == null) {
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.putExtra(AudioService.FROM_NOTIFICATION_EXTRA, true);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // SINGLE_TOP reuses a MainActivity already at the top instead of stacking
                    // another one.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(mainIntent);
                }
                // One else-if chain with case-insensitive matches, so at most one command runs per
                // broadcast. Play and pause also check the player state and the current media, so
                // repeating them does nothing.
                if (action.equalsIgnoreCase(AudioService.ACTION_PLAY_PAUSE)) {
                    if (service.libVlc.isPlaying() && service.currentMedia != null) {
                        service.pause();
                    } else if (!service.libVlc.isPlaying() && service.currentMedia != null) {
                        service.play();
                    }
                } else
                if (action.equalsIgnoreCase(AudioService.ACTION_PLAY)) {
                    if (!service.libVlc.isPlaying() && service.currentMedia != null) {
                        service.play();
                    }
                } else
                if (action.equalsIgnoreCase(AudioService.ACTION_PAUSE)) {
                    if (service.libVlc.isPlaying() && service.currentMedia != null) {
                        service.pause();
                    }
                } else
                if (action.equalsIgnoreCase(AudioService.ACTION_BACKWARD))
                    service.playPrevious();
                else
                if (action.equalsIgnoreCase(AudioService.ACTION_STOP))
                    service.stopPlayback();
                else
                if (action.equalsIgnoreCase(AudioService.ACTION_FORWARD))
                    service.advance(true);
                // Outside the command chain, so headset events are checked for every action that
                // got this far.
                if (service.headsetDetection) {
                    if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        Log.i("AudioService", "Headset Removed.");
                        if (service.libVlc.isPlaying() && service.currentMedia != null)
                            service.pause();
                    } else
                    if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG) && state != 0)
                        Log.i("AudioService", "Headset Inserted.");
                }
                // Checked on its own after the chain, so a sleep intent stops playback, and so do
                // repeated ones.
                if (action.equalsIgnoreCase("org.videolan.vlc.SleepIntent"))
                    service.stopPlayback();
            }
        }
     }
}
