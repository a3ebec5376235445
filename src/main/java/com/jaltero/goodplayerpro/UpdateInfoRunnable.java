package com.jaltero.goodplayerpro;

final class UpdateInfoRunnable implements Runnable {
	final HustPlayerActivity activity;

	UpdateInfoRunnable(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Posted by updateMediaInfo: once the new media has started, its time, length and the
		// clock are read again.
		HustPlayerActivity.updateProgress(activity);
	}
}
