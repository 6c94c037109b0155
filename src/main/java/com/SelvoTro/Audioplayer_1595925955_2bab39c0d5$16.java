/*
 * Passes one item's load outcome to the player. A result goes to the static handleLoadResult
 * together with the item, and an error can only update the player's loadMessage.
 */
package com.SelvoTro;

final class Audioplayer_1595925955_2bab39c0d5$16 implements Callbacks.Listener {
    final Audioplayer_1595925955_2bab39c0d5       player;
    final AudioItem item;

    Audioplayer_1595925955_2bab39c0d5$16(Audioplayer_1595925955_2bab39c0d5 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1595925955_2bab39c0d5.handleLoadResult(player, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -1 and -3 store the message; every other code is ignored.
        if (AudioLoader.OFFLINE != code && AudioLoader.NOT_FOUND != code) {
            return;
        }
        // Other codes leave any earlier message in place.
        player.loadMessage = message;
    }
}
