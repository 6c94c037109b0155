package com.SelvoTro;

/**
 * Leaves the same state as a null dialog result: artist, album, genre and comment blank and a restart pending.
 */
final class Audioplayer_1595925958_a63cd3143d$18 implements Runnable
{
	final Audioplayer_1595925958_a63cd3143d activity;
	final AudioItem item;
	
	Audioplayer_1595925958_a63cd3143d$18(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem audioItem)
	{
		this.activity = outerInst;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		// Remove the dialog
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		
		this.activity.stopLookup();
		// Runs before the title, format, info fields and restartPending are set.
		this.activity.refresh();

		// Name
		this.activity.trackTitle = item.title;
		
		this.activity.trackArtist = "";
		
		this.activity.trackAlbum = "";
		
		this.activity.trackGenre = "";						
		
		this.activity.trackComment = "";

		this.activity.trackFormat = item.type;
		
		this.activity.updateTrackInfo();
		
		this.activity.restartPending = true;
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
