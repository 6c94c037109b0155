package com.SelvoTro;

final class AudioPlayerActivity$18 implements Runnable {

	AudioPlayerActivity$18(final AudioPlayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		AudioPlayerActivity.access$5300(this.activity);
		AudioPlayerActivity.access$5500(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoPrimary = "";
		this.activity.infoSecondary = "";
		this.activity.infoExtra = "";
		this.activity.infoNote = "";
		this.activity.infoDescription = this.item.description;
		AudioPlayerActivity.access$5100(this.activity);
		this.activity.infoReady = true;
		this.activity.showDialog(2);
	}

	final AudioPlayerActivity activity;
	final AudioItem item;
}
