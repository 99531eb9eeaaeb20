/*
 * Exercises LXIABPurchase, made through LXIABManager.Create, against a PlayStoreBillingService
 * bound as the com.android.vending billing component. Every listener callback becomes a string in
 * events, so a test can assert the order and text of what the game hears. Tests run initialize,
 * then products, then Purchase, and purchaseScreenAnswer plays the store's purchase screen and
 * returns its answer through the activity's onActivityResult.
 */
package com.cydabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PlayStorePurchaseActivity;
import com.cydabex.billing.IabHelper;
import com.cydabex.billing.IabPurchase;
import com.cydabex.billing.IabResult;
import com.ralnovio.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LXIABPurchaseTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Every callback appends one line, and the boolean ones return what ArrayList.add returns,
     * which is always true. Later indexes rely on this order: a successful initialize leaves three
     * events, so products lands at index 3, a purchase at 4 and its completion at 5.
     */
    private final LXIABPurchaseListener listener = new LXIABPurchaseListener() {
        public boolean OnInitializeCompleted(boolean success, String text) { return events.add("completed " + success + " " + text); }
        public boolean OnInitializeProducts(ArrayList<LXIABProduct> list) { return events.add("products " + list.size()); }
        public void OnQueryInventory(Collection<IabPurchase> list) { events.add("inventory " + list.size()); }
        public boolean OnPurchase(String productId, LXIABProduct product) { return events.add("purchase " + productId); }
        public boolean OnPurchaseCompleted(String productId, LXIABProduct product, boolean success, String text) {
            return events.add("purchased " + productId + " " + success + " " + text);
        }
        public boolean OnInitializeIAP(boolean success, String text) { return events.add("iap " + success + " " + text); }
    };

    private Application app;
    private LXMainActivity activity;
    private PlayStoreBillingService store;
    private LXIABPurchase purchase;

    @Before
    public void setUp() throws Exception {
        Device.clearStatics();
        app = RuntimeEnvironment.getApplication();
        store = new PlayStoreBillingService(app);
        activity = Device.start(LXMainActivity.class).get();
        // the game's Google Play key: a public key of which no one holds the private half
        String gameKey = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        purchase = LXIABManager.Create(activity, gameKey, listener);
    }

    /**
     * Without withStore no service answers the billing bind, so setup reports the IAP as
     * unavailable. idle(0) runs main-looper work that is already due before events is read.
     */
    private void initialize(boolean withStore) {
        if (withStore) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        purchase.Initialize();
        Device.idle(0);
    }

    /**
     * gem_10 has type 0, which LXIABProduct marks as consumed right after purchase, and no_ads has
     * type 1.
     */
    private void products() {
        ArrayList<LXIABProduct> list = new ArrayList<>();
        list.add(new LXIABProduct("gem_10", 0));
        list.add(new LXIABProduct("no_ads", 1));
        purchase.InitializeProducts(list);
    }

    /** Runs the purchase screen that Purchase opened and answers the game with it. */
    private Intent purchaseScreenAnswer() {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(LXIABPurchase.REQUEST_PURCHASE_REQUEST_CODE, request.requestCode);
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Creating the screen activity from the started intent makes it set its result. That code
        // and intent are then given to the game as if the screen had finished.
        ShadowActivity answer = shadowOf(Robolectric.buildActivity(PlayStorePurchaseActivity.class, screen).create().get());
        activity.onActivityResult(request.requestCode, answer.getResultCode(), answer.getResultIntent());
        return answer.getResultIntent();
    }

    @Test
    public void initializeQueriesTheInventoryAndFollowsBroadcastsUntilRelease() {
        initialize(true);
        assertEquals(List.of("completed true ", "iap true ", "inventory 0"), events);

        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        assertTrue(shadowOf(app).hasReceiverForIntent(updated));
        // A PURCHASES_UPDATED broadcast makes the module query the inventory again, which adds a
        // fourth event at index 3.
        app.sendBroadcast(updated);
        Device.idle(0);
        assertEquals("inventory 0", events.get(3));

        // Release has to both unregister the broadcast receiver and unbind the one billing
        // connection.
        purchase.Release();
        assertFalse(shadowOf(app).hasReceiverForIntent(updated));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutBillingServiceTheIapIsUnavailable() {
        initialize(false);
        assertEquals("completed true ", events.get(0));
        assertTrue(events.get(1).startsWith("iap false Billing service unavailable"));
    }

    @Test
    public void purchaseOpensTheStoreScreenAndItsCancelComesBack() {
        initialize(true);
        products();
        // Only a listed id is accepted: an unknown id gives false, and no_ads gives false while
        // the gem_10 purchase is still unanswered.
        assertFalse(purchase.Purchase("unknown"));
        assertTrue(purchase.Purchase("gem_10"));
        assertFalse(purchase.Purchase("no_ads"));
        purchaseScreenAnswer();
        // Events 3 to 5 are the products, the purchase start and the unpaid store's canceled
        // answer, response 1.
        assertEquals(List.of("products 2", "purchase gem_10", "purchased gem_10 false User canceled. (response: 1)"), events.subList(3, 6));
    }

    @Test
    public void paidAnswerWithoutTheGamesSignatureIsRefused() {
        initialize(true);
        products();
        // A paid store sells, but the game's fresh key never verifies the store's signature, so
        // the purchase fails with response -1003.
        store.setPaid(true);
        purchase.Purchase("gem_10");
        purchaseScreenAnswer();
        assertEquals("purchased gem_10 false Signature verification failed. (response: -1003)", events.get(5));
        // the store's own purchases are left out of the inventory too
        purchase.receivedBroadcast();
        Device.idle(0);
        // The failed purchase ended at index 5, so the result of this query is at 6.
        assertEquals("inventory 0", events.get(6));
    }

    @Test
    public void behindTheSignatureCheckConsumablesAreConsumedAndOthersKept() throws Exception {
        initialize(true);
        products();
        store.setPaid(true);
        IabResult ok = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "");

        purchase.Purchase("gem_10");
        // The paid answer is read straight from the screen and handed to the finished listener
        // with an OK result. This skips onActivityResult and its signature check, so the code
        // behind that check runs.
        Intent paid = shadowOf(Robolectric.buildActivity(PlayStorePurchaseActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get()).getResultIntent();
        IabPurchase gem = new IabPurchase("inapp", paid.getStringExtra("INAPP_PURCHASE_DATA"), paid.getStringExtra("INAPP_DATA_SIGNATURE"));
        purchase._iabPurchaseFinishedListener.onIabPurchaseFinished(ok, gem);
        Device.idle(0);
        // gem_10 is type 0, so the module consumes it at the store and then reports success.
        assertEquals("purchased gem_10 true ", events.get(5));

        // consumed by the store already: a second consume is refused
        purchase.Purchase("gem_10");
        // The token is the same: the store removed it on the first consume and now answers not
        // owned, so the module reports Consume Error at index 7.
        purchase._iabPurchaseFinishedListener.onIabPurchaseFinished(ok, gem);
        Device.idle(0);
        assertEquals("purchased gem_10 false Consume Error", events.get(7));

        purchase.Purchase("no_ads");
        // A type 1 purchase is reported as bought at index 9, even though its data holds no
        // purchase token that the store owns.
        purchase._iabPurchaseFinishedListener.onIabPurchaseFinished(ok, new IabPurchase("inapp", "{\"productId\":\"no_ads\"}", ""));
        assertEquals("purchased no_ads true ", events.get(9));
    }

    @Test
    public void helperRefusesAnOperationWhileAnotherRuns() {
        initialize(true);
        // receivedBroadcast starts an inventory query. No idle follows it, so the helper still
        // counts that query as running, and a purchase flow throws.
        purchase.receivedBroadcast();
        assertThrows(IabHelper.IabAsyncInProgressException.class,
                () -> purchase._iabHelper.launchPurchaseFlow(activity, "gem_10", 1, (result, info) -> { }, ""));
        assertFalse(purchase._iabHelper.handleActivityResult(1100, 0, null));
    }
}
