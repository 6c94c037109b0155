/*
 * Listener bound to one player and audio item, forwarding a successful load result to the player's
 * onItemLoaded together with that item.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_24a2d51e5e$16 implements Callbacks.Listener {
    final Audioplayer_1595925949_24a2d51e5e player;
    final AudioItem item;
    Audioplayer_1595925949_24a2d51e5e$16(final Audioplayer_1595925949_24a2d51e5e audioplayer, final AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(final LoadResult result) {
        player.onItemLoaded(item, result);
    }

    @Override
    public final void onError(final String msg, final int status) {
        // Only NOT_FOUND and OFFLINE errors store the message in lastErrorMessage; any other
        // status is ignored.
        switch (status) {
            case AudioLoader.NOT_FOUND:
            case AudioLoader.OFFLINE:
                player.lastErrorMessage = msg;
                break;
        }
    }
}
