/*
 * Listener tied to one AudioItem: a load result goes to the outer player's onItemLoaded with that
 * item.
 */
package com.SelvoTro;

final class Audioplayer_1595925951_4f5f76d4b6$16 implements Callbacks.Listener {
	final Audioplayer_1595925951_4f5f76d4b6 outer;
	final AudioItem item;

	Audioplayer_1595925951_4f5f76d4b6$16(Audioplayer_1595925951_4f5f76d4b6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

    @Override
    public final void onResult(final LoadResult result) {
    	outer.onItemLoaded(item, result);
	}
	
    @Override
    public final void onError(String message, int code) {
	    // Only NOT_FOUND and OFFLINE codes store the message; other codes are ignored.
	    if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE)
	        outer.errorMessage = message;
	}
}
