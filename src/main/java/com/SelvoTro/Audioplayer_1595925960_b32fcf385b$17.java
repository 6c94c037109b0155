/*
 * Handles the lookup dialog's result for one item. It closes the lookup dialog and stops the
 * lookup, then fills the owner's track fields from the result and the item. Last, it marks the
 * track selected, refreshes the list and opens the track info dialog.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_b32fcf385b$17 implements DialogListener
{
    private final Audioplayer_1595925960_b32fcf385b owner;
    private final AudioItem item;

    Audioplayer_1595925960_b32fcf385b$17(Audioplayer_1595925960_b32fcf385b activity, AudioItem item)
    {
        owner = activity;
        this.item = item;
    }

    @Override
    public void onResult(final DialogResult results)
    {
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        owner.stopTrackInfoLookup();
        owner.trackName = item.title;
        // A null result still opens the info dialog, with empty artist, album and genre.
        if (results != null) {
            owner.trackArtist = results.artist;
            owner.trackAlbum = results.album;
            owner.trackGenre = results.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackPath = item.path;
        owner.updateTrackInfoViews();
        owner.trackSelected = true;
        owner.refreshTrackList();
        owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
