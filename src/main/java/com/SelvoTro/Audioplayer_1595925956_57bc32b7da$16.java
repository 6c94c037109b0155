package com.SelvoTro;

/**
 * Listener for loading one item; it passes results on to the player along with that item.
 */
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
        Audioplayer_1595925956_57bc32b7da.access$3300(outer, item, loadResult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // keep the message only for the codes -1 and -3
        if(i == -1 || i == -3)
            outer.lastErrorMessage = s;
    }

    final Audioplayer_1595925956_57bc32b7da outer;
    final AudioItem item;
}
