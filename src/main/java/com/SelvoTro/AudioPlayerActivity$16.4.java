package com.SelvoTro;

/**
 * Listener for loading the track info of one AudioItem.
 */
final class AudioPlayerActivity$16 implements Callbacks.Listener {

	AudioPlayerActivity$16(final AudioPlayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult trackInfo) {
		AudioPlayerActivity.access$3300(this.activity, this.item, trackInfo);
	}

	@Override
	public final void onError(String message, int error) {
		// Only error codes -1 and -3 record the message. Other errors are dropped without effect.
		if (error == -3 || error == -1) {
			this.activity.errorMessage = message;
		}
	}

	final AudioPlayerActivity activity;
	final AudioItem item;
}
