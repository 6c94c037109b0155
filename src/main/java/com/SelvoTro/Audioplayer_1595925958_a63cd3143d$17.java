package com.SelvoTro;

/**
 * Order matters here: remove dialog 3, set the track fields, set restartPending, run access$5500,
 * then show dialog 2.
 */
final class Audioplayer_1595925958_a63cd3143d$17 implements DialogListener
{
	final Audioplayer_1595925958_a63cd3143d this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1595925958_a63cd3143d$17(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem paramAudioItem)
	{
		this.this$0 = outerInst;
		val$audioItem = paramAudioItem;
	}
	
	@Override
	public final void onResult(DialogResult result)
	{
		// Remove the dialog
		this.this$0.removeDialog(3);
		
		Audioplayer_1595925958_a63cd3143d.access$5300(this.this$0);			
		
		// Name
		this.this$0.trackTitle = val$audioItem.title;
		// Pass blanks when there is no result
		if (result != null)
		{
			this.this$0.lowOgg = result.artist;
			this.this$0.highMp3 = result.album;
			this.this$0.highAac = result.genre;
		}
		else
		{
			this.this$0.lowOgg = "";
			this.this$0.highMp3 = "";
			this.this$0.highAac = "";				
		}
		this.this$0.lowAac = "";			
		this.this$0.trackFormat = val$audioItem.type;
		
		Audioplayer_1595925958_a63cd3143d.access$5100(this.this$0);
		
		// Set before access$5500, unlike the Runnable variant, where access$5500 runs first.
		this.this$0.restartPending = true;
		Audioplayer_1595925958_a63cd3143d.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
