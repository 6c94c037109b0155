/*
 * Removes the lookup dialog from the given activity and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.SelvoTro;

import android.app.Activity;
import android.widget.Toast;

/**
 * Handles track info loading errors
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Activity audioPlayer;

    TrackInfoErrorRunnable(Activity audioplayer) {
        this.audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
