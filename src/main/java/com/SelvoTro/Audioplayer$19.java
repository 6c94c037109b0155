/*
 * Closes the lookup dialog and shows a long toast saying that track info could not be obtained.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
	final Audioplayer activity;

	Audioplayer$19(Audioplayer audioplayer) {
		activity = audioplayer;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		// None of the trackInfo fields are changed here.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
