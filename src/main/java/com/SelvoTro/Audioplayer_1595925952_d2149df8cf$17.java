package com.SelvoTro;

/**
 * Replaces dialog 3 with dialog 2, which shows the item's label and details plus the text taken
 * from the dialog result.
 */
final class Audioplayer_1595925952_d2149df8cf$17 implements DialogListener {
  final Audioplayer_1595925952_d2149df8cf this_0;
  final AudioItem item;

  Audioplayer_1595925952_d2149df8cf$17(final Audioplayer_1595925952_d2149df8cf activity, final AudioItem audioItem) {
    this_0 = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(final DialogResult dialogResult) {
    this_0.removeDialog(3);
    Audioplayer_1595925952_d2149df8cf.access$5300(this_0);
    this_0.infoLabel = item.title;
    if (dialogResult != null) {
      this_0.infoPrimaryText = dialogResult.artist;
      this_0.infoSecondaryText = dialogResult.album;
      this_0.infoExtraText = dialogResult.genre;
    } else {
        this_0.infoPrimaryText = "";
        this_0.infoSecondaryText = "";
        this_0.infoExtraText = "";
    }
    this_0.infoNote = "";
    this_0.infoDetails = item.description;
    Audioplayer_1595925952_d2149df8cf.access$5100(this_0);
    this_0.trackInfoShown = true;
    Audioplayer_1595925952_d2149df8cf.access$5500(this_0);
    // All info fields are set before showDialog, so the dialog is built from current values.
    this_0.showDialog(2);
  }
}
