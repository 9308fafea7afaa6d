package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;

import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;

/**
 * Holds the e-mail service client that the feedback form sends through; the service itself is
 * the local replacement (stubs/).
 */
public class AmazonClientManager {
    private AmazonSimpleEmailService sesClient;

    public synchronized AmazonSimpleEmailService ses(Context context) {
        if (sesClient == null) {
            sesClient = new LocalEmailService(context.getApplicationContext());
        }
        return sesClient;
    }

    public synchronized void clearClients() {
        sesClient = null;
    }
}
