/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending), the binder that
 * IabHelper binds to. It answers unpaid: nothing is owned and its purchase screen answers canceled,
 * unless a test's own call to setPaid(true) lets the screen sell. A sold purchase is owned until it
 * is consumed, and the store signs it with a key of its own, which no game's key verifies.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    // The store that the purchase screen sells for.
    static PlayStoreBillingService sCurrent;

    private final Context mContext;
    private final PrivateKey mStoreKey;
    private boolean mPaid = false;
    // purchase token -> purchase data
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();

    public PlayStoreBillingService(Context context) throws GeneralSecurityException {
        mContext = context;
        mStoreKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        sCurrent = this;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /**
     * Only the inapp type is accepted, so subs requests get BILLING_UNAVAILABLE here, unlike
     * Google Play's billing service, which supports subscriptions.
     */
    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && "inapp".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!supported(apiVersion, type)) {
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        } else if (ownedSku(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent screen = new Intent(mContext, PlayStorePurchaseActivity.class)
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> signatureList = new ArrayList<>();
        for (JSONObject purchase : mOwned.values()) {
            dataList.add(purchase.toString());
            signatureList.add(sign(purchase.toString()));
        }
        bundle.putInt("RESPONSE_CODE", supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
        // The continuation token is ignored, and the bundle has no INAPP_PURCHASE_ITEM_LIST or
        // INAPP_CONTINUATION_TOKEN, both of which Google Play's service returns alongside the data
        // and signature lists.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private boolean ownedSku(String sku) {
        for (JSONObject purchase : mOwned.values()) {
            if (purchase.optString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    // What the purchase screen answers the game with.
    Intent sell(Intent request) throws JSONException {
        Intent answer = new Intent();
        if (!mPaid) {
            return answer.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", request.getStringExtra("packageName"))
                .put("productId", request.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", request.getStringExtra("developerPayload"))
                .put("purchaseToken", token);
        mOwned.put(token, purchase);
        return answer.putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(mStoreKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }
}
