package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$18
  implements Runnable
{
  final Audioplayer_1595925949_3eeaca9cfb this$0;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$18(Audioplayer_1595925949_3eeaca9cfb paramActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Fallback for when no metadata is available: only the title and source come from the item,
    // and every other info field is blanked.
    this.this$0.removeDialog(3);
    Audioplayer_1595925949_3eeaca9cfb.access$5300(this.this$0);
    // Unlike the DialogListener path, this call runs before the info fields are set.
    Audioplayer_1595925949_3eeaca9cfb.access$5500(this.this$0);
    this.this$0.infoTitle = this.item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoNotes = "";
    this.this$0.infoSource = this.item.path;
    Audioplayer_1595925949_3eeaca9cfb.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
