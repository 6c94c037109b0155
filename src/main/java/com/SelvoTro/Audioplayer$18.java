package com.SelvoTro;

final class Audioplayer$18 implements Runnable {
	final Audioplayer this$1;
	final AudioItem val$item;

	Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
		this$1 = audioplayer;
		val$item = audioItem;
	}

	@Override
	public final void run() {
		this$1.removeDialog(3);
		Audioplayer.access$5300(this$1);
		Audioplayer.access$5500(this$1);
		this$1.trackInfoFile = val$item.path;
		this$1.trackInfoTitle = "";
		this$1.trackInfoArtist = "";
		this$1.trackInfoAlbum = "";
		this$1.trackInfoComment = "";
		this$1.trackInfoDescription = val$item.description;
		Audioplayer.access$5100(this$1);
		this$1.trackInfoReady = true;
		this$1.showDialog(2);
	}
}
