/*
 * A serializable record of one track, listed by the player screens and resolved by AudioLoader.
 * The fixed serialVersionUID keeps stored instances readable as long as the fields stay
 * compatible.
 */
package com.SelvoTro;

import java.io.Serializable;

/**
 * One track of a playlist: its title, where it plays from (path: a file name or a URL), its
 * description, its type (from the track-type array: "file", or "stream" for a live stream) and
 * its duration as shown to the user.
 */
public class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String path;
    public String description;
    public String type;
    public String duration;
}
