package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$17 implements DialogListener {
  final Audioplayer_1595925950_705d46a523 this$0;
  final AudioItem val$item;
  
  Audioplayer_1595925950_705d46a523$17(Audioplayer_1595925950_705d46a523 activity, AudioItem item) {
    this$0 = activity;
    val$item=item;
  }
  
  @Override
  public final void onResult(DialogResult result) {
    // Dialog 3 is closed and the pending track-info request is cancelled before the info dialog
    // opens.
    this$0.removeDialog(3);
    this$0.cancelGetTrackInfo();
    this$0.trackTitle = val$item.title;
    // A null result blanks the info fields, so text from the previous track is not shown.
    if (result != null) {
      this$0.trackPrimaryInfo = result.artist;
      this$0.trackSecondaryInfo = result.album;
      this$0.trackAdditionalInfo = result.genre;
    } else {
      this$0.trackPrimaryInfo = "";
      this$0.trackSecondaryInfo = "";
      this$0.trackAdditionalInfo = "";
    }
    this$0.trackExtraInfo = "";
    this$0.trackDescription = val$item.description;
    // Persisted after every field is set, so the saved values belong to this item.
    this$0.savePreferences();
    this$0.showTrackInfo = true;
    this$0.showNotification();
    this$0.showDialog(2);
  }

}
