package com.SelvoTro;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {

	AudioPlayerActivity$19(final AudioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final AudioPlayerActivity activity;
}
