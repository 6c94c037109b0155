package com.SelvoTro;

/**
 * This listener is bound to one activity and one audio item, and it passes load results to
 * onItemLoaded.
 */
final class Audioplayer_1595925950_429ccb9b0f$16 implements Callbacks.Listener {

	final Audioplayer_1595925950_429ccb9b0f activity;

	final AudioItem audioItem;

	Audioplayer_1595925950_429ccb9b0f$16(Audioplayer_1595925950_429ccb9b0f audioplayer_1595925950_429ccb9b0f, AudioItem audioItem) {
		this.activity = audioplayer_1595925950_429ccb9b0f;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(LoadResult loadResult) {
		this.activity.onItemLoaded(this.audioItem, loadResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message. Any other code leaves errorMessage unchanged.
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			this.activity.errorMessage = message;
		}
	}
}
