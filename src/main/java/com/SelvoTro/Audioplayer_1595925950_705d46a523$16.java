/*
 * Listener for the start-button load: a result goes to the activity's handler, while an error
 * message is kept as the activity's last message only for NOT_FOUND or OFFLINE codes, and any
 * other code is dropped.
 */
package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$16 implements Callbacks.Listener {
  final Audioplayer_1595925950_705d46a523 activity;
  final AudioItem item;
  
  Audioplayer_1595925950_705d46a523$16(Audioplayer_1595925950_705d46a523 activity, AudioItem item) {
    this.activity = activity;
    this.item=item;
  }
  
  @Override
  public final void onResult(LoadResult result) {
    activity.handleResultFromStartButtonPressed(item, result);
  }
  
  @Override
  public final void onError(String message, int code) {
    if ((code == AudioLoader.NOT_FOUND) || (code == AudioLoader.OFFLINE)) {
      activity.lastErrorMessage = message;
    }
  }

}
