/*
 * Handles a failed track lookup by closing the owner's lookup dialog and showing a long toast
 * saying track info could not be obtained.
 */
package com.SelvoTro;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
