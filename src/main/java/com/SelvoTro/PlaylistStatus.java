/*
 * Request states grouped by phase (loading, expanding, saving), each phase followed by its
 * outcomes; UNKNOWN belongs to no phase.
 */
package com.SelvoTro;

/**
 * The state of a playlist manager's last request. The managers store its name() in their
 * SharedPreferences and put it in the EXTRA_STATUS of their broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
