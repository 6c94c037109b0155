package com.SelvoTro;

/**
 * Listener bound to one item that passes the load result back to the activity.
 */
final class Audioplayer_1595925953_a6335d09b3$16
implements Callbacks.Listener {
    final AudioItem val$item;
    final Audioplayer_1595925953_a6335d09b3 this$0;

    Audioplayer_1595925953_a6335d09b3$16(Audioplayer_1595925953_a6335d09b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Every other status code is ignored.
        if (code == -3 || code == -1) {
            this.this$0.errorMessage = message;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1595925953_a6335d09b3.access$3300(this.this$0, this.val$item, loadResult);
    }
}
