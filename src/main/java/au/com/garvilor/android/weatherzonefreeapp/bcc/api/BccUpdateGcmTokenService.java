/*
 * Background intent service that sends the stored GCM token to the weather API. requestTokenUpdate
 * starts it with a private action string. onHandleIntent runs on the service's worker thread,
 * checks for that action and calls sendTokenToServer. That method reads the token from
 * SettingsPrefs and submits a token request built by WeatherApi through the LanguageSettings
 * singleton. A null or empty token ends the work without any request.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.api;

import bccapi.LanguageSettings;
import bccapi.WeatherApi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import settings.SettingsPrefs;

public class BccUpdateGcmTokenService extends IntentService {

    private static final String ACTION_FOO = "au.com.garvilor.android.weatherzonefreeapp.bcc.api.action.FOO";

    public BccUpdateGcmTokenService() {
        super("BccUpdateGcmTokenService");
    }

    /**
     * Send the token to the server.
     */
    private void sendTokenToServer() {
        String token = SettingsPrefs.getGcmToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }

        LanguageSettings apiSettings = LanguageSettings.getInstance();
        apiSettings.submit(WeatherApi.getInstance().createTokenRequest(token));
    }

    public static void requestTokenUpdate(Context context) {
        Intent intent = new Intent(context, BccUpdateGcmTokenService.class);
        intent.setAction(ACTION_FOO);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action, or a null intent, are ignored, so only starts made
            // through requestTokenUpdate reach the server call.
            if (ACTION_FOO.equals(action)) {
                sendTokenToServer();
            }
        }
    }
}
