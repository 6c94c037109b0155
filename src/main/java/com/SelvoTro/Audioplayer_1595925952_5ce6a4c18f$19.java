/*
 * Closes the lookup dialog and shows a long toast saying the track info could not be obtained,
 * using the outer player as the toast's Context.
 */
package com.SelvoTro;

import android.widget.Toast;

final class Audioplayer_1595925952_5ce6a4c18f$19 implements Runnable {
    
    final Audioplayer_1595925952_5ce6a4c18f outer;
    
    Audioplayer_1595925952_5ce6a4c18f$19(Audioplayer_1595925952_5ce6a4c18f audioplayer_1595925952_5ce6a4c18f)
    {
        outer = audioplayer_1595925952_5ce6a4c18f;
    }
    
    @Override 
    public final void run()
    {
        outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
