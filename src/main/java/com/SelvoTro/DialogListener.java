/*
 * Single-method callback that receives the DialogResult of a track-info lookup.
 */
package com.SelvoTro;

/**
 * Told the track info that a lookup found, or null when the track has none.
 */
interface DialogListener {
    void onResult(DialogResult result);
}
