package com.SelvoTro;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
	final AudioPlayerActivity player;

	AudioPlayerActivity$19(AudioPlayerActivity player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		// Dialog 3 is closed first, so the message does not
		// appear behind it.
		Toast toast = Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
