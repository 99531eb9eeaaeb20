/*
 * Gives every LXIActivityDelegate callback a body that does nothing, with Initialize reporting
 * success, so a subclass overrides only the lifecycle and activity-result hooks it needs.
 */
package com.cydabex;

import android.content.Intent;
import android.support.annotation.Nullable;

// 메타데이터(com.cydabex.ActivityDelegate)로 로드되는 액티비티 델리게이트의 기본 클래스
public class LXBaseActivityDelegate implements LXIActivityDelegate
{
    @Override
    public boolean Initialize()
    {
        return true;
    }

    @Override
    public void Release()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
    }
}
