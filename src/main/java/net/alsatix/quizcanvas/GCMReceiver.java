/*
 * Points the GCM broadcast receiver at GCMIntentService by canonical class name, so received
 * intents are handled there.
 */
package net.alsatix.quizcanvas;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }
}
