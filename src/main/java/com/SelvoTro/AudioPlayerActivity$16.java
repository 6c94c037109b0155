/*
 * Relays the outcome of loading one captured audio item back to the player: results go to
 * onItemLoaded, and only certain error ids keep their message.
 */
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
		case AudioLoader.NOT_FOUND:
		case AudioLoader.OFFLINE:
			// The text is only stored, not shown, and each later matching error replaces it.
			player.lastErrorMessage = error;
			break;
		}
	}
}
