package com.tools.ringtones.tamilringfeee.model;

/**
 * One ringtone row: a remote item from the backend or the search service, or a local file.
 */
public class Ringtone {

    public String name;
    public String artist;
    public String path;
    public String extension;
    public String description;
    /**
     * Length in whole seconds; 0 when unknown.
     */
    public int duration;
    /**
     * For MediaStore rows, the flag column that marks the row: is_ringtone, is_alarm,
     * is_notification or is_music.
     */
    public String type;
    /**
     * mediaStoreId is the MediaStore _id as text. It is set only for rows from scanMediaStore and
     * is null for folder files.
     */
    public String itemId;
    public String mediaStoreId;
    public boolean isLocal;
    /**
     * SongScanner sets this for every local row.
     */
    public boolean showDuration;
    public boolean playing;
    public boolean fromSearch;
    public boolean downloadable;
}
