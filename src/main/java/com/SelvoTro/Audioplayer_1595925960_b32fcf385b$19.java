/*
 * Closes the lookup dialog and shows the unable_to_get_track_info string as a long toast; it does
 * not stop the lookup or touch the track fields.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925960_b32fcf385b$19 implements Runnable
{
    private final Audioplayer_1595925960_b32fcf385b owner;

    Audioplayer_1595925960_b32fcf385b$19(Audioplayer_1595925960_b32fcf385b activity)
    {
        owner = activity;
    }

    @Override
    public void run()
    {
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
