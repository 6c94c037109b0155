package com.SelvoTro;

import android.widget.Toast;

/**
 * Handles track info loading errors
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1595925949_f5298b6d78 audioPlayer;

    TrackInfoErrorRunnable(Audioplayer_1595925949_f5298b6d78 audioplayer) {
        super();
        this.audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast. The track fields are left as they were.
        audioPlayer.removeDialog(3);
        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
