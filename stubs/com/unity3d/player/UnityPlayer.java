/*
 * Stand-in for the Unity engine's player (Unity is not rebuilt here): it keeps the activity that
 * Unity's scripts run on, and writes each message sent to Unity to android.util.Log (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        Log.i("Unity", "player started on " + activity.getClass().getName());
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + " " + methodName + " " + message);
    }
}
