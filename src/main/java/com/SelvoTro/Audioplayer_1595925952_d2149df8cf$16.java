package com.SelvoTro;

/**
 * Bound to one activity and item; the load result is passed on to the activity together with that
 * item.
 */
final class Audioplayer_1595925952_d2149df8cf$16 implements Callbacks.Listener {
  final Audioplayer_1595925952_d2149df8cf this_0;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$16(final Audioplayer_1595925952_d2149df8cf activity, final AudioItem audioItem) {
    this_0 = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(final LoadResult loadResult) {
    Audioplayer_1595925952_d2149df8cf.access$3300(this_0, item, loadResult);
  }

  @Override
  public final void onError(final String status, final int code) {
    // only these codes keep the message
    if (code == -3 || code == -1)
      this_0.lastErrorMessage = status;
  }

}
