/*
 * Holder for the track-load callback interface; it has no members of its own.
 */
package com.SelvoTro;

/**
 * Callback types shared by the player screens.
 */
final class Callbacks {

    /**
     * Private, so the holder is never instantiated.
     */
    private Callbacks() {
    }

    /**
     * Told the outcome of loading one track: where it plays from, or a message with its code
     * (-1 offline, -3 not found).
     */
    interface Listener {
        void onResult(LoadResult result);

        void onError(String message, int code);
    }
}
