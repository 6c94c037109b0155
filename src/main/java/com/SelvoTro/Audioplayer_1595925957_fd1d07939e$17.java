/*
 * Handles the lookup dialog's result: it closes the lookup dialog, stops the lookup, fills the
 * outer object's edit fields from the item and the result, then opens the track-info dialog in
 * editing mode.
 */
package com.SelvoTro;

final class Audioplayer_1595925957_fd1d07939e$17 implements DialogListener {

	final Audioplayer_1595925957_fd1d07939e outer;
	final AudioItem item;

	Audioplayer_1595925957_fd1d07939e$17(Audioplayer_1595925957_fd1d07939e outer, AudioItem item){
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(DialogResult result) {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		outer.editName = item.title;
		// A null result sets artist, album and genre to empty strings, so no values from an
		// earlier edit remain.
		if(result != null)
		{
			outer.editArtist = result.artist;
			outer.editAlbum = result.album;
			outer.editGenre = result.genre;
		} else
		{
			outer.editArtist = "";
			outer.editAlbum = "";
			outer.editGenre = "";
		}
		outer.editComment = "";
		outer.editLocation = item.path;
		outer.updateTrackInfo();
		outer.editing = true;
		outer.refresh();
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
