/*
 * Fills the outer activity's track info fields from the item and the lookup dialog's result, then
 * swaps the lookup dialog for the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925957_6592db8082$17 implements DialogListener {
	private final AudioItem item;

	Audioplayer_1595925957_6592db8082$17(final Audioplayer_1595925957_6592db8082 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onResult(final DialogResult dialogResult) {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		outer.infoName = item.title;
		// A null result leaves title, artist and album empty; name and path still come from the
		// item.
		if (dialogResult != null) {
			outer.infoTitle = dialogResult.title;
			outer.infoArtist = dialogResult.artist;
			outer.infoAlbum = dialogResult.album;
		} else {
			outer.infoTitle = "";
			outer.infoArtist = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		outer.removeTrackDialog();
		outer.showingTrackInfo = true;
		outer.refresh();
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}

	private final Audioplayer_1595925957_6592db8082 outer;
}
