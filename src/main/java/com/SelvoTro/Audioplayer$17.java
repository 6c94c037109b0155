package com.SelvoTro;

final class Audioplayer$17 implements DialogListener {
	final Audioplayer this$1;
	final AudioItem val$item;

	Audioplayer$17(Audioplayer audioplayer, AudioItem audioItem) {
		this$1 = audioplayer;
		val$item = audioItem;
	}

	@Override
	public final void onResult(DialogResult dialogResult) {
		this$1.removeDialog(3);
		Audioplayer.access$5300(this$1);
		// File and description always come from the item, whatever the dialog returned.
		this$1.trackInfoFile = val$item.path;
		if (dialogResult != null) {
			this$1.trackInfoTitle = dialogResult.title;
			this$1.trackInfoArtist = dialogResult.artist;
			this$1.trackInfoAlbum = dialogResult.album;
		} else {
			this$1.trackInfoTitle = "";
			this$1.trackInfoArtist = "";
			this$1.trackInfoAlbum = "";
		}
		this$1.trackInfoComment = "";
		this$1.trackInfoDescription = val$item.description;
		Audioplayer.access$5100(this$1);
		// Set only after every field is filled and before dialog 2 is shown.
		this$1.trackInfoReady = true;
		Audioplayer.access$5500(this$1);
		this$1.showDialog(2);
	}
}
