/*
 * Builds a plain-text support summary and shows it in a text view. The summary holds the device
 * id, model, OS name and release, and app version. The button copies the same text to the
 * clipboard and shows a toast. If any step throws, the exception is printed, the text stays unset
 * and the button gets no listener.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

import settings.SettingsPrefs;
import utils.ToastHelper;

public class SupportInformation extends AppCompatActivity {

    private AppCompatImageButton closeButton;

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only clears the requested orientation when portrait_only is false; otherwise the
        // orientation is left as it was.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_support_information);
        setSupportActionBar((Toolbar) this.findViewById(R.id.activity_action_bar));
        this.closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));


        TextView infoTextView = (TextView) findViewById(R.id.text_supportInformation);
        Button copyToClipboard = (Button) findViewById(R.id.btn_copyToClipboard);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String appVersion = packageInfo.versionName;
            String versionCodeName = "";
            // Finds the name of the running SDK level by scanning the public constants of
            // Build.VERSION_CODES for one equal to SDK_INT. If several match, the last one in
            // getFields order wins. If none match, the name stays empty and the OS line shows only
            // the release in brackets.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                int fieldValue = -1;
                try {
                    // The constants are static, so the object argument is ignored. A field that
                    // cannot be read as an int keeps -1, which never equals a real SDK level.
                    fieldValue = field.getInt(new Object());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (fieldValue == Build.VERSION.SDK_INT) {
                    versionCodeName = field.getName();
                }
            }

            String id = SettingsPrefs.getDeviceId(this);
            String fullText = "Device ID:\n" + id;
            fullText += "\n\n" + "Device:\n" + Build.MODEL;
            fullText += "\n\n" + "OS:\n" + versionCodeName + " (" + Build.VERSION.RELEASE + ")";
            fullText += "\n\n" + "App Version:\n" + packageInfo.versionName + " - 3047";

            // Copied into a final local so the anonymous click listener can capture the finished
            // text.
            final String finalFullText = fullText;
            copyToClipboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Support Information", finalFullText));
                    ToastHelper.show(SupportInformation.this, R.string.copied_to_clipboard, true);
                }
            });

            infoTextView.setText(fullText);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
