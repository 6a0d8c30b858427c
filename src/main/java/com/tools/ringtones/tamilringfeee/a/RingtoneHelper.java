package com.tools.ringtones.tamilringfeee.a;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tools.ringtones.tamilringfeee.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: the backend's answer envelope, MediaStore and contact ringtones,
 * sharing and form checks.
 */
public class RingtoneHelper {

    /**
     * Returns the "data" member of a backend answer, the encrypted payload.
     */
    public static String parseData(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object or has no "data" member.
        return new JSONObject(json).getString("data");
    }

    /**
     * Makes the file the default sound of a type: 0 ringtone, 1 alarm, 2 notification. Returns
     * false when the file is missing or cannot be registered.
     */
    public static boolean setDefaultRingtone(Context context, File file, int type) {
        // Any type other than 1 or 2 falls back to ringtone.
        String flag = MediaStore.Audio.Media.IS_RINGTONE;
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        if (type == 1) {
            flag = MediaStore.Audio.Media.IS_ALARM;
            ringtoneType = RingtoneManager.TYPE_ALARM;
        } else if (type == 2) {
            flag = MediaStore.Audio.Media.IS_NOTIFICATION;
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        }
        try {
            Uri uri = registerMedia(context, file, null, flag);
            if (uri == null) {
                return false;
            }
            // Writing a system default needs the WRITE_SETTINGS permission. A SecurityException is
            // caught below and gives false.
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the file as the custom ringtone of one contact. Returns whether a contact was updated.
     */
    public static boolean assignContactRingtone(Context context, String path, int contactId) {
        try {
            Uri uri = registerMedia(context, new File(path), null, MediaStore.Audio.Media.IS_RINGTONE);
            if (uri == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            // update returns the number of changed rows, which is 0 when no contact has this id.
            return context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the file's MediaStore row, or adds one, and sets the given flag column on it. The
     * title defaults to the file name without its extension. Returns the row's address, or null
     * when the file does not exist or the row cannot be written.
     */
    public static Uri registerMedia(Context context, File file, String title, String flag) {
        // isFile() is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String path = file.getAbsolutePath();
        // Chooses the internal or the external audio table from the path.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentValues values = new ContentValues();
        // The flag is set on both paths. Other flags on an existing row keep their values.
        values.put(flag, true);

        // Rows are matched by exact absolute path in the _data column.
        Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
                    resolver.update(uri, values, null, null);
                    return uri;
                }
            } finally {
                cursor.close();
            }
        }

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is lowercased for the MIME type, so "Song.MP3" gets audio/mpeg and
        // "tone.ogg" gets audio/ogg.
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        values.put(MediaStore.MediaColumns.DATA, path);
        // dot > 0 keeps a name such as ".mp3" whole as the title.
        values.put(MediaStore.MediaColumns.TITLE, title != null ? title : (dot > 0 ? name.substring(0, dot) : name));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equals("mp3") ? "audio/mpeg" : "audio/" + extension);
        // insert returns null when the provider refuses the row, and callers treat that as
        // failure.
        return resolver.insert(contentUri, values);
    }

    /**
     * The phone's contacts, sorted by display name.
     */
    public static List<Track> getContacts(Context context) {
        List<Track> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                Track contact = new Track();
                // A Track carries only id and name for a contact.
                contact.id = cursor.getInt(0);
                contact.name = cursor.getString(1);
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The trimmed text of the field when it is an email address; throws NumberFormatException
     * otherwise.
     */
    public static String getValidEmail(Context context, EditText edit) {
        String text = edit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            throw new NumberFormatException("invalid email");
        }
        return text;
    }

    /**
     * The trimmed text of the field when it is not empty; throws NumberFormatException otherwise.
     */
    public static String getRequiredText(Context context, EditText edit) {
        String text = edit.getText().toString().trim();
        if (text.length() == 0) {
            throw new NumberFormatException("empty field");
        }
        return text;
    }

    public static void showError(EditText edit, String message) {
        // Focus moves to the field so its error message is shown.
        edit.setError(message);
        edit.requestFocus();
    }
}
