/*
 * Callback tied to one activity and audio item: a load result goes to the activity's onItemLoaded
 * with that item, and some errors record their message.
 */
package com.SelvoTro;

final class Audioplayer_1595925958_a63cd3143d$16 implements Callbacks.Listener
{
	final Audioplayer_1595925958_a63cd3143d activity;
	final AudioItem item;
	
	Audioplayer_1595925958_a63cd3143d$16(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem audioItem)
	{
		this.activity = outerInst;
		item = audioItem;
	}
	
	@Override
	public final void onResult(LoadResult result)
	{
		// Process the result
		this.activity.onItemLoaded(item, result);
	}
	
	@Override
	public final void onError(String message, int code)
	{
		// Keep the message for the codes -3 and -1
		if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE)
		{
			// Other codes leave errorMessage as it was, so an earlier message stays.
			this.activity.errorMessage = message;
		}
	}
}
