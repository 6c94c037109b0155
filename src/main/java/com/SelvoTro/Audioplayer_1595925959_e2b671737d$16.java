/*
 * Loader callback bound to one owner and item: results go to owner.onItemLoaded, and NOT_FOUND or
 * OFFLINE errors store their message in owner.errorMessage.
 */
package com.SelvoTro;

final class Audioplayer_1595925959_e2b671737d$16 implements Callbacks.Listener {
    final Audioplayer_1595925959_e2b671737d owner;
    final AudioItem item;

    Audioplayer_1595925959_e2b671737d$16( Audioplayer_1595925959_e2b671737d owner, AudioItem item )
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        owner.onItemLoaded(this.item, result);
    }

    @Override
    public final void onError( String error, int code ) {
        // Any other error code is ignored.
        if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE) {
            owner.errorMessage = error;
        }
    }
}
