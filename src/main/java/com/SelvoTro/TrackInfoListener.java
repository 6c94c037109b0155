/*
 * Handles a dialog result by closing the lookup dialog and loading indicator, then filling the
 * activity's track info from the item plus the result's artist, album and genre before showing the
 * track info dialog.
 */
package com.SelvoTro;

final class TrackInfoListener implements DialogListener {

	final Audioplayer_1595925953_3420aaffc0 activity;
	final AudioItem item;

	TrackInfoListener(Audioplayer_1595925953_3420aaffc0 activity, AudioItem i) {
		this.activity = activity;
		item = i;
	}
	
	@Override
    public final void onResult(DialogResult dialogResult) {
		activity.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		activity.dismissLoading();
		activity.infoTitle = item.title;
		if (dialogResult != null) {
			activity.infoArtist = dialogResult.artist;
			activity.infoAlbum = dialogResult.album;
			activity.infoGenre = dialogResult.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		} // else
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.updateTrackInfo();
        activity.showTrackInfo = true;
        activity.refresh();
		activity.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
	
}
