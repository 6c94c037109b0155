/*
 * Listener bound to one audio item: a load result is passed with that item to the outer object's
 * onItemLoaded, while an error only updates its lastErrorMessage.
 */
package com.SelvoTro;

final class Audioplayer_1595925956_57bc32b7da$16
    implements Callbacks.Listener
{

    Audioplayer_1595925956_57bc32b7da$16(Audioplayer_1595925956_57bc32b7da audioplayer_1595925956_57bc32b7da, AudioItem audioitem)
    {
        outer = audioplayer_1595925956_57bc32b7da;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        outer.onItemLoaded(item, loadResult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // keep the message only for the codes -1 and -3
        if(code == AudioLoader.OFFLINE || code == AudioLoader.NOT_FOUND)
            outer.lastErrorMessage = message;
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
