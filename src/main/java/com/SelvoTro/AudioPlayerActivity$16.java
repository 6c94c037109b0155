package com.SelvoTro;

final class AudioPlayerActivity$16 implements Callbacks.Listener {
	final AudioItem audioitem;
	final AudioPlayerActivity player;
		
	AudioPlayerActivity$16(AudioPlayerActivity player, AudioItem audioitem) {
		this.player = player;
		this.audioitem = audioitem;
	}

	@Override
	public void onResult(LoadResult lr) {
		player.onItemLoaded(audioitem, lr);
	}

	@Override
	public void onError(String error, int id) {
		// Only ids -3 and -1 record the message; all other ids are ignored.
		switch (id) {
		case -3:
		case -1:
			player.lastErrorMessage = error;
			break;
		}
	}
}
