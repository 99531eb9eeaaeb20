/*
 * Forwards each received broadcast to one listener without reading the intent or context, so any
 * intent this receiver is registered for triggers receivedBroadcast.
 */
package com.cydabex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 구글 플레이의 구매 변경 알림(PURCHASES_UPDATED)을 리스너에 전달한다.
public class IabBroadcastReceiver extends BroadcastReceiver
{
    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    private IabBroadcastListener _listener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        _listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        _listener.receivedBroadcast();
    }
}
