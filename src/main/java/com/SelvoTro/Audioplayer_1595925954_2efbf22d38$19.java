/*
 * Closes the lookup dialog and shows a long toast saying the track info could not be obtained,
 * leaving the activity's info fields unchanged.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925954_2efbf22d38$19 implements Runnable {

	final Audioplayer_1595925954_2efbf22d38 activity;

	Audioplayer_1595925954_2efbf22d38$19(Audioplayer_1595925954_2efbf22d38 audioplayer_1595925954_2efbf22d38) {
		this.activity = audioplayer_1595925954_2efbf22d38;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(this.activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
