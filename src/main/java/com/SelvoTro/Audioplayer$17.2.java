package com.SelvoTro;

/**
 * Fills the track info fields from a dialog result, then shows dialog 2.
 */
final class Audioplayer$17 implements DialogListener {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer$17(final Audioplayer audioplayer, final AudioItem item) {
		owner = audioplayer;
		this.item = item;
	}

	@Override
	public final void onResult(final DialogResult result) {
		owner.removeDialog(3);
		Audioplayer.access$5300(owner);
		owner.trackInfoTitle = item.title;
		// With no result, author, source and license become empty strings rather than null.
		if (result != null) {
			owner.trackInfoAuthor = result.author;
			owner.trackInfoSource = result.source;
			owner.trackInfoLicense = result.license;
		} else {
			owner.trackInfoAuthor = "";
			owner.trackInfoSource = "";
			owner.trackInfoLicense = "";
		}

		owner.trackInfoNotes = "";
		owner.trackInfoDescription = item.description;
		Audioplayer.access$5100(owner);
		// Set only after every field is filled, just before dialog 2 is shown.
		owner.trackInfoReady = true;
		Audioplayer.access$5500(owner);
		owner.showDialog(2);
	}
}
