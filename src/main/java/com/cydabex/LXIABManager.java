package com.cydabex;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

public class LXIABManager
{
    // 인앱결제 관리자 객체를 저장한다.
    static private LXIABManager _singleton = null;

    // 게임의 메인 액티비티를 저장한다.
    private Activity _mainActivity = null;
    // Google Play 에서 제공된 인앱결제 키를 저장한다.
    private String _iabKey = "";
    // 관리자가 생성한 인앱결제 모듈을 저장한다.
    private LXIABPurchase _iabPurchase = null;

    static public LXIABManager getSingleton()
    {
        return _singleton;
    }

    // 게임이 메인 액티비티, 인앱결제 키, 리스너로 관리자를 생성하고 인앱결제 모듈을 받는다.
    static public LXIABPurchase Create(Activity mainActivity, String iabKey, LXIABPurchaseListener listener)
    {
        _singleton = new LXIABManager(mainActivity, iabKey);
        _singleton._iabPurchase = new LXIABPurchase(_singleton, listener);
        return _singleton._iabPurchase;
    }

    private LXIABManager(Activity mainActivity, String iabKey)
    {
        _mainActivity = mainActivity;
        _iabKey = iabKey;
    }

    public Activity getMainActivity()
    {
        return _mainActivity;
    }

    public String getIabKey()
    {
        return _iabKey;
    }

    // 액티비티 결과를 인앱결제 모듈에 전달한다.
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        _iabPurchase.activityResult(requestCode, resultCode, data);
    }
}
