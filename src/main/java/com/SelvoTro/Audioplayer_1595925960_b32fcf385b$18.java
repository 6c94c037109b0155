/*
 * Shows track info without looked-up details. It closes the lookup dialog, stops the lookup and
 * refreshes the list first. It then opens the info dialog with only the item's title and path,
 * leaving the other fields blank.
 */
package com.SelvoTro;

final class Audioplayer_1595925960_b32fcf385b$18 implements Runnable
{
    private final Audioplayer_1595925960_b32fcf385b owner;
    private final AudioItem item;

    Audioplayer_1595925960_b32fcf385b$18(Audioplayer_1595925960_b32fcf385b activity, AudioItem item)
    {
        owner = activity;
        this.item = item;
    }

    @Override
    public void run()
    {
        owner.removeDialog(AudioplayerBase.DIALOG_LOOKUP);
        owner.stopTrackInfoLookup();
        owner.refreshTrackList();
        owner.trackName = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackPath = item.path;
        owner.updateTrackInfoViews();
        owner.trackSelected = true;
        owner.showDialog(AudioplayerBase.DIALOG_TRACK_INFO);
    }
}
