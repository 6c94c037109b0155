/*
 * Listens for one audio item's load: a result is handed to the activity together with that item,
 * while an error only records a message.
 */
package com.SelvoTro;

final class Audioplayer_1595925952_d2149df8cf$16 implements Callbacks.Listener {
  final Audioplayer_1595925952_d2149df8cf activity;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$16(final Audioplayer_1595925952_d2149df8cf activity, final AudioItem audioItem) {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(final LoadResult loadResult) {
    // The item captured at construction tells the activity which load this result belongs to.
    activity.onItemLoaded(item, loadResult);
  }

  @Override
  public final void onError(final String message, final int code) {
    // only these codes keep the message
    if (code == AudioLoader.NOT_FOUND || code == AudioLoader.OFFLINE)
      activity.lastErrorMessage = message;
  }

}
