package com.SelvoTro;

/**
 * Same steps as the dialog result handler with no result, except that refresh() runs before the
 * track fields are set.
 */
final class Audioplayer_1595925960_84e37daa9a$18 implements Runnable {
	final Audioplayer_1595925960_84e37daa9a activity;
	final AudioItem item;

	Audioplayer_1595925960_84e37daa9a$18(Audioplayer_1595925960_84e37daa9a audioTracksListActivity,
			AudioItem item) {
		this.activity = audioTracksListActivity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Close the progress dialog
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.clearProgressState();
		
		// Verify that the activity has not been paused
		activity.refresh();												
		
		// Save the track link
		activity.trackLink = item.path;
		
		// No metadata is available
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackCopyright = "";

		// Save the track duration
	    activity.trackDuration = item.duration;
		
	    // Enumerate the selections
		activity.enumerateSelections();
			
		// Mark the dialog for update
		activity.dialogNeedsUpdate = true;
		
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
