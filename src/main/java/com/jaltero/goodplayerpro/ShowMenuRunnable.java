package com.jaltero.goodplayerpro;

final class ShowMenuRunnable implements Runnable {
	final MainActivity activity;

    ShowMenuRunnable(MainActivity ma) {
        activity = ma;
     }

     @Override
     public final void run() {
        // Posted to slide the activity's side menu open.
        activity.menu.showMenu();
     }
}
