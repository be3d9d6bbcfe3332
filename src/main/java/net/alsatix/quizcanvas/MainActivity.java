/*
 * Runs as the Unity player activity and keeps two static facts about it: the current instance,
 * reachable through get(), and whether it is between onResume and onPause. On creation it asks
 * GCMManager for a push registration without forcing one. handlePushToken forwards a token to the
 * Unity object [PlatformManager].
 */
package net.alsatix.quizcanvas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: Unity's player activity, which also asks GCM for a push registration id
 * and hands the id to Unity.
 */
public class MainActivity extends UnityPlayerActivity {
    public static String initPushToken;
    public static boolean active = false;
    private static MainActivity instance;

    public static MainActivity get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            GCMManager.getInstance().register(this, false);
        } catch (Exception e) {
            Log.w(Constants.TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The instance is cleared only if it still points here, so destroying an older activity
        // after a newer one was created keeps the newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent() returns the extras of a notification tap that
        // reused this running activity.
        setIntent(intent);
    }

    public void handlePushToken(String token) {
        UnityPlayer.UnitySendMessage("[PlatformManager]", "NativeHandlePushToken", token);
    }
}
