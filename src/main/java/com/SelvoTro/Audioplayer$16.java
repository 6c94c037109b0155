package com.SelvoTro;

/**
 * Listener for loading one item. The item is captured so the result is passed back with it.
 */
final class Audioplayer$16 implements Callbacks.Listener {
	final Audioplayer this$1;
	final AudioItem val$item;

	Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
		this$1 = audioplayer;
		val$item = audioItem;
	}

	@Override
	public final void onResult(LoadResult loadResult) {
		Audioplayer.access$3300(this$1, val$item, loadResult);
	}

	@Override
	public final void onError(String str, int code) {
		// Only the messages of codes -3 and -1 are kept
		if (code == -3 || code == -1) {
			// Each kept message overwrites the previous one.
			this$1.lastErrorMessage = str;
		}
	}
}
