package com.jaltero.goodplayerpro;

final class OverlayRunnable implements Runnable {
	final HustPlayerActivity activity;

	OverlayRunnable(HustPlayerActivity hpa) {
		activity = hpa;
	}

	@Override
	public final void run() {
		// Posted from onResume, once the media has started loading.
		HustPlayerActivity.showDefaultOverlay(activity);
	}
}
