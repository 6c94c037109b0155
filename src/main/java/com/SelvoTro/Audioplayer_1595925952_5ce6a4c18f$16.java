/*
 * Receives the load callbacks for one audio item and passes the result, together with that item,
 * to the outer player.
 */
package com.SelvoTro;

final class Audioplayer_1595925952_5ce6a4c18f$16 implements Callbacks.Listener {
    
    final Audioplayer_1595925952_5ce6a4c18f outer;
    final AudioItem item;
    
    Audioplayer_1595925952_5ce6a4c18f$16(Audioplayer_1595925952_5ce6a4c18f audioplayer_1595925952_5ce6a4c18f,
            AudioItem audioitem)
    {
        outer = audioplayer_1595925952_5ce6a4c18f;
        item = audioitem;
    }
    
    @Override 
    public final void onResult(LoadResult loadresult)
    {
        outer.onItemLoaded(item, loadresult);
    }
    
    @Override 
    public final void onError(String message, int code)
    {
        // Only NOT_FOUND and OFFLINE errors keep their message in lastErrorMessage; errors with
        // any other code are dropped.
        if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE)
        {
            outer.lastErrorMessage = message;
        }
    }
}
