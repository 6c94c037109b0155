package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$16 implements Callbacks.Listener {

	final Audioplayer_1595925955_e8bfe21c65 this$0;
	final AudioItem val$item;

	Audioplayer_1595925955_e8bfe21c65$16(final Audioplayer_1595925955_e8bfe21c65 this$0,
			final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(final LoadResult loadResult) {

		// Completion is forwarded to onAudioUnloaded together with the item captured when this
		// listener was created.
		Audioplayer_1595925955_e8bfe21c65.onAudioUnloaded(this$0, val$item, loadResult);
	}

	@Override
	public final void onError(final String s, int mode) {

		// Only modes -3 and -1 store the message in lastMessage. Every other mode is ignored.
		if (mode == -3 || mode == -1) {
			this$0.lastMessage = s;
		}
	}
}
