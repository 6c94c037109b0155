/*
 * Runnable that shows track info for an item without any lookup data. It closes the lookup dialog,
 * stops progress and localized loading, sets title and path from the item, sets every info field
 * to an empty string, stores the track and opens the dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$18 implements Runnable {

	final Audioplayer_1595925955_e8bfe21c65 activity;
	final AudioItem item;

	Audioplayer_1595925955_e8bfe21c65$18(final Audioplayer_1595925955_e8bfe21c65 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925955_e8bfe21c65.cancelProgressCallback(activity);
		Audioplayer_1595925955_e8bfe21c65.cancelLoadingLocalizedTrack(activity);
		activity.trackTitle = item.title;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoNote = "";
		activity.trackPath = item.path;
		Audioplayer_1595925955_e8bfe21c65.storeLocalizedTrackAndShowIt(activity);
		// Marked available only after the track is stored.
		activity.trackInfoAvailable = true;
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
