/*
 * Runnable that closes the lookup dialog and shows the unable_to_get_track_info string in a long
 * toast.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925951_4f5f76d4b6$19 implements Runnable {
	final Audioplayer_1595925951_4f5f76d4b6 outer;

	Audioplayer_1595925951_4f5f76d4b6$19(Audioplayer_1595925951_4f5f76d4b6 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		// Uses the outer player as the toast's Context.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
