/*
 * Load callback for one audio item: it forwards a successful result to the activity's onItemLoaded
 * and records error messages on the activity.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_cc0c7146dd$16 implements Callbacks.Listener {
    final Audioplayer_1595925959_cc0c7146dd outer;
    final AudioItem item;

    Audioplayer_1595925959_cc0c7146dd$16(Audioplayer_1595925959_cc0c7146dd activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        outer.onItemLoaded(item, result);
    }

    @Override
    public final void onError(String msg, int loadResultCode) {
        // Only NOT_FOUND and OFFLINE store the message; other result codes leave lastErrorMessage
        // unchanged.
        if (AudioLoader.NOT_FOUND == loadResultCode || AudioLoader.OFFLINE == loadResultCode) {
            outer.lastErrorMessage = msg;
        }
    }
}
