package com.SelvoTro;

final class Audioplayer_1595925950_705d46a523$18 implements Runnable {
  final Audioplayer_1595925950_705d46a523 this$0;
  final AudioItem val$item;
  
  Audioplayer_1595925950_705d46a523$18(Audioplayer_1595925950_705d46a523 activity, AudioItem val$item) {
    this.this$0 = activity;
    this.val$item = val$item;
  }
  
  @Override
  public final void run() {
	this$0.removeDialog(3);
	this$0.cancelGetTrackInfo();
	this$0.showNotification();
	this$0.trackTitle = val$item.title;
	this$0.trackPrimaryInfo = "";
	this$0.trackSecondaryInfo = "";
	this$0.trackAdditionalInfo = "";
	this$0.trackExtraInfo = "";
	this$0.trackDescription = val$item.description;
	this$0.savePreferences();
	this$0.showTrackInfo = true;
	this$0.showDialog(2);
  }

}
