package com.SelvoTro;

final class Audioplayer_1595925950_429ccb9b0f$18 implements Runnable {

	final Audioplayer_1595925950_429ccb9b0f activity;

	final AudioItem audioItem;

	Audioplayer_1595925950_429ccb9b0f$18(Audioplayer_1595925950_429ccb9b0f audioplayer_1595925950_429ccb9b0f, AudioItem audioItem) {
		this.activity = audioplayer_1595925950_429ccb9b0f;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audioplayer_1595925950_429ccb9b0f.access$5300(this.activity);
		Audioplayer_1595925950_429ccb9b0f.access$5500(this.activity);
		this.activity.infoTitle = this.audioItem.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoPath = this.audioItem.path;
		Audioplayer_1595925950_429ccb9b0f.access$5100(this.activity);
		this.activity.infoAvailable = true;
		this.activity.showDialog(2);
	}
}
