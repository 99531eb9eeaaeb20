/*
 * Keeps one purchase per SKU in insertion order; a later purchase with the same SKU replaces the
 * earlier one in its old position, and both getters return new copies.
 */
package com.cydabex.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 계정이 소유한 구매 목록 (SKU 별)
public class IabInventory
{
    private Map<String, IabPurchase> _purchaseMap = new LinkedHashMap<>();

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<>(_purchaseMap.keySet());
    }

    public List<IabPurchase> getAllPurchases()
    {
        return new ArrayList<>(_purchaseMap.values());
    }

    void addPurchase(IabPurchase purchase)
    {
        _purchaseMap.put(purchase.getSku(), purchase);
    }
}
