package com.SelvoTro;

final class Audioplayer_1595925949_3eeaca9cfb$17
  implements DialogListener
{
  final Audioplayer_1595925949_3eeaca9cfb this$0;
  final AudioItem item;

  Audioplayer_1595925949_3eeaca9cfb$17(Audioplayer_1595925949_3eeaca9cfb paramActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResult(DialogResult paramDialogResult)
  {
    // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audioplayer_1595925949_3eeaca9cfb.access$5300(this.this$0);
    this.this$0.infoTitle = this.item.title;
    // With no dialog result, artist, album and comment are reset to empty, so the previous track's
    // details never carry over.
    if (paramDialogResult != null)
    {
      this.this$0.infoArtist = paramDialogResult.artist;
      this.this$0.infoAlbum = paramDialogResult.album;
      this.this$0.infoComment = paramDialogResult.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoComment = "";
    }
    this.this$0.infoNotes = "";
    this.this$0.infoSource = this.item.path;
    Audioplayer_1595925949_3eeaca9cfb.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1595925949_3eeaca9cfb.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
