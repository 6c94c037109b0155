/*
 * Runnable that closes the lookup dialog and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925950_dc8b815043$19 implements Runnable {
	Audioplayer_1595925950_dc8b815043$19(
			final Audioplayer_1595925950_dc8b815043 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1595925950_dc8b815043 owner;
}
