/*
 * Dialog callback that closes the lookup dialog, clears the owner's track fields and fills them
 * again: title, artist and album from the result, or empty strings when it is null, and the item's
 * path as both file name and location. It then refreshes the views, marks the info as loaded and
 * opens the track-info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_dc8b815043$17 implements DialogListener {
	Audioplayer_1595925950_dc8b815043$17(
			final Audioplayer_1595925950_dc8b815043 owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final DialogResult result) {
		owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		Audioplayer_1595925950_dc8b815043.clearTrackFields(owner);

		owner.infoFileName = item.path;
		if (result != null) {
			owner.infoTitle = result.title;
			owner.infoArtist = result.artist;
			owner.infoAlbum = result.album;
		} else {
			owner.infoTitle = "";
			owner.infoArtist = "";
			owner.infoAlbum = "";
		}
		owner.infoComment = "";
		owner.infoLocation = item.path;

		Audioplayer_1595925950_dc8b815043.refreshTrackViews(owner);

		owner.infoLoaded = true;
		Audioplayer_1595925950_dc8b815043.dismissLoadingState(owner);
		owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}

	final Audioplayer_1595925950_dc8b815043 owner;
	final AudioItem item;
}
