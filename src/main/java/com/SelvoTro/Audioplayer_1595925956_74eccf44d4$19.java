/*
 * Runnable that closes the player's lookup dialog and shows a long toast saying track info could
 * not be fetched; it leaves the now-playing fields untouched.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925956_74eccf44d4$19 implements Runnable
{
	final Audioplayer_1595925956_74eccf44d4 audioplayer;

	Audioplayer_1595925956_74eccf44d4$19(Audioplayer_1595925956_74eccf44d4 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		// Dialog 3 is shown while the track info loads
		audioplayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);

		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
