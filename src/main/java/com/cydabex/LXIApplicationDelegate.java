package com.cydabex;

/**
 * Application-wide setup and teardown, paired as Initialize and Release.
 */
public interface LXIApplicationDelegate
{
    // 안드로이드 어플리에이션 초기화
    boolean Initialize();
    // 안드로이드 어플리에이션 해제
    void Release();
};
