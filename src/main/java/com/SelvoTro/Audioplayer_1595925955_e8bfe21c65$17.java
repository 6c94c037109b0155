/*
 * Listener tied to one audio item. When the lookup returns, it closes the lookup dialog, stops
 * progress and localized loading, fills the activity's track and info fields from the item and the
 * result, stores the track and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925955_e8bfe21c65$17 implements DialogListener {

	final Audioplayer_1595925955_e8bfe21c65 activity;
	final AudioItem item;

	Audioplayer_1595925955_e8bfe21c65$17(final Audioplayer_1595925955_e8bfe21c65 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {

		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925955_e8bfe21c65.cancelProgressCallback(activity);
		activity.trackTitle = item.title;
		if (dialogResult != null) {
			activity.infoTitle = dialogResult.title;
			activity.infoArtist = dialogResult.artist;
			activity.infoAlbum = dialogResult.album;
		} else
			activity.infoTitle = activity.infoArtist = activity.infoAlbum = "";
		activity.infoNote = "";
		activity.trackPath = item.path;
		Audioplayer_1595925955_e8bfe21c65.storeLocalizedTrackAndShowIt(activity);
		activity.trackInfoAvailable = true;
		Audioplayer_1595925955_e8bfe21c65.cancelLoadingLocalizedTrack(activity);
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
