package com.SelvoTro;

/**
 * Copies the item's link and duration, plus any metadata from the result, into the activity, then
 * shows dialog 2.
 */
final class Audioplayer_1595925960_84e37daa9a$17 implements DialogListener {
	final Audioplayer_1595925960_84e37daa9a activity;
	final AudioItem item;

	Audioplayer_1595925960_84e37daa9a$17(Audioplayer_1595925960_84e37daa9a audioTracksListActivity,
			AudioItem item) {
		this.activity = audioTracksListActivity;
		this.item = item;
	}

	@Override
	public final void onResult(DialogResult result) {
		// Close the progress dialog
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.clearProgressState();
		
		// Save the track link
		activity.trackLink = item.path;
		
		// Copy the metadata of the track, if available
		if (result != null) {
			activity.trackTitle = result.title;
			activity.trackArtist = result.artist;
			activity.trackAlbum = result.album;
		} else {
			// With no result the metadata is blanked, so the previous track's details do not carry
			// over.
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		activity.trackCopyright = "";
	    activity.trackDuration = item.duration;
		
	    // Enumerate the selections
		activity.enumerateSelections();
			
		// Mark the dialog for update
		activity.dialogNeedsUpdate = true;
		
		// Verify that the activity has not been paused
		activity.refresh();				
		
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
