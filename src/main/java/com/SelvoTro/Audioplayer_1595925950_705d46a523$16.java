package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$16 implements Callbacks.Listener {
  final Audioplayer_1595925950_705d46a523 this$0;
  final AudioItem val$item;
  
  Audioplayer_1595925950_705d46a523$16(Audioplayer_1595925950_705d46a523 activity, AudioItem item) {
    this$0 = activity;
    val$item=item;
  }
  
  @Override
  public final void onResult(LoadResult result) {
    this$0.handleResultFromStartButtonPressed(val$item, result);
  }
  
  @Override
  public final void onError(String description, int status) {
    if ((status == -3) || (status == -1)) {
      this$0.lastErrorMessage = description;
    }
  }

}
