package com.SelvoTro;

/**
 * Listener bound to one activity and one item. A load result is passed on with that item.
 */
final class Audioplayer_Activity$16 implements com.SelvoTro.Callbacks.Listener {
    
    final Audioplayer_Activity this$0;
    final AudioItem val$item;
    
    Audioplayer_Activity$16(Audioplayer_Activity activity, AudioItem audioitem) {
        super();
        this$0 = activity;
        val$item = audioitem;
    }
    
    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_Activity.access$3300(this$0, val$item, loadresult);
    }
    
    @Override
    public final void onError(String error, int errorCode) {
        // Only the messages of error codes -3 and -1 are kept
        if ((errorCode == -3) || (errorCode == -1)) {
            this$0.errorMessage = error;
        }
    }
}
