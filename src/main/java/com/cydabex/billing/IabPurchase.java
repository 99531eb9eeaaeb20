/*
 * Parses the purchase JSON once in the constructor, which throws JSONException for malformed text,
 * and serves its fields from the parsed object. The raw string and the signature are kept
 * unchanged for signature checks.
 */
package com.cydabex.billing;

import org.json.JSONException;
import org.json.JSONObject;

// 구글 플레이 구매 정보 (INAPP_PURCHASE_DATA JSON 과 그 서명)
public class IabPurchase
{
    private String _itemType;
    private String _originalJson;
    private String _signature;
    private JSONObject _data;

    public IabPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        _itemType = itemType;
        _originalJson = jsonPurchaseInfo;
        _signature = signature;
        _data = new JSONObject(jsonPurchaseInfo);
    }

    public String getItemType()
    {
        return _itemType;
    }

    public String getSku()
    {
        // optString returns an empty string rather than null for an absent key, so a missing
        // productId reads as "".
        return _data.optString("productId");
    }

    public String getOrderId()
    {
        return _data.optString("orderId");
    }

    public String getDeveloperPayload()
    {
        return _data.optString("developerPayload");
    }

    public String getToken()
    {
        return _data.optString("purchaseToken");
    }

    public String getOriginalJson()
    {
        return _originalJson;
    }

    public String getSignature()
    {
        return _signature;
    }
}
