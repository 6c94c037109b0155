/*
 * Passes a load callback to the owning activity. A result goes to handleLoadResult with the stored
 * item. An error only records its message, and only for the NOT_FOUND and OFFLINE codes; other
 * codes are dropped.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_b32fcf385b$16 implements Callbacks.Listener
{
    private final Audioplayer_1595925960_b32fcf385b owner;
    private final AudioItem item;

    Audioplayer_1595925960_b32fcf385b$16(Audioplayer_1595925960_b32fcf385b activity, AudioItem item)
    {
        owner = activity;
        this.item = item;
    }

    @Override
    public void onResult(final LoadResult result)
    {
        owner.handleLoadResult(item, result);
    }

    @Override
    public void onError(final String message, final int code)
    {
        if ((code == AudioLoader.NOT_FOUND) || (code == AudioLoader.OFFLINE)) {
            owner.lastStatusMessage = message;
        }
    }

}
