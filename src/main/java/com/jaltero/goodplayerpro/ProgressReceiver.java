/*
 * Reacts to three broadcast actions by changing the main activity's screen. It shows or hides the
 * indeterminate progress spinner, and adds or clears the keep-screen-on window flag along with it.
 * It also fills an info text and progress bar, then shows their panel through a delayed handler
 * message or hides it at once. Actions are matched ignoring case.
 */
package com.jaltero.goodplayerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

final class ProgressReceiver extends BroadcastReceiver
{
  /**
   * The activity whose window, views and handler every branch of onReceive reads directly.
   */
  final MainActivity activity;
  ProgressReceiver(MainActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (action.equalsIgnoreCase("org.videolan.vlc.gui.ShowProgressBar")) {
      //show progress bar
      activity.setSupportProgressBarIndeterminateVisibility(true);
      
      //keep screen on
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else if (action.equalsIgnoreCase("org.videolan.vlc.gui.HideProgressBar")) {
      //hide progress bar
      activity.setSupportProgressBarIndeterminateVisibility(false);
      
      //let the screen turn off again
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else if (action.equalsIgnoreCase("org.videolan.vlc.gui.ShowTextInfo")) {
      String info = intent.getStringExtra("info");
      // Missing extras fall back to a max of 0 and a progress of 100.
      int max = intent.getIntExtra("max", 0);
      int progress = intent.getIntExtra("progress", 100);
      activity.infoText.setText(info);
      activity.infoProgress.setMax(max);
      activity.infoProgress.setProgress(progress);
      if (info == null) {
        // Dropping any pending message 2 keeps a show that is still waiting from bringing the
        // panel back after it was hidden.
        activity.handler.removeMessages(2);
        activity.infoLayout.setVisibility(View.GONE);
      } else if (!activity.handler.hasMessages(2))  {
        // show the info panel after a short delay
        Message msg = activity.handler.obtainMessage(2);
        // The hasMessages check means only the first of several quick broadcasts schedules a show,
        // so the 300 ms delay is not stacked.
        activity.handler.sendMessageDelayed(msg, 300);
      }
    }
  }
}
