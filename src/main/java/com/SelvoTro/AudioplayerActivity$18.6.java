package com.SelvoTro;

final class AudioplayerActivity$18
  implements Runnable
{
	final AudioplayerActivity this$0;
	final AudioItem val$item;

	AudioplayerActivity$18(AudioplayerActivity paramActivity, AudioItem paramAudioItem)
	{
		this.this$0 = paramActivity;
		this.val$item = paramAudioItem;
	}

	/**
	 * Fallback that sets up playback for the item with title, description, notes and length all
	 * empty, then shows dialog 2.
	 */
	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this.this$0);
		AudioplayerActivity.access$5500(this.this$0);
		this.this$0.mNowPlayingAudioItemUrl = this.val$item.url;
		this.this$0.mNowPlayingAudioItemTitle = "";
		this.this$0.mNowPlayingAudioItemDescription = "";
		this.this$0.mNowPlayingAudioItemNotes = "";
		this.this$0.mNowPlayingAudioItemLength = "";
		this.this$0.mNowPlayingAudioItemType = this.val$item.type;
		AudioplayerActivity.access$5100(this.this$0);
		this.this$0.mCanPlay = true;
		this.this$0.showDialog(2);
	}
}
