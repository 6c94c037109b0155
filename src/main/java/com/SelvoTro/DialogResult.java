/*
 * Plain holder whose five string fields TrackInfoLoader fills, left blank where the metadata lacks
 * a value.
 */
package com.SelvoTro;

/**
 * Track info read from a track's metadata, shown in the track info dialog.
 */
final class DialogResult {
    String title;
    String artist;
    String album;
    String genre;
    String year;
}
