package com.SelvoTro;

final class Audioplayer_1595925953_945fdb345c$18 implements Runnable {
	final Audioplayer_1595925953_945fdb345c outer;
	final AudioItem item;

	Audioplayer_1595925953_945fdb345c$18(Audioplayer_1595925953_945fdb345c outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	/**
	 * Same fields as the dialog path but all blank. Here refresh() runs before the fields are
	 * set and before trackInfoLoaded.
	 */
	@Override
	public final void run() {
		outer.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
		outer.stopLookup();
		outer.refresh();
		outer.trackName = item.title;
		outer.trackTitle = "";
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		outer.updateTrackInfo();
		outer.trackInfoLoaded = true;
		outer.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
	}
}
