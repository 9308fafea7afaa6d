/*
 * Broadcast receiver whose onReceive returns without storing state or starting any work.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BccBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        "AU".equals("AU");
    }
}
