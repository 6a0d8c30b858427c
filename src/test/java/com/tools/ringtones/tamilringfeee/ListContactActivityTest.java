/*
 * Tests ListContactActivity, which assigns a ringtone to one contact. It is opened two ways: from
 * a home row's menu for a remote item, which must download first, or by an intent with local
 * extras that applies the file in place. Contacts are added through Host. Results are checked by
 * reading each contact's custom ringtone and resolving it to a MediaStore file path. A search
 * filter and an empty contact list are covered too.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListContactActivityTest extends AppTestCase {

    private ListContactActivity contacts;

    private RecyclerView contactList() {
        return (RecyclerView) contacts.findViewById(R.id.my_recycler_view);
    }

    private String ringtoneOf(long contactId) {
        Cursor cursor = contacts.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, "_id=?", new String[]{"" + contactId}, null);
        cursor.moveToFirst();
        String ringtone = cursor.getString(0);
        cursor.close();
        return ringtone;
    }

    private void open(Intent intent, int rows) throws Exception {
        contacts = Robolectric.buildActivity(ListContactActivity.class, intent).setup().get();
        // Waits until the list has laid out exactly the expected number of rows.
        Host.waitFor(() -> contactList().getChildCount() == rows);
    }

    private void tapContact(int index) throws Exception {
        contactList().getChildAt(index).performClick();
        Host.waitFor(() -> contacts.getString(R.string.success_set_ring_to_contact).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void remoteRingtoneGoesToTheFilteredContactAfterDownload() throws Exception {
        long anbu = Host.addContact("Anbu");
        long kavya = Host.addContact("Kavya");
        Host.addContact("Kumar");
        launchHome();
        tapRow(3);
        activity.findViewById(R.id.setAssContact).performClick();
        // The menu action starts the contact screen by intent, and the screen is built from that
        // recorded intent.
        open(shadowOf(activity).getNextStartedActivity(), 3);
        // The header names the chosen row's title.
        assertEquals("Assign " + backend.titles.get(3) + " to Contact",
                ((TextView) contacts.findViewById(R.id.myTextViewTitle)).getText().toString());

        SearchView searchView = (SearchView) ((Toolbar) contacts.findViewById(R.id.app_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The uppercase query leaves just one of the three contacts, so the filter ignores case.
        searchView.setQuery("KAV", false);
        idle();
        assertEquals(1, contactList().getChildCount());
        File file = new File(Environment.getExternalStorageDirectory(), "Music/ringme/VeenaTune4.mp3");
        backend.available = false;
        contactList().getChildAt(0).performClick();
        Host.waitFor(() -> contacts.getString(R.string.fail_set_ring_to_contact).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download shows the failure toast and leaves no file.
        assertFalse(file.exists());

        backend.available = true;
        tapContact(0);
        assertEquals(file.getAbsolutePath(), dataOf(Uri.parse(ringtoneOf(kavya))));
        // Only the tapped contact gets the ringtone; the other contact keeps none.
        assertNull(ringtoneOf(anbu));
        // Row 3 is backend item "4", and its download must be counted.
        Host.waitFor(() -> backend.downloads("4") == 1);
    }

    @Test
    public void localRingtoneGoesToTheTappedContactAndNoContactsSaysEmpty() throws Exception {
        long anbu = Host.addContact("Anbu");
        File file = Host.addFile(new File(Environment.getExternalStorageDirectory(), "Music"), "Bell.mp3", 1);
        Intent intent = new Intent(Host.context(), ListContactActivity.class);
        // These extras mark a local file, which is assigned without any download.
        intent.putExtra("IS_LOCAL", true).putExtra("PATH", file.getAbsolutePath()).putExtra("FILE_NAME", "Bell");
        open(intent, 1);
        tapContact(0);
        assertEquals(file.getAbsolutePath(), dataOf(Uri.parse(ringtoneOf(anbu))));

        contacts.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, null, null);
        open(intent, 0);
        // With every contact deleted, reopening the screen shows the empty message and no rows.
        Host.waitFor(() -> "Empty List!".equals(((TextView) contacts.findViewById(R.id.tv_error_message)).getText().toString()));
    }
}
