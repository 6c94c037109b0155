/*
 * Runnable that closes the lookup dialog and shows a long toast that track info could not be
 * retrieved, without calling stopLookup or opening the track-info dialog.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925949_24a2d51e5e$19 implements Runnable {
    final Audioplayer_1595925949_24a2d51e5e player;
    Audioplayer_1595925949_24a2d51e5e$19(final Audioplayer_1595925949_24a2d51e5e audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
