package com.SelvoTro;

/**
 * Bound to one audio item, which is passed on together with the result.
 */
final class Audioplayer_1595925958_a63cd3143d$16 implements Callbacks.Listener
{
	final Audioplayer_1595925958_a63cd3143d this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1595925958_a63cd3143d$16(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem paramAudioItem)
	{
		this.this$0 = outerInst;
		val$audioItem = paramAudioItem;
	}
	
	@Override
	public final void onResult(LoadResult result)
	{
		// Process the result
		Audioplayer_1595925958_a63cd3143d.access$3300(this.this$0, val$audioItem, result);
	}
	
	@Override
	public final void onError(String message, int code)
	{
		// Keep the message for the codes -3 and -1
		if (code == -3 || code == -1)
		{
			this.this$0.errorMessage = message;
		}
	}
}
