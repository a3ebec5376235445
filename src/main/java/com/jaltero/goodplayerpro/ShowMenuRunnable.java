/*
 * Shows the activity's side menu when run; it holds only the activity reference.
 */
package com.jaltero.goodplayerpro;

final class ShowMenuRunnable implements Runnable {
	final MainActivity activity;

    ShowMenuRunnable(MainActivity activity) {
        this.activity = activity;
     }

     @Override
     public final void run() {
        activity.menu.showMenu();
     }
}
