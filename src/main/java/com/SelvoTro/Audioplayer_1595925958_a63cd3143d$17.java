package com.SelvoTro;

/**
 * Order matters here: remove dialog 3, set the track fields, set restartPending, run refresh(),
 * then show dialog 2.
 */
final class Audioplayer_1595925958_a63cd3143d$17 implements DialogListener
{
	final Audioplayer_1595925958_a63cd3143d activity;
	final AudioItem item;
	
	Audioplayer_1595925958_a63cd3143d$17(Audioplayer_1595925958_a63cd3143d outerInst, AudioItem audioItem)
	{
		this.activity = outerInst;
		item = audioItem;
	}
	
	@Override
	public final void onResult(DialogResult result)
	{
		// Remove the dialog
		this.activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		
		this.activity.stopLookup();			
		
		// Name
		this.activity.trackTitle = item.title;
		// Pass blanks when there is no result
		if (result != null)
		{
			this.activity.trackArtist = result.artist;
			this.activity.trackAlbum = result.album;
			this.activity.trackGenre = result.genre;
		}
		else
		{
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";				
		}
		this.activity.trackComment = "";			
		this.activity.trackFormat = item.type;
		
		this.activity.updateTrackInfo();
		
		// Set before refresh(), unlike the Runnable variant, where refresh() runs first.
		this.activity.restartPending = true;
		this.activity.refresh();
		this.activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
