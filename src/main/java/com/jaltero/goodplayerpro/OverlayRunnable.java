package com.jaltero.goodplayerpro;

final class OverlayRunnable implements Runnable {
	final HustPlayerActivity activity;

	OverlayRunnable(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Posted from onResume, once the media has started loading.
		HustPlayerActivity.showDefaultOverlay(activity);
	}
}
