package com.SelvoTro;

/**
 * Leaves the same state as a null dialog result: all four sources blank and a restart pending.
 */
final class Audioplayer_1595925958_a63cd3143d$18 implements Runnable
{
	final Audioplayer_1595925958_a63cd3143d this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1595925958_a63cd3143d$18(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem paramAudioItem)
	{
		this.this$0 = outerInst;
		val$audioItem = paramAudioItem;
	}
	
	@Override
	public final void run()
	{
		// Remove the dialog
		this.this$0.removeDialog(3);
		
		Audioplayer_1595925958_a63cd3143d.access$5300(this.this$0);
		// Runs before the title, format, sources and restartPending are set.
		Audioplayer_1595925958_a63cd3143d.access$5500(this.this$0);

		// Name
		this.this$0.trackTitle = val$audioItem.title;
		
		this.this$0.lowOgg = "";
		
		this.this$0.highMp3 = "";
		
		this.this$0.highAac = "";						
		
		this.this$0.lowAac = "";

		this.this$0.trackFormat = val$audioItem.type;
		
		Audioplayer_1595925958_a63cd3143d.access$5100(this.this$0);
		
		this.this$0.restartPending = true;
		this.this$0.showDialog(2);
	}
}
