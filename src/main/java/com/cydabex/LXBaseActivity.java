package com.cydabex;

import android.app.Activity;

public class LXBaseActivity extends Activity implements LXIBaseActivity
{
    // 액티비티가 실행되는 메인 스레드 번호를 반환한다.
    @Override
    public long getThreadID()
    {
        return getMainLooper().getThread().getId();
    }
}
