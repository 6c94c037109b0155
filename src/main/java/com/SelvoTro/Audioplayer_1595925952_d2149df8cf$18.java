package com.SelvoTro;

/**
 * Same steps as the $17 listener but with no dialog result: all text fields are blank, and only
 * label and details come from the item.
 */
final class Audioplayer_1595925952_d2149df8cf$18 implements Runnable {
  final Audioplayer_1595925952_d2149df8cf this_0;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$18(final Audioplayer_1595925952_d2149df8cf audioplayer_1595925952_d2149df8cf, final AudioItem audioItem) {
    this_0 = audioplayer_1595925952_d2149df8cf;
    item = audioItem;
  }

  @Override
  public final void run() {
    this_0.removeDialog(3);
    Audioplayer_1595925952_d2149df8cf.access$5300(this_0);
    Audioplayer_1595925952_d2149df8cf.access$5500(this_0);
    this_0.infoLabel = item.title;
    this_0.infoPrimaryText = "";
    this_0.infoSecondaryText = "";
    this_0.infoExtraText = "";
    this_0.infoNote = "";
    this_0.infoDetails = item.description;
    Audioplayer_1595925952_d2149df8cf.access$5100(this_0);
    this_0.trackInfoShown = true;
    this_0.showDialog(2);
  }
}
