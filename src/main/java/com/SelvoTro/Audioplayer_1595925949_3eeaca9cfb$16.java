/*
 * Load callback for one audio item: a result goes to the activity's onItemLoaded with that item,
 * and an error records its message in errorMessage only for the NOT_FOUND and OFFLINE codes,
 * ignoring the others.
 */
package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$16
  implements Callbacks.Listener
{
  final Audioplayer_1595925949_3eeaca9cfb activity;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$16(Audioplayer_1595925949_3eeaca9cfb activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void onResult(LoadResult loadResult)
  {
    this.activity.onItemLoaded(this.item, loadResult);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == AudioLoader.NOT_FOUND) || (code == AudioLoader.OFFLINE))
      this.activity.errorMessage = message;
  }
}
