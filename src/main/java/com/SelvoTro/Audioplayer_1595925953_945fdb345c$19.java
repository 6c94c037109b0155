/*
 * Handles a failed lookup by closing the lookup dialog and showing the unable_to_get_track_info
 * string as a long toast.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925953_945fdb345c$19 implements Runnable {
	final Audioplayer_1595925953_945fdb345c outer;

	Audioplayer_1595925953_945fdb345c$19(Audioplayer_1595925953_945fdb345c outer) {
		this.outer = outer;
	}

	/**
	 * Leaves the track fields and trackInfoLoaded untouched.
	 */
	@Override
	public final void run() {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
