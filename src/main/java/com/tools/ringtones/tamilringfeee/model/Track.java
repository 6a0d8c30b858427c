package com.tools.ringtones.tamilringfeee.model;

/**
 * One contact: its display name and its contact id.
 */
public class Track {

    public String name;
    public int id;
}
