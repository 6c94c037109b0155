/*
 * Passes a load callback back to the activity: a successful result goes to onItemLoaded together
 * with the item captured at construction, while an error can at most record its message.
 */
package com.SelvoTro;

final class Audioplayer$16 implements Callbacks.Listener {
	final Audioplayer activity;
	final AudioItem item;

	Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(LoadResult loadResult) {
		activity.onItemLoaded(item, loadResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only the messages of codes -3 and -1 are kept
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			activity.lastErrorMessage = message;
		}
	}
}
