package com.SelvoTro;

final class AudioPlayerActivity$17 implements DialogListener {

	AudioPlayerActivity$17(final AudioPlayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Closes dialog 3 and fills the info fields from the result, or blanks them when result is
	 * null. It marks the info ready and then shows dialog 2.
	 */
	@Override
	public final void onResult(DialogResult result) {
		this.activity.removeDialog(3);
		AudioPlayerActivity.access$5300(this.activity);
		this.activity.infoTitle = this.item.title;
		if (result != null) {
			this.activity.infoPrimary = result.primaryInfo;
			this.activity.infoSecondary = result.secondaryInfo;
			this.activity.infoExtra = result.extraInfo;
		} else {
			this.activity.infoPrimary = "";
			this.activity.infoSecondary = "";
			this.activity.infoExtra = "";
		}
		this.activity.infoNote = "";
		this.activity.infoDescription = this.item.description;
		AudioPlayerActivity.access$5100(this.activity);
		// infoReady is set only after every info field is filled.
		this.activity.infoReady = true;
		AudioPlayerActivity.access$5500(this.activity);
		this.activity.showDialog(2);
	}

	final AudioPlayerActivity activity;
	final AudioItem item;
}
