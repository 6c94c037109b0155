package com.SelvoTro;

/**
 * Listener for loading one AudioItem; the item is handed back to the owner together with the
 * result.
 */
final class Audioplayer$16 implements LoadTask.Listener {
    final Audioplayer owner;
    final AudioItem item;

    Audioplayer$16(final Audioplayer audioplayer, final AudioItem item) {
        owner = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        Audioplayer.access$3300(owner, item, result);
    }

    @Override
    public final void onError(final String errorString, final int errorCode) {
        // Only these error codes keep their message
        if ((errorCode == -3) || (errorCode == -1)) {
            // Any other code leaves loadErrorMessage as it was.
            owner.loadErrorMessage = errorString;
        }

    }
}
