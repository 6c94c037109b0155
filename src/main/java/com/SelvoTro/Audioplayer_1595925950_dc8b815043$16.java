/*
 * Listener bound to one owner and item: a load result goes to the owner's applyLoadResult, and an
 * error message is kept in lastErrorMessage only for NOT_FOUND or OFFLINE codes, other errors
 * being ignored.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_dc8b815043$16 implements Callbacks.Listener {
	Audioplayer_1595925950_dc8b815043$16(
			final Audioplayer_1595925950_dc8b815043 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final LoadResult result) {
		Audioplayer_1595925950_dc8b815043.applyLoadResult(owner, item,
				result);
	}

	@Override
	public final void onError(String errorMessage, final int errorCode) {
		if (errorCode == AudioLoader.NOT_FOUND
				|| errorCode == AudioLoader.OFFLINE) {
			owner.lastErrorMessage = errorMessage;
		}
	}

	final Audioplayer_1595925950_dc8b815043 owner;
	final AudioItem item;
}
