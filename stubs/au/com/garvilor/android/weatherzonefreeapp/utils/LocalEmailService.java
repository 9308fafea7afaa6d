package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;

import com.amazonaws.services.simpleemail.AbstractAmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.amazonaws.services.simpleemail.model.SendRawEmailResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Local replacement of the e-mail service (Amazon SES), which cannot be reached from here: each
 * raw message it is given is kept as a file in the app's outbox folder instead of being sent,
 * and can be read back from there.
 */
public class LocalEmailService extends AbstractAmazonSimpleEmailService {
    static final String OUTBOX = "outbox";

    private final File outbox;

    public LocalEmailService(Context context) {
        outbox = new File(context.getFilesDir(), OUTBOX);
    }

    @Override
    public SendRawEmailResult sendRawEmail(SendRawEmailRequest request) {
        // The message id is a random UUID made here, whereas Amazon SES assigns the id itself when
        // it sends the message.
        String messageId = UUID.randomUUID().toString();
        ByteBuffer data = request.getRawMessage().getData().duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            throw new IllegalStateException("Cannot create " + outbox);
        }
        File file = new File(outbox, System.currentTimeMillis() + "-" + messageId + ".eml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store the message", e);
        }
        return new SendRawEmailResult().withMessageId(messageId);
    }

    /** The raw messages kept so far, oldest first. */
    public static List<String> readOutbox(Context context) throws IOException {
        File[] files = new File(context.getFilesDir(), OUTBOX).listFiles();
        List<String> messages = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                messages.add(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return messages;
    }
}
