package com.SelvoTro;

final class Audioplayer_1595925954_ad46c43366$16 implements Callbacks.Listener {
    final Audioplayer_1595925954_ad46c43366 this$0;
    final AudioItem val$item;

    Audioplayer_1595925954_ad46c43366$16(Audioplayer_1595925954_ad46c43366 audioplayer_1595925954_ad46c43366, AudioItem item) {
        this$0 = audioplayer_1595925954_ad46c43366;
        val$item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1595925954_ad46c43366.access$3300(this$0, val$item, result);
    }

    @Override
    public final void onError(String message, int code) {
        switch(code) {
            case -3:
            case -1: {
                this$0.trackInfoError = message;
            }
        }
        return;
    }
}
