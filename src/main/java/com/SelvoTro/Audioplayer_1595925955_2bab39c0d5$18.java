/*
 * Shows the track-info dialog for one item without lookup data. It closes the lookup dialog,
 * resets track state, keeps only the item's title and description, and blanks artist, album, genre
 * and comment.
 */
package com.SelvoTro;

final class Audioplayer_1595925955_2bab39c0d5$18
    implements Runnable
{

    final Audioplayer_1595925955_2bab39c0d5 player;
    final AudioItem item;

    Audioplayer_1595925955_2bab39c0d5$18(Audioplayer_1595925955_2bab39c0d5 audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        Audioplayer_1595925955_2bab39c0d5.resetTrackState(player);
        // Here prepareDialog runs before the info fields are filled, whereas the lookup listener
        // calls it after updating the views.
        Audioplayer_1595925955_2bab39c0d5.prepareDialog(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum= "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1595925955_2bab39c0d5.updateTrackViews(player);
        player.showingTrackInfo = true;
        player.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
