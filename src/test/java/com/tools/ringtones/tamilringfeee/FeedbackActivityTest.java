/*
 * Tests FeedbackActivity as opened from the home screen's feedback tab. A complete form must reach
 * the backend's comments list with trimmed fields and then clear, while bad fields get errors and
 * send nothing. Destroying the screen while its progress dialog shows must also send nothing, and
 * an unreachable backend must show the unsuccessful message. Each test records
 * backend.comments.size() first and compares against it, so comments left by earlier tests in the
 * list do not matter.
 */
package com.tools.ringtones.tamilringfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.tools.ringtones.tamilringfeee.stubs.Host;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestCase {

    private FeedbackActivity feedback;
    private ActivityController<FeedbackActivity> controller;

    private void openFeedback() throws Exception {
        launchHome();
        showTab(R.id.nav_feedback);
        // Robolectric records the intent the tab starts but does not launch it, so the screen is
        // built from that recorded intent.
        controller = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        feedback = controller.get();
    }

    private EditText field(int id) {
        return (EditText) feedback.findViewById(id);
    }

    private void fill(String email, String subject, String comment) {
        field(R.id.myEditTextEmailFeedback).setText(email);
        field(R.id.myEditTextSubject).setText(subject);
        field(R.id.myEditTextComment).setText(comment);
    }

    private void send() {
        feedback.findViewById(R.id.myTextViewSendFeedback).performClick();
        // Advancing the main looper clock one second lets any delayed step of the send run before
        // the test checks.
        idleFor(1000);
    }

    private void waitForToast(final int message) throws Exception {
        // Polls rather than asserting at once, since the answer to the send can arrive after the
        // looper has drained.
        Host.waitFor(() -> feedback.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validReportReachesTheServiceAndClearsTheForm() throws Exception {
        int before = backend.comments.size();
        openFeedback();
        // The spaces around the address test trimming: the stored email must equal the text
        // without them.
        fill(" anbu@example.com ", "Crash", "The list is empty");
        ((RadioGroup) feedback.findViewById(R.id.myRadioGroup)).check(R.id.myRadioButtonReport);
        // Both the image button and the send text are tapped, yet exactly one new comment is
        // expected afterwards.
        feedback.findViewById(R.id.myImageButtonSend).performClick();
        send();
        waitForToast(R.string.submit_success);

        assertEquals(before + 1, backend.comments.size());
        Map<String, String> comment = backend.comments.get(before);
        assertEquals("anbu@example.com", comment.get("email"));
        assertEquals("Crash", comment.get("subject"));
        assertEquals("The list is empty", comment.get("content"));
        // Checking the report radio button must give the type "Report".
        assertEquals("Report", comment.get("type"));
        assertEquals(feedback.getPackageName(), comment.get("package_name"));
        assertEquals("", field(R.id.myEditTextSubject).getText().toString());
    }

    @Test
    public void missingFieldsAreFlaggedAndNothingIsSent() throws Exception {
        int before = backend.comments.size();
        openFeedback();
        send();
        // With every field empty, each of the three fields gets an error. The email and comment
        // errors must be the named strings, while only the presence of the subject error is
        // checked.
        assertEquals(feedback.getString(R.string.check_email), field(R.id.myEditTextEmailFeedback).getError().toString());
        assertNotNull(field(R.id.myEditTextSubject).getError());
        assertEquals(feedback.getString(R.string.can_not_be_null), field(R.id.myEditTextComment).getError().toString());

        // A second openFeedback builds a new home and feedback screen, so no errors or text carry
        // over from the first.
        openFeedback();
        fill("anbu@example.com", "Hello", "Nice app");
        field(R.id.myEditTextEmailFeedback).setText("not an email");
        send();
        assertNotNull(field(R.id.myEditTextEmailFeedback).getError());
        // Only the bad email is flagged; the valid subject and comment stay free of errors.
        assertNull(field(R.id.myEditTextSubject).getError());
        assertNull(field(R.id.myEditTextComment).getError());
        assertEquals(before, backend.comments.size());
    }

    @Test
    public void leavingWhileTheSendWaitsSendsNothing() throws Exception {
        int before = backend.comments.size();
        openFeedback();
        fill("anbu@example.com", "Hello", "Nice app");
        feedback.findViewById(R.id.myTextViewSendFeedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tearing the screen down while the dialog shows must dismiss the dialog.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleFor(1000);
        // A real sleep follows the clock advance so that a send on another thread would have
        // landed before the count is checked.
        Thread.sleep(200);
        assertEquals(before, backend.comments.size());
    }

    @Test
    public void unreachableCommentServiceSaysUnsuccessful() throws Exception {
        openFeedback();
        // The backend is cut off only after the screen is open, so the home page still loads and
        // only the comment request fails.
        backend.available = false;
        fill("anbu@example.com", "Hello", "Nice app");
        send();
        waitForToast(R.string.unsuccessful);
    }
}
