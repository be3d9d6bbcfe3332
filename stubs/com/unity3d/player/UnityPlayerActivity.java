/*
 * Stand-in for the Unity engine's player activity (Unity is not rebuilt here): it only makes the
 * UnityPlayer for the activity, as the engine's own activity does when it starts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UnityPlayer(this);
    }
}
