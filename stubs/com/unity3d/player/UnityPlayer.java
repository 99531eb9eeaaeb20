/*
 * Stand-in for Unity's UnityPlayer (the engine is not part of this project):
 * only the activity that the engine runs in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
