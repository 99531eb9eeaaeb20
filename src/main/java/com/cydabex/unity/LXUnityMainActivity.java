/*
 * Connects Unity's player activity lifecycle to the LXSystemUtil singleton: onCreate creates it,
 * and pause, resume, destroy and activity results are forwarded to it after the base class has
 * handled each one. onCreate has to run first, because the other callbacks call getSingleton and
 * use the result directly.
 */
package com.cydabex.unity;

import android.content.Intent;
import android.os.Bundle;

import com.ralnovio.cydabex.LXSystemUtil;
import com.unity3d.player.UnityPlayerActivity;

public class LXUnityMainActivity extends UnityPlayerActivity
{
    // 액티비티 생성시 호출된다.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 싱글 인스턴스를 생성한다.
        LXSystemUtil.getSingletonAndCreate(this);
    }

    // 일시 중지
    @Override
    protected void onPause()
    {
        super.onPause();

        LXSystemUtil.getSingleton().Pause();
    }

    // 재시작
    @Override
    protected void onResume()
    {
        super.onResume();

        LXSystemUtil.getSingleton().Resume();
    }

    // 삭제
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        LXSystemUtil.getSingleton().Destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LXSystemUtil.getSingleton().ActivityResult(requestCode, resultCode, data);
    }
}
