/*
 * Passes one item's load result to the outer object's onItemLoaded. On error, it keeps the message
 * only for the NOT_FOUND and OFFLINE codes and ignores every other code.
 */
package com.SelvoTro;

final class Audioplayer_1595925953_945fdb345c$16 implements Callbacks.Listener {
	final AudioItem item;
	final Audioplayer_1595925953_945fdb345c outer;

	Audioplayer_1595925953_945fdb345c$16(Audioplayer_1595925953_945fdb345c outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult loadResult) {
		outer.onItemLoaded(this.item, loadResult);
	}

	@Override
	public final void onError(String message, int code) {
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			outer.lastMessage = message;
		}
	}
}
