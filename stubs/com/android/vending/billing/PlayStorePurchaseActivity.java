/*
 * Stand-in for the Play Store's purchase screen: it answers the game at once with what
 * PlayStoreBillingService sells (canceled unless a test set the store to paid).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class PlayStorePurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent answer = PlayStoreBillingService.sCurrent.sell(getIntent());
            setResult(answer.hasExtra("INAPP_PURCHASE_DATA") ? RESULT_OK : RESULT_CANCELED, answer);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
