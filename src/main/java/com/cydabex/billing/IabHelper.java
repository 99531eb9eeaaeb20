/*
 * Binds to the Play Store billing service, then runs inventory queries, purchase flows and
 * consumption through its binder, and checks each purchase's signature against the given public
 * key. startSetup has to succeed before the other calls, because service() throws a
 * RemoteException while no binder is held. Inventory and consume work is posted to a main-thread
 * handler and reported through listeners. A purchase is launched synchronously, and its outcome
 * arrives later through handleActivityResult, which the activity has to forward. Only one
 * operation may be in flight: flagStartAsync throws while _asyncOperation is set, and each path
 * clears it before its listener runs.
 */
package com.cydabex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// 구글 플레이 인앱결제 서비스(버전 3)에 연결해서 조회, 구매, 소비를 처리한다.
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Codes raised by the helper itself rather than returned by the service: IABHELPER_ERROR marks
     * remote and parse failures, and IABHELPER_VERIFICATION_FAILED marks a purchase whose
     * signature does not check.
     */
    public static final int IABHELPER_ERROR = -1000;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /**
     * Every service call in this class passes this item type and API version, so only in-app items
     * are queried, bought or consumed.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, IabInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, IabPurchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(IabPurchase info, IabResult result);
    }

    // 다른 비동기 작업이 진행중일때 발생한다.
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    private Context _context;
    // 구매 서명을 검증할 구글 플레이 공개키 (base64)
    private String _signatureBase64;
    private boolean _debugLog = false;
    private IInAppBillingService _service = null;
    private ServiceConnection _serviceConn = null;
    // 진행중인 비동기 작업 이름 (null: 없음)
    private String _asyncOperation = null;
    /**
     * Queued inventory and consume work runs on the main looper, so those listeners are called on
     * the main thread even when the request came from another thread.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Stays -1 until the first launchPurchaseFlow; handleActivityResult compares incoming request
     * codes with the last value stored here.
     */
    private int _requestCode = -1;
    private OnIabPurchaseFinishedListener _purchaseListener = null;

    public IabHelper(Context context, String base64PublicKey)
    {
        // Keeps the application context so the binding is not tied to one activity; bindService
        // and unbindService both go through it.
        _context = context.getApplicationContext();
        _signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        _debugLog = enable;
    }

    private void logDebug(String message)
    {
        if (_debugLog)
        {
            Log.println(Log.DEBUG, "CYDABEX", "[IabHelper] " + message);
        }
    }

    // 결제 서비스에 연결하고 이 패키지의 인앱결제 지원 여부를 알린다.
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        _serviceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // Wraps the raw binder as the AIDL interface; service() and every later call
                // depend on this field being non-null.
                _service = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try
                {
                    // Only a 0 response gives a successful setup; any other code is passed through
                    // with the "not supported" message.
                    int response = service().isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported");
                }
                catch (RemoteException e)
                {
                    // A remote failure during the support check is reported as BILLING_UNAVAILABLE
                    // (3), not as IABHELPER_ERROR.
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, e.getMessage());
                }
                logDebug("setup : " + result.getMessage());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // After a disconnect, service() throws until onServiceConnected sets the field
                // again.
                _service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the listener is called right away from inside startSetup; on success
        // it is called later from onServiceConnected, so callers have to handle both timings.
        if (!_context.bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE))
        {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    // 서비스 연결을 해제한다.
    public void dispose()
    {
        // Unbinding is skipped when setup never ran or dispose already ran; the fields are cleared
        // either way, so a second dispose does nothing more.
        if (_serviceConn != null)
        {
            _context.unbindService(_serviceConn);
        }
        _serviceConn = null;
        _service = null;
        _purchaseListener = null;
    }

    /**
     * Turns a missing binder into a RemoteException, so the RemoteException handler each caller
     * already has also reports this case.
     */
    private IInAppBillingService service() throws RemoteException
    {
        if (_service == null)
        {
            throw new RemoteException("Billing service unavailable on device.");
        }
        return _service;
    }

    /**
     * Guards the single _asyncOperation slot. For example, calling consumeAsync while "refresh
     * inventory" is pending throws with both names in the message and leaves the slot unchanged.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException
    {
        if (_asyncOperation != null)
        {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + _asyncOperation + ") is in progress.");
        }
        _asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync()
    {
        logDebug("Ending async operation: " + _asyncOperation);
        _asyncOperation = null;
    }

    // 소유한 구매 목록을 조회해서 리스너에 전달한다.
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        flagStartAsync("refresh inventory");
        // The work is posted, not run inline, so the listener never runs before
        // queryInventoryAsync returns; the flag is set before posting, so a second call made in
        // between throws.
        _handler.post(() ->
        {
            IabInventory inventory = new IabInventory();
            IabResult result;
            try
            {
                // The continuation token is null and no later page is requested, so the result
                // holds what this one getPurchases response lists.
                Bundle owned = service().getPurchases(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, null);
                // Bundle.getInt gives 0 (OK) when RESPONSE_CODE is absent.
                result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
                if (result.isSuccess())
                {
                    ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The data and signature lists are paired by index; purchases that fail
                    // verifyPurchase are dropped without a result code, so the inventory can be
                    // smaller than dataList.
                    for (int i = 0; i < dataList.size(); ++i)
                    {
                        IabPurchase purchase = new IabPurchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
                        if (verifyPurchase(purchase))
                        {
                            inventory.addPurchase(purchase);
                        }
                    }
                }
            }
            catch (RemoteException | JSONException e)
            {
                // The listener still receives the inventory on failure, holding any purchases
                // added before the exception.
                result = new IabResult(IABHELPER_ERROR, "Inventory refresh failed : " + e.getMessage());
            }
            // The flag is cleared before the listener runs, so the listener can start the next
            // operation, such as consumeAsync.
            flagEndAsync();
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    // 구글 플레이의 구매 화면을 요청해서 requestCode 로 실행한다.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try
        {
            // extraData is passed as the developer payload, which IabPurchase.getDeveloperPayload
            // later reads back from the purchase JSON.
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, _context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before launching, so that handleActivityResult can match the result and
                // reach this listener.
                _requestCode = requestCode;
                _purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // The flag is cleared as soon as the screen is launched, not when its result
                // returns, so other operations may start while the purchase screen is open.
                flagEndAsync();
                return;
            }
            // A non-OK response skips the launch and reports the service's code.
            result = new IabResult(response, "Unable to buy item " + sku);
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            result = new IabResult(IABHELPER_ERROR, "Failed to start purchase flow : " + e.getMessage());
        }
        flagEndAsync();
        // On failure, the listener gets a null purchase and is called synchronously from this
        // method.
        listener.onIabPurchaseFinished(result, null);
    }

    // 구매 화면의 결과를 처리한다. 구매 요청 코드가 아니면 false 를 반환한다.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false lets the caller send activity results with other request codes
        // elsewhere.
        if (requestCode != _requestCode)
        {
            return false;
        }

        IabResult result;
        IabPurchase purchase = null;
        // With no data the code is IABHELPER_ERROR; with data but no RESPONSE_CODE extra it counts
        // as OK (0).
        int response = (data == null) ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Cancellation takes precedence over any response code: RESULT_CANCELED together with
        // RESPONSE_CODE 7 still reports USER_CANCELED (1).
        if (resultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        }
        else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
        {
            // Reached when the activity result is not OK or the service code is not 0; that
            // service code, or IABHELPER_ERROR when data was null, becomes the result.
            result = new IabResult(response, "Problem purchasing item.");
        }
        else
        {
            try
            {
                purchase = new IabPurchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                // A purchase that fails its signature check is withheld: the listener gets null
                // and IABHELPER_VERIFICATION_FAILED.
                if (!verifyPurchase(purchase))
                {
                    purchase = null;
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                }
            }
            catch (JSONException | NullPointerException e)
            {
                // A parse failure leaves purchase null, because the constructor threw before
                // assignment.
                result = new IabResult(IABHELPER_ERROR, "Failed to parse purchase data.");
            }
        }

        logDebug("purchase : " + result.getMessage());
        // The listener comes from the last launchPurchaseFlow and runs on whatever thread called
        // this method.
        _purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // 구매한 상품의 소비를 결제 서비스에 요청한다.
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        flagStartAsync("consume");
        _handler.post(() ->
        {
            IabResult result;
            try
            {
                // The purchase token identifies what is consumed; the SKU only labels the result
                // message.
                int response = service().consumePurchase(API_VERSION, _context.getPackageName(), purchase.getToken());
                result = new IabResult(response, "Consume " + purchase.getSku());
            }
            catch (RemoteException e)
            {
                result = new IabResult(IABHELPER_ERROR, "Consume failed : " + e.getMessage());
            }
            flagEndAsync();
            listener.onConsumeFinished(purchase, result);
        });
    }

    // 구매 정보가 Google Play 키(SHA1withRSA)로 서명되었는지 확인한다.
    private boolean verifyPurchase(IabPurchase purchase)
    {
        try
        {
            // The key is decoded and the verifier rebuilt on every call; a malformed key throws
            // and falls through to the failure path below.
            byte[] key = Base64.decode(_signatureBase64, Base64.DEFAULT);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            // The signature covers the exact JSON string, so _originalJson is used rather than a
            // re-serialised _data.
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT)))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a bad key or signature encoding, is logged only in debug mode
            // and counts as a failed verification.
            logDebug("verify : " + e.getMessage());
        }
        // The failure itself is always logged at priority 6 (Log.ERROR), whether or not debug
        // logging is on.
        Log.println(6, "CYDABEX", "[IabHelper] Purchase signature verification FAILED for sku " + purchase.getSku());
        return false;
    }
}
