// Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks: the
// internal and external audio tables over SQLite, with getType and openFile answered from a row's
// _data file. The start example and the tests register it with Robolectric.setupContentProvider.
package com.tools.ringtones.tamilringfeee.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // In-memory only: rows vanish whenever the provider is created again, unlike the device's
        // MediaStore, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"internal", "external"}) {
            // Only these ten columns exist, so naming any other MediaStore column in a projection
            // or selection fails in SQLite here.
            db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " duration INTEGER DEFAULT 0, mime_type TEXT, _size INTEGER, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        }
        return true;
    }

    /**
     * The table is the volume: content://media/internal/audio/media or .../external/...
     */
    private static String table(Uri uri) {
        // Every address not under internal goes to the external audio table, so image or video
        // addresses are not kept apart as they are on a device.
        return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
    }

    /**
     * The selection, narrowed to the row whose id ends the address, if one does.
     */
    static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (!last.matches("\\d+")) {
            return selection;
        }
        return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{"mime_type", "_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            if (cursor.getString(0) != null) {
                return cursor.getString(0);
            }
            return cursor.getString(1).toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "audio/*";
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }
}
