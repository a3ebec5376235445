package com.jaltero.goodplayerpro;

final class UpdateInfoRunnable implements Runnable {
	final HustPlayerActivity activity;

	UpdateInfoRunnable(HustPlayerActivity hpa) {
		activity = hpa;
	}

	@Override
	public final void run() {
		// Posted by updateMediaInfo: once the media has started, its name shows for a moment and
		// the time and length are read again.
		if (activity.currentItem != null)
			HustPlayerActivity.showInfoString(activity, activity.currentItem.getTitle());
		HustPlayerActivity.updateProgress(activity);
	}
}
