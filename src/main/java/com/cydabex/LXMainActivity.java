/*
 * Main activity that stores itself in a static field and creates the LXSystemUtil singleton in
 * onCreate. After that it forwards pause, resume, destroy and activity results to the singleton.
 * getMainActivity returns the most recently created instance, or null before the first onCreate.
 */
package com.cydabex;

import android.content.Intent;
import android.os.Bundle;

import com.ralnovio.cydabex.LXSystemUtil;

public class LXMainActivity extends LXBaseActivity
{
    // 메인 액티비티 객체를 저장한다.
    static private LXMainActivity _mainActivity = null;

    // 메인 액티비티 객체를 받는다.
    static public LXMainActivity getMainActivity()
    {
        return _mainActivity;
    }


    // 액티비티 생성시 호출된다.
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Activity Created
        _mainActivity = this;

        // The static field is set before super.onCreate runs, so code reached from the base
        // class's onCreate can already get this instance.
        super.onCreate(savedInstanceState);

        // 싱글 인스턴스를 생성한다.
        LXSystemUtil.getSingletonAndCreate(this);
    }

    // 일시 중지
    @Override
    protected void onPause()
    {
        super.onPause();

        // getSingleton assumes onCreate already created the singleton.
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

        // The singleton is told to destroy after the base activity finishes its own onDestroy.
        LXSystemUtil.getSingleton().Destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded unfiltered, after the base class has handled it.
        LXSystemUtil.getSingleton().ActivityResult(requestCode, resultCode, data);
    }
}
