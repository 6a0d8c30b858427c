package com.tools.ringtones.tamilringfeee.model;

/**
 * Holds an artist name and a title, which is stored as an int.
 */
public class Track {

    public String artist;
    public int title;
}
