/*
 * Handles a lookup dialog result for one item. It closes the lookup dialog, stops the lookup, and
 * fills the outer object's track fields from the result, or with empty strings when the result is
 * null. It then refreshes and shows the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925953_945fdb345c$17 implements DialogListener {
	final Audioplayer_1595925953_945fdb345c outer;
	final AudioItem item;

	Audioplayer_1595925953_945fdb345c$17(Audioplayer_1595925953_945fdb345c outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		// The name and path always come from the item, whatever the dialog returned.
		outer.trackName = this.item.title;
		if (dialogResult != null) {
			outer.trackTitle = dialogResult.title;
			outer.trackArtist = dialogResult.artist;
			outer.trackAlbum = dialogResult.album;
		}
		else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.trackPath = this.item.path;
		outer.updateTrackInfo();
		// Set before refresh() and showDialog(2), so both see the info as loaded.
		outer.trackInfoLoaded = true;
		outer.refresh();
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
