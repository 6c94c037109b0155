/*
 * Callback tied to one audio item. A successful load is passed to the activity's onItemLoaded with
 * that item. An error only stores its message on the activity, and only for the NOT_FOUND and
 * OFFLINE codes.
 */
package com.SelvoTro;

final class Audioplayer_Activity$16 implements com.SelvoTro.Callbacks.Listener {
    
    final Audioplayer_Activity activity;
    final AudioItem item;
    
    Audioplayer_Activity$16(Audioplayer_Activity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }
    
    @Override
    public final void onResult(LoadResult loadresult) {
        activity.onItemLoaded(item, loadresult);
    }
    
    @Override
    public final void onError(String error, int errorCode) {
        // Only the messages of error codes -3 and -1 are kept
        if ((errorCode == AudioLoader.NOT_FOUND) || (errorCode == AudioLoader.OFFLINE)) {
            activity.errorMessage = error;
        }
    }
}
