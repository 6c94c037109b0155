package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925953_945fdb345c$19 implements Runnable {
	final Audioplayer_1595925953_945fdb345c outer;

	Audioplayer_1595925953_945fdb345c$19(Audioplayer_1595925953_945fdb345c outer) {
		this.outer = outer;
	}

	/**
	 * Leaves the track fields and trackInfoLoaded untouched. The duration 1 is Toast.LENGTH_LONG.
	 */
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
