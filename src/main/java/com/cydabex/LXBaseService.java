package com.cydabex;

import android.content.Context;

// LXSystemUtil.makeServiceObject 로 생성되는 서비스의 기본 클래스
public class LXBaseService
{
    // 서비스가 사용하는 컨텍스트를 저장한다.
    protected Context _context = null;

    public LXBaseService(Context context)
    {
        _context = context;
    }

    // 서비스 초기화
    public boolean Initialize()
    {
        return true;
    }
}
