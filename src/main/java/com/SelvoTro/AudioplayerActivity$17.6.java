package com.SelvoTro;

final class AudioplayerActivity$17
  implements DialogListener
{
	final AudioplayerActivity this$0;
	final AudioItem val$item;

	AudioplayerActivity$17(AudioplayerActivity paramActivity, AudioItem paramAudioItem)
	{
		this.this$0 = paramActivity;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onResult(DialogResult paramDialogResult)
	{
		// Dialog 3 is removed before the now-playing fields are set, and dialog 2 is shown only
		// after mCanPlay is true.
		this.this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this.this$0);
		this.this$0.mNowPlayingAudioItemUrl = this.val$item.url;
		// With no result, title, description and notes become empty strings instead of null.
		// Length is always cleared.
		if (paramDialogResult != null) {
			this.this$0.mNowPlayingAudioItemTitle = paramDialogResult.title;
			this.this$0.mNowPlayingAudioItemDescription = paramDialogResult.description;
			this.this$0.mNowPlayingAudioItemNotes = paramDialogResult.notes;
		} else {
			this.this$0.mNowPlayingAudioItemTitle = "";
			this.this$0.mNowPlayingAudioItemDescription = "";
			this.this$0.mNowPlayingAudioItemNotes = "";
		}
		this.this$0.mNowPlayingAudioItemLength = "";
		this.this$0.mNowPlayingAudioItemType = this.val$item.type;
		AudioplayerActivity.access$5100(this.this$0);
		this.this$0.mCanPlay = true;
		AudioplayerActivity.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
