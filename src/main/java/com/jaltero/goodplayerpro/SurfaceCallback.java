package com.jaltero.goodplayerpro;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final HustPlayerActivity activity;

	SurfaceCallback(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The video goes to the surface at its new size; libVLC reports the video size back
		// through setSurfaceSize.
		activity.libVlc.attachSurface(holder.getSurface(), activity, width, height);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		activity.libVlc.detachSurface();
	}
}
