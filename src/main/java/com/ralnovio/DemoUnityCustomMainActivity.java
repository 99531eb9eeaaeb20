/*
 * Unity main activity that adds nothing of its own: creation is handed straight to
 * LXUnityMainActivity.
 */
package com.ralnovio;

import android.os.Bundle;

import com.cydabex.unity.LXUnityMainActivity;

public class DemoUnityCustomMainActivity extends LXUnityMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
