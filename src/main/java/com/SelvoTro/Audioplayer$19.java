package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	final Audioplayer this$1;

	Audioplayer$19(Audioplayer audioplayer) {
		this$1 = audioplayer;
	}

	@Override
	public final void run() {
		this$1.removeDialog(3);
		// 1 is Toast.LENGTH_LONG. None of the trackInfo fields are changed here.
		Toast.makeText(this$1, R.string.unable_to_get_track_info, 1).show();
	}
}
