/*
 * Dialog listener that ends the lookup for one AudioItem, fills the outer player's track info
 * fields from the dialog result, and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925951_4f5f76d4b6$17 implements DialogListener {
	final Audioplayer_1595925951_4f5f76d4b6 outer;
	final AudioItem item;

	Audioplayer_1595925951_4f5f76d4b6$17(Audioplayer_1595925951_4f5f76d4b6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final DialogResult result) {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
	    outer.stopLookup();
	    
	    outer.infoTitle = item.title;
	    // A null result blanks artist, album and genre, while title and path still come from the
	    // item.
	    if (result != null) {
		    outer.infoArtist = result.artist;
		    outer.infoAlbum = result.album;
		    outer.infoGenre = result.genre;
	    } else {
		    outer.infoArtist = "";
		    outer.infoAlbum = "";
		    outer.infoGenre = "";
	    }
	    outer.infoComment = "";
	    outer.infoPath = item.path;
	    outer.updateTrackInfo();
	    
	    outer.infoReady = true;
	    outer.refresh();
	    outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
