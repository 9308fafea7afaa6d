package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class is used to send feedback via AmazonSES
 */
public class AmazonSESSender {
    // The "From" address.
    static final String FROM = "help@feedback.example";
    static final String FROM_BETA = "help@feedback.example";

    // The "To" address.
     static final String TO = "help@feedback.example";
    static final String TO_BETA = "beta@feedback.example";

    // The subject line for the email.
    static final String SUBJECT = "Feedback - ";


    static final String TIMESTAMP_FORMAT = "dd-MM-yyyy HH:mm:ss";

    static {
        // The shared JavaBeans Activation mailcap is replaced so MimeMessage.writeTo can find a
        // content handler for each MIME type used here; without an entry for a type, writing that
        // part fails.
        final MailcapCommandMap mc = new MailcapCommandMap();
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        // The multipart entry is marked as fallback so it serves any multipart subtype, including
        // the "alternative" and "mixed" containers built below.
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    static AmazonClientManager amazonClientManager = new AmazonClientManager();
    static AmazonSESSender mAmazonSESSender;
    Context mContext;

    /**
     * Only the first caller's Context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static AmazonSESSender getInstance(Context context) {
        if (mAmazonSESSender == null) {
            mAmazonSESSender = new AmazonSESSender();
            mAmazonSESSender.mContext = context;
        }

        return mAmazonSESSender;
    }

    /**
     * This public method is used to send feedback emails.
     *
     * @param replyToEmailAddress Email addres on the form
     * @param feedbackData list containing the feedback body, an optional attachment path and an
     *                     optional reply-to email address.
     */
    public void sendEmail(String replyToEmailAddress, ArrayList<String> feedbackData) {
        new SendFeedbackTask(replyToEmailAddress).execute(feedbackData);
    }

    private EmailProcessListener emailProcessListener;

    public void setEmailProcessListener(EmailProcessListener emailProcessListener) {
        this.emailProcessListener = emailProcessListener;
    }

    /**
     * This class is used to send feedback emails in background.
     */
    public class SendFeedbackTask extends AsyncTask<ArrayList<String>, Void, Boolean> {
        private String mReplyToEmail;

        public SendFeedbackTask(String email) {
            mReplyToEmail = email;
        }

        @Override
        protected Boolean doInBackground(ArrayList<String> ... strings) {
            try {
                if (strings != null && strings.length >= 1) {
                    // JavaMail and Activation look up providers through the thread's context class
                    // loader, which on a background thread may not see the app's classes.
                    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

                    Session session = Session.getDefaultInstance(new Properties());

                    // Create a new MimeMessage object.
                    MimeMessage message = new MimeMessage(session);

                    // The array is kept so a third feedbackData entry can replace the form address
                    // before sending.
                    InternetAddress replyTo[] = new InternetAddress[1];
                    replyTo[0] = new InternetAddress(mReplyToEmail);
                    message.setReplyTo(replyTo);

                    // Example subject: "Feedback - 05-03-2021 14:07:09", in the device's default
                    // time zone.
                    SimpleDateFormat timestampFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);

                    // Add subject, from and to lines.
                    message.setSubject(SUBJECT + timestampFormat.format(new Date()), "UTF-8");

                    message.setFrom(new InternetAddress(FROM));

                    // Put all the recipients to this message
                    InternetAddress[] to = InternetAddress.parse(TO);
                    message.setRecipients(Message.RecipientType.TO, to);

                    // Create a multipart/alternative child container.
                    MimeMultipart msg_body = new MimeMultipart("alternative");

                    // Create a wrapper for the HTML part.
                    MimeBodyPart wrap = new MimeBodyPart();

                    // Define the HTML part.
                    MimeBodyPart htmlPart = new MimeBodyPart();
                    // The first list entry is required; an empty list throws here and the send
                    // reports failure.
                    htmlPart.setContent(strings[0].get(0), "text/html; charset=UTF-8");

                    // Add the parts to the child container.
                    msg_body.addBodyPart(htmlPart);

                    // Add the child container to the wrapper object.
                    wrap.setContent(msg_body);

                    // Create a multipart/mixed parent container.
                    MimeMultipart msg = new MimeMultipart("mixed");

                    // Add the multipart body message to the message.
                    msg.addBodyPart(wrap);

                    // Add attachment, if there is
                    if (strings != null && strings[0].size() >= 2 && !TextUtils.isEmpty(strings[0].get(1))) {
                        MimeBodyPart attachment = new MimeBodyPart();
                        DataSource fds = new FileDataSource(strings[0].get(1));

                        attachment.setDataHandler(new DataHandler(fds));
                        attachment.setFileName(fds.getName());

                        // Add attachment to the message
                        msg.addBodyPart(attachment);
                    }

                    // Replace reply-to with email entered on the form
                    if (strings != null && strings[0].size() >= 3 && !TextUtils.isEmpty(strings[0].get(2))) {
                        // A non-empty third entry takes precedence over the address passed to the
                        // constructor.
                        replyTo[0] = new InternetAddress(strings[0].get(2));

                        message.setReplyTo(replyTo);
                    }

                    // Set the content of the message
                    message.setContent(msg);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The whole MIME message, attachment included, is held in memory before
                    // sending.
                    message.writeTo(outputStream);
                    RawMessage rawMessage = new RawMessage(ByteBuffer.wrap(outputStream.toByteArray()));

                    SendRawEmailRequest rawEmailRequest = new SendRawEmailRequest(rawMessage);

                    Log.w("TAG", "Sending email");
                    // Runs on the AsyncTask worker thread, so the blocking network call stays off
                    // the main thread.
                    amazonClientManager.ses(mContext).sendRawEmail(rawEmailRequest);
                    Log.w("TAG", "Sent email");
                    return true;
                } else {
                    return false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w("TAG", "The email was not sent. Error message: "
                        + ex.getMessage());
                // Cached clients are dropped after any failure so the next send builds new ones.
                if (amazonClientManager != null) {
                    amazonClientManager.clearClients();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // The listener must be set before sending; onPostExecute calls it with no null
                // check.
                emailProcessListener.onResponse();
            } else {
                emailProcessListener.onError();
            }
        }
    }

    public interface EmailProcessListener {
        void onResponse();

        void onError();
    }
}
