package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$16 implements Callbacks.Listener {

	final Audioplayer_1595925955_e8bfe21c65 activity;
	final AudioItem item;

	Audioplayer_1595925955_e8bfe21c65$16(final Audioplayer_1595925955_e8bfe21c65 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final LoadResult loadResult) {

		// Completion is forwarded to onAudioLoaded together with the item captured when this
		// listener was created.
		Audioplayer_1595925955_e8bfe21c65.onAudioLoaded(activity, item, loadResult);
	}

	@Override
	public final void onError(final String message, int code) {

		// Only codes -3 and -1 store the message in lastMessage. Every other code is ignored.
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			activity.lastMessage = message;
		}
	}
}
