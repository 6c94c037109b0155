package com.SelvoTro;

final class Audioplayer_1595925954_2efbf22d38$18 implements Runnable {

	final Audioplayer_1595925954_2efbf22d38 this$0;
	
	final AudioItem paramAudioItem;

	Audioplayer_1595925954_2efbf22d38$18(Audioplayer_1595925954_2efbf22d38 paramAudioplayer_1595925954_2efbf22d38, AudioItem paramAudioItem1) {
		this.this$0 = paramAudioplayer_1595925954_2efbf22d38;
		this.paramAudioItem = paramAudioItem1;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1595925954_2efbf22d38.clearTrackState(this.this$0);
		Audioplayer_1595925954_2efbf22d38.prepareDialog(this.this$0);
		this.this$0.infoTitle = paramAudioItem.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoPath = paramAudioItem.path;
		Audioplayer_1595925954_2efbf22d38.updateTrackView(this.this$0);
		this.this$0.infoAvailable = true;
		this.this$0.showDialog(2);
	}
}
