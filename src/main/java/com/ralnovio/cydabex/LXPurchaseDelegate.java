/*
 * Activity delegate that passes activity results on to the in-app billing manager, so purchase
 * flows it launches get their results; setup and teardown defer to the base delegate.
 */
package com.ralnovio.cydabex;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.LXIABManager;

public class LXPurchaseDelegate extends LXBaseActivityDelegate {

    @Override
    public boolean Initialize() {
        if (!super.Initialize()) {
            return false;
        }

        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.activityResult(requestCode, resultCode, data);
        // The billing manager may not exist yet, so the result is forwarded only when a singleton
        // is present.
        if (LXIABManager.getSingleton() != null) {
            LXIABManager.getSingleton().activityResult(requestCode, resultCode, data);
        }
    }
}
