/*
 * Load callback that carries the activity and one AudioItem: a result is passed with the item to
 * onItemLoaded, and an error only stores its message as trackInfoError.
 */
package com.SelvoTro;

final class Audioplayer_1595925954_ad46c43366$16 implements Callbacks.Listener {
    final Audioplayer_1595925954_ad46c43366 activity;
    final AudioItem item;

    Audioplayer_1595925954_ad46c43366$16(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366, AudioItem item) {
        activity = audioplayer_1595925954_ad46c43366;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        activity.onItemLoaded(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only NOT_FOUND and OFFLINE codes record the message; any other code leaves
        // trackInfoError unchanged.
        switch(code) {
            case AudioLoader.NOT_FOUND:
            case AudioLoader.OFFLINE: {
                activity.trackInfoError = message;
            }
        }
    }
}
