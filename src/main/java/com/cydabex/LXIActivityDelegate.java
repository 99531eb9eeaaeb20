package com.cydabex;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Lifecycle hooks for an activity. In activityResult, data may be null.
 */
public interface LXIActivityDelegate
{
    // 안드로이드 어플리에이션 초기화
    boolean Initialize();
    // 안드로이드 어플리에이션 해제
    void Release();
    // 일시 중지
    void pause();
    // 재시작
    void resume();
    // 삭제
    void destroy();
    void activityResult(int requestCode, int resultCode, @Nullable Intent data);
};
