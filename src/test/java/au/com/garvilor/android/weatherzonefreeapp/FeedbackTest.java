/*
 * Drives the feedback fragment end to end inside a bare AppCompatActivity. openForm hosts the
 * fragment for a Hobart location, and fill types the three fields and presses submit.
 * finishSending gives the background send time to post back, and htmlOf flattens a parsed MIME
 * message into text. The single test checks the prefilled fields, that a missing or malformed
 * e-mail stops sending, and then that a valid form yields exactly one outbox message whose headers
 * and body carry the form and device details.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.LocalEmailService;
import au.com.garvilor.weatherzonewebservice.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/** The feedback form is e-mailed through the (local) e-mail service, after its checks. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View openForm() {
        Location location = new Location();
        location.setName("Hobart");
        location.setState("TAS");
        FeedbackFragment fragment = FeedbackFragment.Companion.newInstance(location);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView below is already non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void fill(View form, String name, String email, String message) {
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_email_id)).setText(email);
        ((EditText) form.findViewById(R.id.user_feedback)).setText(message);
        // Each call submits, and calls accumulate on the same form, so a later fill overwrites the
        // earlier field values.
        form.findViewById(R.id.submit_button).performClick();
    }

    /**
     * Multipart content is concatenated depth first in part order; any other content is taken by
     * toString, which for a text part is the text itself.
     */
    private static String htmlOf(Part part) throws Exception {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                text.append(htmlOf(multipart.getBodyPart(i)));
            }
            return text.toString();
        }
        return content.toString();
    }

    /**
     * Always runs 50 rounds of idling the main looper and sleeping 20 ms, about one second in all
     * with no early exit, so work on other threads can finish and post back.
     */
    private static void finishSending() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** One test: the sender is a process-wide singleton that keeps the first screen's context. */
    @Test
    public void sentFeedbackCanBeReadBackAndIncompleteFormsAreNotSent() throws Exception {
        View form = openForm();
        assertEquals("Hobart, TAS", ((EditText) form.findViewById(R.id.user_location)).getText().toString());
        assertEquals(UserPreferences.getDeviceId(app), ((TextView) form.findViewById(R.id.device_id)).getText().toString());

        // An empty e-mail field shows the mandatory-field warning instead of sending.
        fill(form, "Pat", "", "Hello");
        assertEquals(View.VISIBLE, form.findViewById(R.id.mandatory_warning_message).getVisibility());
        // A malformed address only raises the invalid-e-mail toast; the empty outbox after waiting
        // shows that nothing was sent.
        fill(form, "Pat", "pat-at-example", "Hello");
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        finishSending();
        assertTrue(LocalEmailService.readOutbox(app).isEmpty());

        fill(form, "Pat", "pat@example.com", "The radar is great");
        finishSending();

        List<String> outbox = LocalEmailService.readOutbox(app);
        // Exactly one message means neither earlier attempt reached the outbox.
        assertEquals(1, outbox.size());
        // Outbox entries are raw MIME text, parsed back here with an empty mail Session.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(outbox.get(0).getBytes(StandardCharsets.UTF_8)));
        assertEquals("pat@example.com", message.getReplyTo()[0].toString());
        assertEquals("help@feedback.example", message.getRecipients(Message.RecipientType.TO)[0].toString());
        String body = htmlOf(message);
        assertTrue(body.contains("Pat"));
        assertTrue(body.contains("The radar is great"));
        assertTrue(body.contains("Hobart, TAS"));
        assertTrue(body.contains(UserPreferences.getDeviceId(app)));
        assertTrue(body.contains("1.0 - 2149"));
        assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
