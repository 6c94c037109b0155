/*
 * Listener for loading one AudioItem: it passes a result, together with the item, to the
 * activity's onItemLoaded. On error it keeps the message only for not-found and offline errors;
 * other error types are ignored.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_5c0197dae0$16 implements Callbacks.Listener {
    final /* synthetic */ Audioplayer_1595925956_5c0197dae0 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595925956_5c0197dae0$16(Audioplayer_1595925956_5c0197dae0 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        this.activity.onItemLoaded(this.item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorType) {
        if (errorType == AudioLoader.NOT_FOUND || errorType == AudioLoader.OFFLINE) {
            this.activity.lastErrorMessage = errorMessage;
        }
    }
}
