/*
 * Wraps an in-app billing helper for the manager's main activity. Initialize builds the helper
 * from the manager's key and starts its asynchronous setup. When setup succeeds, a
 * purchases-updated receiver is registered and the owned purchases are queried into
 * _iabPurchaseList. InitializeProducts fills _iabProductList, and CheckProductAll logs which
 * product ids are already owned. Purchase runs one purchase flow at a time, tracked in
 * _iabBuyingProduct; its callback consumes type 0 products through ConsumeSync before reporting
 * and reports other types at once. Every outcome reaches the caller through LXIABPurchaseListener
 * callbacks, and Release unregisters the receiver and disposes the helper.
 */
package com.cydabex;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralnovio.cydabex.LXSystemUtil;
import com.cydabex.billing.IabBroadcastReceiver;
import com.cydabex.billing.IabHelper;
import com.cydabex.billing.IabInventory;
import com.cydabex.billing.IabPurchase;
import com.cydabex.billing.IabResult;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class LXIABPurchase implements IabBroadcastReceiver.IabBroadcastListener
{
    /**
     * Base for this module's activity request codes.
     */
    static public final int REQUEST_PURCHASE_CODE_BASE = 3100; // 구글 결제 리퀘스트 코드 번호를 기말한다.
    /**
     * Evaluates to 3101 and is passed to launchPurchaseFlow as the request code for purchase
     * flows.
     */
    static public final int REQUEST_PURCHASE_REQUEST_CODE = REQUEST_PURCHASE_CODE_BASE + 1;

    // Google Play 에서 제공된 인앱결제 키를 저장한다.
    protected String _iabKey = "";
    // 구글 결재 라이브러리 시설명령을 위한 객체를 저장한다.
    protected IabHelper _iabHelper = null;
    // IAB 결제가 시작될때 반응하는 인트랜트 리시버를 저장한다.
    protected IabBroadcastReceiver _iabBroadcastReceiver = null;
    // IAB 인벤토리가 설정될때 반응하는 리스너를 저장한다.
    protected IabHelper.QueryInventoryFinishedListener _iabQueryInventoryFinishedListener = null;
    // IAB 결제가 구매할때 반응하는 리스너를 저장한다.
    protected IabHelper.OnIabPurchaseFinishedListener _iabPurchaseFinishedListener = null;
    // IAB 결제가 소비될때 반응하는 리스너를 저장한다.
    protected IabHelper.OnConsumeFinishedListener _iabConsumeFinishedListener = null;

    // 로그를 출력 여부를 저장한다.
    protected boolean _debugLoggingEnable = false;
    // 인앱결제 제품을 가지고 있는 리스트이다.
    protected ConcurrentHashMap<String, LXIABProduct> _iabProductList = null;
    // 인앱결제 구매 리스트를 저장한다.
    protected ConcurrentHashMap<String, IabPurchase> _iabPurchaseList = null;
    // 인앱결제 구매 진행 상품을 저장한다.
    private LXIABProduct _iabBuyingProduct = null;
    // 인앱결제 구매 완료 상품을 저장한다.
    private LXIABProduct _iabBuyedProduct = null;
    // 인앱결제 모듈이 종속될때 관리자를 저장한다.
    private LXIABManager _iabManager = null;
    // 인앱결제 모듈이 결재 이벤트를 받을 리스너를 저장한다.
    private LXIABPurchaseListener _iabPurchaseListener = null;

    // 인앱결제 모듈 기본생성자
    public LXIABPurchase(LXIABManager manager, LXIABPurchaseListener listener)
    {
        // Initialize and Release both dereference the manager, so it must not be null.
        _iabManager = manager;
        _iabPurchaseListener = listener;
    }

    // 로깅시 디버그를 설정한다.
    public void setDebugLoggingEnable(boolean state)
    {
        _debugLoggingEnable = state;
    }

    // 인앱결제 모듈을 해제 한다.
    @CallSuper
    public void Release()
    {
        // Any exception is logged and swallowed; a field is set to null only after its own cleanup
        // step succeeds.
        try
        {
            if (_iabBroadcastReceiver != null)
            {
                _iabManager.getMainActivity().unregisterReceiver(_iabBroadcastReceiver);
                _iabBroadcastReceiver = null;
            }

            if (_iabHelper != null)
            {
                _iabHelper.dispose();
                _iabHelper = null;
            }
        }
        catch (Exception e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Release : (error) " + e.getMessage());
        }
    }

    // 앱실행 시작시 초기화
    @CallSuper
    public boolean Initialize()
    {
        // InitIabHelper returns false only for a null helper, so OnInitializeCompleted(true) fires
        // here before setup finishes; the setup result arrives later through OnInitializeIAP.
        _iabKey = _iabManager.getIabKey();
        _iabHelper = new IabHelper(_iabManager.getMainActivity(), _iabKey);
        if (InitIabHelper(_iabHelper) == false)
        {
            _iabHelper = null;
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper init : error");
            if (_iabPurchaseListener != null)
            {
                _iabPurchaseListener.OnInitializeCompleted(false, "unknow");
            }
            return false;
        }

        // The product map exists only after a successful Initialize, and InitializeProducts and
        // Purchase dereference it, so Initialize must be called first.
        _iabProductList = new ConcurrentHashMap<>();

        Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] completed : on module");
        if (_iabPurchaseListener != null)
        {
            _iabPurchaseListener.OnInitializeCompleted(true, "");
        }

        return true;
    }

    // 인앱결제 라이브러리 초기화 실행
    public boolean InitIabHelper(final IabHelper iabHelper)
    {
        // Returning true means only that setup was started, not that it succeeded.
        if (iabHelper == null) return false;
        iabHelper.enableDebugLogging(_debugLoggingEnable);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess() == false)
                {
                    Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper init : (fail) " + result.getMessage());
                    if (_iabPurchaseListener != null)
                    {
                        _iabPurchaseListener.OnInitializeIAP(false, result.getMessage());
                    }
                    return;
                }

                // The receiver is registered before the first inventory query, so a
                // purchases-updated broadcast during the query triggers a re-query through
                // receivedBroadcast.
                Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabHelper init : ok ");

                // 구글 결제 라이브러리 결제 완료여부를 받을 리시버를 설정한다.
                _iabBroadcastReceiver = new IabBroadcastReceiver(LXIABPurchase.this);
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                LXSystemUtil.getSingleton().getContext().registerReceiver(_iabBroadcastReceiver, intentFilter);

                // 구글 인벤토리 인앱결제 시작을 설정한다.
                if (InitIabInventory(iabHelper) == false)
                {
                    if (_iabPurchaseListener != null)
                    {
                        _iabPurchaseListener.OnInitializeIAP(false, "IabInventory Error");
                    }
                    return;
                }

                if (_iabPurchaseListener != null)
                {
                    _iabPurchaseListener.OnInitializeIAP(true, "");
                }
            }
        });

        return true;
    }

    // 인벤토리 사용할 수 있는 인앱결제 시작을 초기화 한다.
    public boolean InitIabInventory(IabHelper iabHelper)
    {
        // IAB 결제할때 설정될 리스너를 설정한다.
        try
        {
            // The inventory listener is built once and reused, and receivedBroadcast depends on it
            // being non-null before it can re-query.
            if (_iabQueryInventoryFinishedListener == null)
            {
                _iabQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
                {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, IabInventory inventory)
                    {
                        if (result.isSuccess() == false)
                        {
                            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (fail) " + result.getMessage());
                            return;
                        }

                        Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory init : ok ");
                        Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory sku count : " + inventory.getAllOwnedSkus().size());
                        Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] IabInventory purchases count : " + inventory.getAllPurchases().size());

                        // The purchase map is replaced on every successful query, so after a
                        // re-query it holds only the purchases in that result; purchases sharing a
                        // SKU keep the last one put.
                        _iabPurchaseList = new ConcurrentHashMap<>();

                        // 이미 구매한 결제 리스트가 있는 경우
                        if (inventory.getAllPurchases().size() > 0)
                        {
                            for (IabPurchase purchase : inventory.getAllPurchases())
                            {
                                // A null purchase ends the loop, so any purchases after it are
                                // skipped.
                                if (purchase == null) break;
                                _iabPurchaseList.put(purchase.getSku(), purchase);
                            }
                        }

                        // CheckProductAll also runs after InitializeProducts, because either the
                        // query or the product list can arrive first; it does nothing until both
                        // maps exist.
                        CheckProductAll();

                        if (_iabPurchaseListener != null)
                        {
                            // The listener gets a copy of the values, not a view of the live map.
                            ArrayList<IabPurchase> list = new ArrayList<>(_iabPurchaseList.values());
                            _iabPurchaseListener.OnQueryInventory(list);
                        }
                    }
                }; // end inline
            }// end if

            // 구매 요청을 인벤토리 리스너에게 실행한다.
            iabHelper.queryInventoryAsync(_iabQueryInventoryFinishedListener);
            // True means the query was started; a failed query result is only logged and no
            // listener callback is made.
            return true;
        }
        catch (Exception e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (error) " + e.getMessage());
            return false;
        }
    }

    // 브로드캐스트 리시버 실행결과를 받는다.
    @Override
    public void receivedBroadcast()
    {
        // After Release or a failed Initialize there is no helper, so broadcasts are ignored.
        if (_iabHelper == null) return;

        try
        {
            if (_iabQueryInventoryFinishedListener != null)
            {
                _iabHelper.queryInventoryAsync(_iabQueryInventoryFinishedListener);
            }
        }
        catch (Exception e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabInventory init : (error) " + e.getMessage());
        }
    }

    // 액티비티 결과를 결제 라이브러리에 전달한다.
    @CallSuper
    public void activityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (_iabHelper == null) return;

        // 구매
        if (!_iabHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // Any result the helper does not handle is logged as a failure.
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] IabHelper handleActivityResult : (fail) ");
        }
    }

    // 구매한 정보를 검증한다.(보안 서버에서 검증이 필요함)
    protected boolean verifyDeveloperPayload(IabPurchase p)
    {
        // Subclasses can override this to reject a purchase; this version returns true for every
        // purchase, so the verification-failure branch runs only with an override.
        p.getDeveloperPayload();
        return true; // 기본 승인
    }

    /** 제품 리스트 **/
    public boolean InitializeProducts(ArrayList<LXIABProduct> productList)
    {
        // The map is cleared and refilled keyed by product id, so a duplicate id keeps the last
        // product, and a null entry stops the fill while the listener still receives the whole
        // original list.
        _iabProductList.clear();
        if (productList.size() > 0)
        {
            for (LXIABProduct product : productList)
            {
                if (product == null) break;
                _iabProductList.put(product.getId(), product);
            } // end for
        } // end if

        if (_iabPurchaseListener != null)
        {
            _iabPurchaseListener.OnInitializeProducts(productList);
        }

        // 현재 제품 정보와 구매 정보의 상품명이 설정과 일치하는지 확인한다.
        CheckProductAll();

        return true;
    }

    // 제품 리스트를 검색해서 구매가 필요한 제품인지 확인한다.
    protected void CheckProductAll()
    {
        // Both maps must exist; until then the check is skipped.
        if (_iabProductList == null) return;
        if (_iabPurchaseList == null) return;

        // 제품 리스트 검색을 한다.
        if (_iabProductList.size() > 0)
        {
            Enumeration<String> e = _iabProductList.keys();
            while (e.hasMoreElements())
            {
                String key = e.nextElement();
                if (key == null) return;
                // Logs True when a configured product id appears among the owned SKUs; nothing
                // else changes.
                if (_iabPurchaseList.containsKey(key))
                {
                    Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Check product : (" + key + ") check [True]");
                }
                else
                {
                    Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Check product : (" + key + ") check [False]");
                }
            }
        }
    }

    // 인앱 결제 제품을 구매 한다.
    public boolean Purchase(String productId)
    {
        // Returns false while a purchase is pending: for example, Purchase("a") followed by
        // Purchase("b") before a's callback returns false for "b".
        if (_iabHelper == null) return false;
        if (_iabBuyingProduct != null) return false;

        try
        {
            // The listener is created once and reads _iabBuyingProduct when it fires, not when it
            // is created.
            if (_iabPurchaseFinishedListener == null)
            {
                // Create purchase listener (구매 결제)
                _iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
                {
                    public void onIabPurchaseFinished(IabResult result, IabPurchase info)
                    {
                        // The pending product is captured and cleared before any outcome is
                        // handled, so a new Purchase can start even after a failed one.
                        LXIABProduct buyProduct = _iabBuyingProduct;
                        String bPrductId = _iabBuyingProduct.getId();
                        _iabBuyingProduct = null;
                        _iabBuyedProduct = null;

                        if (result.isSuccess() == false) // 구매 실패
                        {
                            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Purchase : (fail) " + result.getMessage());
                            if (_iabPurchaseListener != null)
                            {
                                _iabPurchaseListener.OnPurchaseCompleted(bPrductId, buyProduct, false, result.getMessage());
                            }
                            return;
                        }

                        // 구매 확인
                        if (verifyDeveloperPayload(info) == false)
                        {
                            Log.println(6, "CYDABEX", "[Google Play Purchase] Purchase : (fail) Authenticity verification failed");
                            if (_iabPurchaseListener != null)
                            {
                                _iabPurchaseListener.OnPurchaseCompleted(bPrductId, buyProduct, false, "Authenticity verification failed");
                            }
                            return;
                        }

                        Log.println(Log.INFO, "CYDABEX", "[Google Play Purchase] Purchase : (ok) Sku:" + info.getSku() + ", Item:" + info.getItemType() + ", Order:" + info.getOrderId());
                        // The consume listener reads this field instead of capturing the product,
                        // so it must be set before ConsumeSync.
                        _iabBuyedProduct = buyProduct;

                        // 소비 상품은 바로 소비 처리
                        if (_iabBuyedProduct.getType() == 0)
                        {
                            // Products of type 0 are consumed first, and the consume listener
                            // reports the final result; here only a failure to start the consume
                            // is reported.
                            if (ConsumeSync(info) == false)
                            {
                                if (_iabPurchaseListener != null)
                                {
                                    _iabPurchaseListener.OnPurchaseCompleted(bPrductId, _iabBuyedProduct, false, "Unknow");
                                }
                            }
                            return;
                        }

                        // 소모하지 않은 상품은 바로 삽입 후 완료처리
                        if (_iabPurchaseListener != null)
                        {
                            // Products of any type other than 0 are reported as successful without
                            // a consume step.
                            _iabPurchaseListener.OnPurchaseCompleted(bPrductId, _iabBuyedProduct, true, "");
                        }

                    } // end of void
                }; // end of inline
            }

            // Unknown ids are rejected before any state changes or listener calls.
            if (_iabProductList.containsKey(productId) == false)
            {
                return false;
            }

            // The product is marked as pending and OnPurchase is notified before the flow is
            // launched.
            _iabBuyingProduct = _iabProductList.get(productId);
            if (_iabPurchaseListener != null)
            {
                _iabPurchaseListener.OnPurchase(productId, _iabBuyingProduct);
            }

            // 인앱결제 이벤트를 실행한다.
            _iabHelper.launchPurchaseFlow(_iabManager.getMainActivity(), productId, REQUEST_PURCHASE_REQUEST_CODE, _iabPurchaseFinishedListener, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // The in-progress exception is logged with the product id, and false is returned.
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Purchase : (error) [" + productId + "]" + e.getMessage());
            return false;
        }

        // True means the flow was launched; the outcome comes later through OnPurchaseCompleted.
        return true;
    }

    // 구매한 상품의 소비를 요청한다.
    protected boolean ConsumeSync(final IabPurchase info)
    {
        // 상품 결제
        if (_iabHelper == null) return false;
        // Requires the product set by the purchase callback; without it no consume is requested.
        if (_iabBuyedProduct == null) return false;
        final String productId = info.getSku();

        try
        {
            // Create Consume Listener
            // 구매한 상픔을 소진 처리한다.
            if (_iabConsumeFinishedListener == null)
            {
                // Results are reported using _iabBuyedProduct's id, not the SKU of the consumed
                // purchase passed to the callback.
                _iabConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
                {
                    public void onConsumeFinished(IabPurchase info, IabResult result)
                    {
                        if (result.isSuccess() == false)
                        {
                            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Consume : (fail) " + result.getMessage());
                            if (_iabPurchaseListener != null)
                            {
                                _iabPurchaseListener.OnPurchaseCompleted(_iabBuyedProduct.getId(), _iabBuyedProduct, false, "Consume Error");
                            }
                            return;
                        }

                        if (_iabPurchaseListener != null)
                        {
                            _iabPurchaseListener.OnPurchaseCompleted(_iabBuyedProduct.getId(), _iabBuyedProduct, true, "");
                        }
                    }
                }; // end of inline
            } // end of if

            // 구글측으로 구매 상품을 소비처리 요청한다.
            _iabHelper.consumeAsync(info, _iabConsumeFinishedListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[Google Play Purchase] Consume : (error) [" + productId + "]" + e.getMessage());
            return false;
        }
        // True means only that the consume request was started.
        return true;
    }

}
