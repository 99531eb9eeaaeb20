/*
 * Stand-in for Unity's UnityPlayerActivity (the engine is not part of this project):
 * a plain activity that records itself as UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity, no player view is made or shown.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
