package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925950_429ccb9b0f$19 implements Runnable {

	final Audioplayer_1595925950_429ccb9b0f activity;

	Audioplayer_1595925950_429ccb9b0f$19(Audioplayer_1595925950_429ccb9b0f audioplayer_1595925950_429ccb9b0f) {
		this.activity = audioplayer_1595925950_429ccb9b0f;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		// Dialog 3 is removed first, so it is not left showing
		// behind the toast.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
