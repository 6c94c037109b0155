package com.SelvoTro;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity player;

    AudioplayerActivity$19(AudioplayerActivity player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG. The dialog is dismissed before the toast
        // appears.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
