/*
 * Passes a finished load for one AudioItem to the activity's onItemLoaded. For NOT_FOUND or
 * OFFLINE error codes only, it stores the message in errorMessage.
 */
package com.SelvoTro;

final class Audioplayer_1595925953_a6335d09b3$16
implements Callbacks.Listener {
    final AudioItem item;
    final Audioplayer_1595925953_a6335d09b3 activity;

    Audioplayer_1595925953_a6335d09b3$16(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is ignored and leaves errorMessage unchanged.
        if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
            this.activity.errorMessage = message;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        this.activity.onItemLoaded(this.item, loadResult);
    }
}
