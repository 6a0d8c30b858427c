package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.component.MarkerView;
import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the sound editor through Robolectric, reaching it the way a user would or starting it
 * directly with an ACTION_EDIT intent.
 */
public class EditSoundActivityTest extends AppTestCase {

    private EditSoundActivity editor;

    /**
     * setup() takes the editor to the resumed state, and idle() runs queued work so assertions see
     * the loaded file.
     */
    private void openEditor(Intent intent) {
        editor = Robolectric.buildActivity(EditSoundActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private MarkerView marker(int id) {
        return (MarkerView) editor.findViewById(id);
    }

    /**
     * A marker's position is its left margin in the RelativeLayout, in pixels, so positions can be
     * compared directly.
     */
    private static int pos(View marker) {
        return ((RelativeLayout.LayoutParams) marker.getLayoutParams()).leftMargin;
    }

    /**
     * Sends a full down, move and up gesture at a fixed y of 10, so only the x values differ.
     */
    private static void drag(View marker, float from, float to) {
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void editShowsTheLengthAndSavesTheAudioFramesOfTheSelection() throws Exception {
        // A song made by LAME, whose first frame is its Info header, with an ID3v1 tag after the
        // last frame and a '#' in its file name.
        Uri song = Host.addSong(true, "Morning Bell #1", MediaStore.Audio.Media.IS_MUSIC, 1);
        // An ID3v1 tag is 128 bytes that begin with "TAG"; "TAGMorning Bell" fills the first 15
        // and the rest stay zero.
        byte[] tag = new byte[128];
        System.arraycopy("TAGMorning Bell".getBytes("US-ASCII"), 0, tag, 0, 15);
        // The tag goes after the last frame, so the saved cut must leave it out.
        Files.write(new File(dataOf(song)).toPath(), tag, StandardOpenOption.APPEND);
        byte[] songBytes = Files.readAllBytes(new File(dataOf(song)).toPath());
        launchHome();
        showTab(R.id.nav_make_ringtone);
        Host.waitFor(() -> list().getChildCount() == 1);
        tapRow(0);
        activity.findViewById(R.id.edit).performClick();
        openEditor(shadowOf(activity).getNextStartedActivity());
        assertEquals("Morning Bell #1", text(R.id.edit_title));
        assertEquals("00:00", text(R.id.edit_start_time));
        assertEquals("00:02", text(R.id.edit_end_time));

        MarkerView end = marker(R.id.edit_end_marker);
        // The end marker starts at the right edge, so its first position is the largest one.
        int max = pos(end);
        // Pulling the end marker to half its range halves the 2-second selection to 1 second.
        drag(end, max, max / 2);
        assertEquals("00:01", text(R.id.edit_end_time));
        editor.findViewById(R.id.edit_save).performClick();
        assertEquals(editor.getString(R.string.success_save_ringtone), ShadowToast.getTextOfLatestToast());

        // The saved name drops the spaces and the '#' from the title and adds "Ringtone".
        File saved = new File(Environment.getExternalStorageDirectory(), "Music/ringme/MorningBell1Ringtone.mp3");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The cut starts with the first audio frame, after the 208 bytes of the Info frame.
        long audio = songBytes.length - 208 - 128;
        assertArrayEquals(Arrays.copyOfRange(songBytes, 208, 208 + bytes.length), bytes);
        // The cut must be within a twentieth of half the audio. For example, with 20000 audio
        // bytes it must hold between 9000 and 11000 bytes.
        assertTrue(bytes.length + " of " + audio, Math.abs(bytes.length - audio / 2) < audio / 20);
        // The saved file must be registered in MediaStore as a ringtone, titled with " Ringtone"
        // appended.
        Cursor cursor = editor.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(saved.getPath()),
                new String[]{"is_ringtone", "title"}, "_data=?", new String[]{saved.getAbsolutePath()}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals("Morning Bell #1 Ringtone", cursor.getString(1));
        cursor.close();

        // A cut to the end stops at the end of the last frame, before the tag.
        drag(end, pos(end), max);
        editor.findViewById(R.id.edit_save).performClick();
        // A second save under the same name gets a "2" appended instead of replacing the first
        // file.
        bytes = Files.readAllBytes(new File(saved.getParentFile(), "MorningBell1Ringtone2.mp3").toPath());
        assertArrayEquals(Arrays.copyOfRange(songBytes, 208, songBytes.length - 128), bytes);
    }

    @Test
    public void aSaveHandsTheNewRingtoneToTheAppThatAskedForASound() throws Exception {
        Host.addSong(true, "Morning Bell", MediaStore.Audio.Media.IS_MUSIC, 2);
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")).setup().get();
        showTab(R.id.nav_make_ringtone);
        Host.waitFor(() -> list().getChildCount() == 1);
        tapRow(0);
        activity.findViewById(R.id.edit).performClick();
        // ACTION_GET_CONTENT makes the main activity start the editor for a result.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        openEditor(edit);
        editor.findViewById(R.id.edit_save).performClick();
        assertTrue(editor.isFinishing());
        Intent answer = shadowOf(editor).getResultIntent();
        // The editor's result is handed to the main activity by hand, which then has to answer its
        // own caller.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), answer);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The answer is a URI on the internal volume.
        assertEquals("content://media/internal/audio/media/2", shadowOf(activity).getResultIntent().getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatIsNotMp3IsRefused() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "notes.mp3");
        FileWriter writer = new FileWriter(text);
        writer.write("these are not audio frames");
        writer.close();
        // An OGG page header and noise, where stray sync bits look like frame headers.
        byte[] noise = new byte[30000];
        // A fixed seed gives the same noise on every run.
        new Random(1).nextBytes(noise);
        System.arraycopy("OggS".getBytes("US-ASCII"), 0, noise, 0, 4);
        File ogg = new File(Environment.getExternalStorageDirectory(), "chime.ogg");
        Files.write(ogg.toPath(), noise);
        // Both files must be refused with the not_mp3 toast, and the editor must close.
        for (File file : new File[]{text, ogg}) {
            // Clearing the toasts keeps the first file's toast from satisfying the check for the
            // second.
            ShadowToast.reset();
            openEditor(new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath())).putExtra("FILETITLE", "notes"));
            assertEquals(editor.getString(R.string.not_mp3), ShadowToast.getTextOfLatestToast());
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void markersCannotCrossAndTheDpadMovesTheFocusedOne() throws Exception {
        File file = Host.addFile(Environment.getExternalStorageDirectory(), "tone.mp3", 1);
        openEditor(new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath())).putExtra("FILETITLE", "tone"));
        MarkerView start = marker(R.id.edit_start_marker);
        MarkerView end = marker(R.id.edit_end_marker);
        drag(end, pos(end), pos(end) / 2);
        // The end marker is first pulled to the middle, so the start can be dragged 100 pixels
        // past it. The start is held at the end.
        drag(start, 0, pos(end) + 100);
        assertEquals(pos(end), pos(start));
        assertEquals(text(R.id.edit_end_time), text(R.id.edit_start_time));

        // D-pad left moves the focused start marker one pixel.
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(pos(end) - 1, pos(start));
    }
}
