/*
 * Builds Ringtone rows for the sounds already on the phone from two sources: a MediaStore audio
 * query on the internal or external volume, and a listing of the app's download folder under the
 * shared Music directory. Both methods mark every row local and set it to show its duration.
 * MediaStore rows also carry the row id and the first flag column that is set. Folder rows get
 * their duration by reading each file's metadata. Nothing is cached, so each call scans again.
 */
package com.tools.ringtones.tamilringfeee.a;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tools.ringtones.tamilringfeee.config.AppConfig;
import com.tools.ringtones.tamilringfeee.model.Ringtone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the sounds on the phone: MediaStore's audio rows and the files the app downloaded.
 */
public class SongScanner {

    /**
     * The order of this array matters twice. It forms the last four projection columns, and it is
     * the priority for picking a row's type, so a row flagged both ringtone and music gets
     * is_ringtone.
     */
    private static final String[] TYPES = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_MUSIC};

    /**
     * The internal (true) or external (false) MediaStore audio rows, by title.
     */
    public static List<Ringtone> scanMediaStore(Context context, boolean internal) {
        List<Ringtone> ringtones = new ArrayList<>();
        Uri uri = internal ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, TYPES[0], TYPES[1], TYPES[2], TYPES[3]};
        // The provider sorts by title. A null cursor, for example when no provider answers, yields
        // an empty list rather than an exception.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return ringtones;
        }
        try {
            while (cursor.moveToNext()) {
                Ringtone ringtone = new Ringtone();
                ringtone.isLocal = true;
                ringtone.showDuration = true;
                ringtone.mediaStoreId = cursor.getString(0);
                ringtone.path = cursor.getString(1);
                ringtone.name = cursor.getString(2);
                ringtone.extension = getExtension(ringtone.path);
                // DURATION is in milliseconds and integer division truncates, so 2999 ms becomes 2
                // seconds.
                ringtone.duration = (int) (cursor.getLong(3) / 1000);
                // Flag columns sit at cursor indexes 4 to 7, in TYPES order. The first nonzero one
                // wins, and a row with none set keeps a null type.
                for (int i = 0; i < TYPES.length; i++) {
                    if (cursor.getInt(4 + i) != 0) {
                        ringtone.type = TYPES[i];
                        break;
                    }
                }
                ringtones.add(ringtone);
            }
        } finally {
            // Closing in finally releases the cursor even when a getter throws partway through the
            // rows.
            cursor.close();
        }
        return ringtones;
    }

    /**
     * The files in the folder the app downloads into, by name.
     */
    public static List<Ringtone> scanMusicFolder(Context context) {
        List<Ringtone> ringtones = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_MUSIC + "/" + AppConfig.ringMePath);
        // listFiles returns null when the folder is missing or unreadable, and that case returns
        // the empty list.
        File[] files = dir.listFiles();
        if (files == null) {
            return ringtones;
        }
        // File ordering compares whole pathnames; all entries share the folder, so this sorts by
        // file name.
        Arrays.sort(files);
        for (File file : files) {
            // Subfolders and other non-file entries are skipped.
            if (!file.isFile()) {
                continue;
            }
            Ringtone ringtone = new Ringtone();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            ringtone.isLocal = true;
            ringtone.showDuration = true;
            ringtone.path = file.getAbsolutePath();
            // The test is dot > 0, so a name such as ".mp3" keeps its full text as the name while
            // its extension is still "mp3".
            ringtone.name = dot > 0 ? name.substring(0, dot) : name;
            ringtone.extension = getExtension(name);
            ringtone.duration = readDuration(ringtone.path);
            ringtones.add(ringtone);
        }
        return ringtones;
    }

    private static String getExtension(String path) {
        // The last dot is searched in the whole string. A null path or one with no dot gives "",
        // and the case of the extension is kept as found.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot >= 0 ? path.substring(dot + 1) : "";
    }

    /**
     * Whole seconds from the file's metadata, or 0 when it gives none.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives 0. An unparsable one throws NumberFormatException, a
            // RuntimeException, so it also ends as 0, as does a path that setDataSource rejects.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Release runs even after a failure, and its own exception is swallowed so it
                // cannot replace the value being returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
