/*
 * Closes the lookup dialog and shows a long toast, using the outer activity as context, saying
 * track info could not be obtained.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925957_6592db8082$19 implements Runnable {
	Audioplayer_1595925957_6592db8082$19(final Audioplayer_1595925957_6592db8082 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Audioplayer_1595925957_6592db8082 outer;
}
