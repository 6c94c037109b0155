package com.SelvoTro;

final class AudioplayerActivity$16
  implements TrackLoader.Listener
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;

  AudioplayerActivity$16(AudioplayerActivity paramActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramActivity;
    this.val$item = paramAudioItem;
  }

  @Override
  public final void onTrackLoaded(LoadResult paramLoadResult)
  {
    // Passes on the item captured when this listener was created, not the one currently playing.
    AudioplayerActivity.access$3300(this.this$0, this.val$item, paramLoadResult);
  }

  /**
   * Codes -3 and -1 both store the message as the activity's last error; any other code is
   * ignored.
   */
  @Override
  public final void onStatus(String paramString, int paramInt) {
      if (paramInt == -3)
          this.this$0.mLastErrorMessage = paramString;
      else if (paramInt == -1)
          this.this$0.mLastErrorMessage = paramString;
  }

}
