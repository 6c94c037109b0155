package com.SelvoTro;

import android.widget.Toast;

/**
 * Used when track info cannot be obtained. It closes dialog 3 and shows a toast, leaving the track
 * fields and dialog 2 untouched.
 */
final class Audioplayer_1595925960_84e37daa9a$19 implements Runnable {
	final Audioplayer_1595925960_84e37daa9a activity;

	Audioplayer_1595925960_84e37daa9a$19(Audioplayer_1595925960_84e37daa9a audioTracksListActivity) {
		this.activity = audioTracksListActivity;
	}

	@Override
	public final void run() {
		// Close the progress dialog
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);

		// Display the toast message to indicate that the track info could not be obtained
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
