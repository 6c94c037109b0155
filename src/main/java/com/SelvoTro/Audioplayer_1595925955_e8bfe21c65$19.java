/*
 * Runnable that closes the lookup dialog and shows a long toast saying track info could not be
 * got. It changes no track fields.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925955_e8bfe21c65$19 implements Runnable {

	final Audioplayer_1595925955_e8bfe21c65 activity;

	Audioplayer_1595925955_e8bfe21c65$19(final Audioplayer_1595925955_e8bfe21c65 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
