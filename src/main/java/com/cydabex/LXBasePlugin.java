package com.cydabex;

import android.content.Context;

// LXSystemUtil.makePluginObject 로 생성되는 플러그인의 기본 클래스
public class LXBasePlugin
{
    // 플러그인 이름을 저장한다.
    protected String _pluginName = "";
    // 플러그인이 사용하는 컨텍스트를 저장한다.
    protected Context _context = null;

    public LXBasePlugin(String name, Context context)
    {
        _pluginName = name;
        _context = context;
    }

    // 플러그인 초기화
    public boolean Initialize()
    {
        return true;
    }

    public String getPluginName()
    {
        return _pluginName;
    }
}
