package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$16
  implements Callbacks.Listener
{
  final Audioplayer_1595925949_3eeaca9cfb this$0;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$16(Audioplayer_1595925949_3eeaca9cfb paramActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(LoadResult paramLoadResult)
  {
    // The result is forwarded with the item this listener was created for.
    Audioplayer_1595925949_3eeaca9cfb.access$3300(this.this$0, this.item, paramLoadResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message as the activity's error message; other codes are
    // ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.errorMessage = paramString;
  }
}
