package com.SelvoTro;

/**
 * Result callback for resolving val$item.
 */
final class AudioplayerActivity$16 implements Listeners.ResultListener
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onStatusError(String error, int status)
    {
        // Only statuses -3 and -1 keep the error message. Other statuses are ignored.
        if (status == -3 || status == -1)
        {
            this$0.lastErrorMessage = error;
        }
    }

    @Override
    public final void onTrackResolved(final PlaylistResult pr)
    {
		// Hands the resolved result on together with the item it was requested for.
		AudioplayerActivity.access$3300(this$0, val$item, pr);
	}

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
