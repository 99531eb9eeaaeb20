package com.cydabex;

import com.cydabex.billing.IabPurchase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives every event of LXIABPurchase, often from billing callbacks after the triggering call
 * has returned. LXIABPurchase ignores all return values.
 */
public interface LXIABPurchaseListener
{
    // 인앱결제 모듈 초기화 체크
    boolean OnInitializeCompleted(boolean success, String text);
    // 구매 가능 상품을 불러왔을때 호출된다.
    boolean OnInitializeProducts(ArrayList<LXIABProduct> list);
    // 현재 구매 계정 구매 정보를 불러왔을때 호출된다.
    void OnQueryInventory(Collection<IabPurchase> list);
    // 구매를 시작할때 처리 함수를 설정한다.
    boolean OnPurchase(String productId, LXIABProduct product);
    // 구매가 완료 되었을때 처리 함수를 설정한다.
    boolean OnPurchaseCompleted(String productId, LXIABProduct product, boolean success, String text);
    // 인앱결제 구매 가능 여부를 반환한다.
    boolean OnInitializeIAP(boolean success, String text);
};
