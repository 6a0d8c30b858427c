// Stand-in for the phone's Contacts provider (authority "com.android.contacts"), which Robolectric
// lacks: one contacts table over SQLite with the columns the app reads and writes. The start
// example and the tests register it with Robolectric.setupContentProvider.
package com.tools.ringtones.tamilringfeee.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("contacts", projection, MediaStoreProvider.where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, MediaStoreProvider.where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", MediaStoreProvider.where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every address here, unlike the phone's Contacts provider, which returns contact
        // MIME types.
        return null;
    }
}
