package com.SelvoTro;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final AudioplayerActivity owner;
	TrackInfoErrorRunnable(AudioplayerActivity _owner) {
		owner = _owner;
	}
	/**
	 * Removes dialog 3, then shows a long toast reporting the failure.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
