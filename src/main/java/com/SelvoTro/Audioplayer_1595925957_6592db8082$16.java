package com.SelvoTro;

/**
 * Forwards track-info results for one captured AudioItem to the outer class.
 */
final class Audioplayer_1595925957_6592db8082$16 implements Callbacks.Listener {
	private final AudioItem item;

	Audioplayer_1595925957_6592db8082$16(final Audioplayer_1595925957_6592db8082 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onResult(final LoadResult loadResult) {
		outer.onTrackInfoLoaded(item, loadResult);
	}

	@Override
	public void onError(final String message, final int code) {
		// Only codes -3 and -1 are kept. A later message replaces an earlier one, and other
		// codes are dropped.
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
			outer.errorMessage = message;
		}
	}

	private final Audioplayer_1595925957_6592db8082 outer;
}
