/*
 * Closes the lookup dialog and stops the lookup, then opens the track info dialog holding only the
 * item's title and path, with the other fields cleared.
 */
package com.SelvoTro;

final class Audioplayer_1595925957_6592db8082$18 implements Runnable {
	private final AudioItem item;

	Audioplayer_1595925957_6592db8082$18(final Audioplayer_1595925957_6592db8082 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void run() {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		// Here refresh() runs before the fields are filled.
		outer.refresh();
		outer.infoName = item.title;
		outer.infoTitle = "";
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		outer.removeTrackDialog();
		outer.showingTrackInfo = true;
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}

	private final Audioplayer_1595925957_6592db8082 outer;
}
