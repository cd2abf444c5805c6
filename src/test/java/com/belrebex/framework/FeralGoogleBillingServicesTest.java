/*
 * Tests the activity's billing object end to end. start() builds the activity with a one-byte core
 * file and an optional account, waits for startup, and keeps the product details startup sent. It
 * then clears the engine's call log so each test sees only its own calls. Billing work runs on its
 * own task runner and hops to the main looper and a dialog executor, so settle() drains all three
 * until a condition holds. Outcomes are read from the engine log, where
 * nativeRequestPurchaseCompleted carries a result code and product id, and also from the progress
 * dialog and posted notifications.
 */
package com.belrebex.framework;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.activity.callbacks.TaskExecutor;
import app.dialog.CommonDialogFragment;

import c.a.a.a.d_2;
import c.a.a.a.g;
import c.a.a.a.o;
import com.google.android.gms.auth.api.signin.SignInActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.fragments.FeralCommonDialog;

import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeralGoogleBillingServicesTest {
    private FeralGameActivity activity;
    /** The product details startup handed to the engine. */
    private Object[] startupProducts;

    @Before
    public void setUp() {
        StartRun.reset();
    }

    private void start(String account) throws Exception {
        File obb = new File(Files.createTempDirectory("device").toFile(), "game_core.obb");
        Files.write(obb.toPath(), new byte[]{1});
        activity = StartRun.start(obb, account);
        // settle(() -> true) still makes three full rounds, which is enough for startup's billing
        // calls to finish before the log is read and cleared.
        settle(() -> true);
        startupProducts = Engine.last("nativeProductDetails");
        Engine.reset();
    }

    /** Runs the billing thread, the main looper and the dialog button thread until done holds (3 rounds at least, about 10 s at most). */
    private void settle(BooleanSupplier done) throws Exception {
        for (int round = 0; round < 1000; round++) {
            // Submitting an empty task and waiting for it drains everything queued before it on
            // that executor. The done check waits until the third round so work passed between
            // threads has gone through each one.
            activity.billing.mTaskRunner.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            new TaskExecutor(null).executor.submit(() -> { }).get();
            if (round >= 2 && done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // After 1000 rounds, each sleeping at least 10 ms, the test fails instead of hanging.
        fail("billing did not settle");
    }

    private int reports() {
        return Engine.calls("nativeRequestPurchaseCompleted").size();
    }

    private static Purchase purchase(String id, String token, String more) throws Exception {
        // Extra JSON fields such as purchaseState or acknowledged come in through more, which must
        // begin with a comma.
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\"" + more + "}", "signature");
    }

    private FeralCommonDialog progressDialog() {
        // The first FeralCommonDialog among the live dialogs counts as the progress dialog. null
        // means none is open.
        for (CommonDialogFragment dialog : CommonDialogFragment.instancesById.values()) {
            if (dialog instanceof FeralCommonDialog) return (FeralCommonDialog) dialog;
        }
        return null;
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Each notification is flattened to "title: text" so tests can compare plain strings.
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private static List<String> ids(Object[] productDetails) {
        List<String> ids = new ArrayList<>();
        // productDetails[0] is the SkuDetails array that was passed to the engine.
        for (SkuDetails details : (SkuDetails[]) productDetails[0]) ids.add(details.getSku());
        return ids;
    }

    /** The engine's answer to nativeAcknowledgePurchase (a private entry point, called through JNI). */
    private void acknowledge(String id, String token) throws Exception {
        Method acknowledge = FeralGoogleBillingServices.class.getDeclaredMethod("acknowledgePurchase", String.class, String.class);
        acknowledge.setAccessible(true);
        acknowledge.invoke(activity.billing, id, token);
    }

    /** The purchase screen the flow starts, once its progress dialog shows. */
    private Intent purchaseScreen() throws Exception {
        Intent[] screen = new Intent[1];
        // The lambda stores the started intent in screen[0] as a side effect, so it returns only
        // once both the dialog and a started screen exist. getNextStartedActivity consumes the
        // intent, so the next call waits for a new screen.
        settle(() -> progressDialog() != null && (screen[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return screen[0];
    }

    /** A purchase of coins_small whose flow came back pending from the store. */
    private void openPendingPurchase() throws Exception {
        activity.billing.requestPurchase("coins_small");
        purchaseScreen();
        Purchase pending = purchase("coins_small", "p1", ",\"purchaseState\":4");
        d_2.PURCHASES.add(pending);
        activity.billing.onPurchasesUpdated(o.k, Arrays.asList(pending));
        // The pending purchase is listed in d_2.PURCHASES and also delivered to
        // onPurchasesUpdated. The wait ends once the dialog has built its buttons and the first
        // button's config.
        settle(() -> progressDialog() != null && progressDialog().buttons != null && progressDialog().buttonConfigs[0] != null);
    }

    @Test
    public void productListWaitsForSignInThenReachesTheEngine() throws Exception {
        start(null);
        // After setPlayServicesOffline(false), requests wait. Without an account, the refresh
        // sends nothing to the engine and starts sign-in with request code 1001.
        activity.billing.setPlayServicesOffline(false);
        activity.billing.refreshInAppProductsList();
        settle(() -> true);
        assertNull(Engine.last("nativeProductDetails"));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, signIn.requestCode);

        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // The real SignInActivity runs, and its result code and intent are fed back to the
        // activity the way the system would. The product list then reaches the engine.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(() -> Engine.last("nativeProductDetails") != null);

        assertEquals(Arrays.asList("coins_small", "unlock_full"), ids(Engine.last("nativeProductDetails")));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(activity.googlePlay.getAccountId().getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), Engine.last("nativeSetObfuscatedAccountID")[0]);
    }

    @Test
    public void purchaseEndsUnpaidAndTheNextWaitsItsTurn() throws Exception {
        start("player@example.com");
        activity.billing.requestPurchase("coins_small");
        // The second request waits for the first to finish. purchaseScreen() therefore finds only
        // coins_small's screen, shown with "Processing purchase".
        activity.billing.requestPurchase("unlock_full");
        Intent screen = purchaseScreen();
        assertEquals("Processing purchase", progressDialog().message);
        assertTrue(activity.billing.isBusy());

        // Running the store screen with no purchase coming back ends the flow with result 3 for
        // coins_small. After that, unlock_full's screen starts.
        Robolectric.buildActivity(ProxyBillingActivity.class, screen).setup();
        screen = purchaseScreen();
        assertEquals(1, reports());
        assertArrayEquals(new Object[]{3, "coins_small"}, Engine.last("nativeRequestPurchaseCompleted"));
        Robolectric.buildActivity(ProxyBillingActivity.class, screen).setup();
        settle(() -> reports() == 2 && progressDialog() == null);

        assertArrayEquals(new Object[]{3, "unlock_full"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertFalse(activity.billing.isBusy());
        // When both flows end unpaid, billing is no longer busy and no notification is posted.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void restoreHandsOwnedPurchasesToTheEngine() throws Exception {
        start("player@example.com");
        d_2.PURCHASES.add(purchase("coins_small", "t1", ""));
        // t1, which has no acknowledged field, is handed back in the restore. t2, marked
        // unacknowledged, goes to nativeAcknowledgePurchase instead.
        d_2.PURCHASES.add(purchase("unlock_full", "t2", ",\"acknowledged\":false"));
        activity.billing.refreshInAppPurchases();
        settle(() -> Engine.last("nativeProcessPurchaseItems") != null);

        Object[] restored = Engine.last("nativeProcessPurchaseItems");
        assertEquals(true, restored[0]);
        assertEquals(1, ((Purchase[]) restored[1]).length);
        assertEquals("t1", ((Purchase[]) restored[1])[0].getPurchaseToken());
        assertEquals(true, restored[2]);
        assertEquals("t2", ((Purchase) Engine.last("nativeAcknowledgePurchase")[0]).getPurchaseToken());
    }

    @Test
    public void acknowledgeReportsThePurchaseWithItsTitle() throws Exception {
        d_2.PURCHASES.add(purchase("unlock_full", "t2", ",\"acknowledged\":false"));
        start("player@example.com");
        // When the engine acknowledges a known token, the engine gets result 0 and then the
        // updated purchase through nativeProcessPurchaseItems. A completion notification is
        // posted, and the stored purchase becomes acknowledged.
        acknowledge("unlock_full", "t2");
        settle(() -> reports() == 1);

        assertArrayEquals(new Object[]{0, "unlock_full"}, Engine.last("nativeRequestPurchaseCompleted"));
        Object[] processed = Engine.last("nativeProcessPurchaseItems");
        assertEquals(true, processed[0]);
        assertTrue(((Purchase[]) processed[1])[0].isAcknowledged());
        assertEquals(Arrays.asList("Purchase complete: unlock_full is now available."), notifications());
        assertTrue(d_2.PURCHASES.get(0).isAcknowledged());
    }

    @Test
    public void acknowledgeFailedReports8AndAnUnknownTokenChangesNothing() throws Exception {
        d_2.PURCHASES.add(purchase("unlock_full", "t2", ",\"acknowledged\":false"));
        start("player@example.com");
        // A token that matches no purchase, whether acknowledged or reported as failed, produces
        // no engine call and no notification.
        acknowledge("unlock_full", "unknown");
        activity.billing.acknowledgePurchaseFailed("unlock_full", "unknown");
        settle(() -> true);
        assertTrue(Engine.calls.isEmpty());
        assertTrue(notifications().isEmpty());

        // Failing a known token reports 8 and posts a failure notification. The purchase stays
        // unacknowledged.
        activity.billing.acknowledgePurchaseFailed("unlock_full", "t2");
        settle(() -> reports() == 1);
        assertArrayEquals(new Object[]{8, "unlock_full"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertEquals(Arrays.asList("Purchase failed: unlock_full could not be purchased."), notifications());
        assertFalse(d_2.PURCHASES.get(0).isAcknowledged());
    }

    @Test
    public void consumeReportsSuccessOnlyForAnOwnedPurchase() throws Exception {
        d_2.PURCHASES.add(purchase("coins_small", "t1", ""));
        start("player@example.com");
        // Consuming an owned purchase reports true and removes it. A product with a null token
        // reports false, and the null is passed through.
        activity.billing.consumePurchase("coins_small", "t1");
        settle(() -> Engine.last("nativeConsumePurchaseCompleted") != null);
        assertArrayEquals(new Object[]{"coins_small", "t1", true}, Engine.last("nativeConsumePurchaseCompleted"));
        assertTrue(d_2.PURCHASES.isEmpty());

        activity.billing.consumePurchase("unlock_full", null);
        settle(() -> Engine.calls("nativeConsumePurchaseCompleted").size() == 2);
        assertArrayEquals(new Object[]{"unlock_full", null, false}, Engine.last("nativeConsumePurchaseCompleted"));
    }

    @Test
    public void pendingPurchaseClosedIsCheckedInTheBackgroundUntilPurchased() throws Exception {
        start("player@example.com");
        openPendingPurchase();
        FeralCommonDialog dialog = progressDialog();
        // A pending purchase turns the progress dialog into one with a Close button and the
        // pending body text in its progress bar.
        assertEquals("Close", dialog.buttons[0].getText().toString());
        assertEquals(activity.getString(com.belrebex.gridas.R.string.RemoteResources_IAPProcessingPendingBody),
                ((FeralCommonDialog.ComponentProgressBar) dialog.components[0]).mTitle);

        // Close ends the flow with result 6 and frees the billing object, while the purchase keeps
        // being checked.
        dialog.buttons[0].performClick();
        settle(() -> reports() == 1 && progressDialog() == null);
        assertArrayEquals(new Object[]{6, "coins_small"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertFalse(activity.billing.isBusy());
        assertTrue(notifications().isEmpty());

        // The payment is approved: the background check, every 5 s, finds the purchase done.
        d_2.PURCHASES.set(0, purchase("coins_small", "p1", ""));
        // Dropping purchaseState lets the background check find the purchase complete. settle()'s
        // limit of at least 10 s covers one 5 s interval.
        settle(() -> !notifications().isEmpty());
        assertEquals(Arrays.asList("Purchase complete: coins_small is now available."), notifications());
    }

    @Test
    public void disconnectDuringAPendingCheckEndsThePurchase() throws Exception {
        start("player@example.com");
        openPendingPurchase();
        // Disconnecting while the pending check runs ends the flow with result 9 and a failure
        // notification. The dialog closes and billing is no longer busy.
        activity.billing.disconnect();
        // The check every second finds no client and so no pending purchase.
        settle(() -> reports() == 1 && progressDialog() == null);
        assertArrayEquals(new Object[]{9, "coins_small"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertEquals(Arrays.asList("Purchase failed: coins_small could not be purchased."), notifications());
        assertFalse(activity.billing.isBusy());
    }

    @Test
    public void offlineRunsAWaitingQueueAndADisconnectedClientConnectsAgain() throws Exception {
        start(null);
        // Keeping the first client shows that, once requests resume, a different client is
        // connected.
        d_2 client = d_2.connected;
        activity.billing.setPlayServicesOffline(false);
        activity.billing.disconnect();
        activity.billing.requestPurchase("coins_small");
        // Marked offline and disconnected, the purchase request waits: there is no client and no
        // engine call.
        settle(() -> true);
        assertNull(d_2.connected);
        assertTrue(Engine.calls.isEmpty());

        activity.billing.setPlayServicesOffline(true);
        settle(() -> reports() == 1 && Engine.last("nativeProductDetails") != null);
        assertNotNull(d_2.connected);
        assertNotSame(client, d_2.connected);
        assertArrayEquals(new Object[]{2, "coins_small"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertNull(Engine.last("nativeSetObfuscatedAccountID"));
    }

    @Test
    public void requestsRunByTypeAndOnlyPurchasesConsumesAndAcknowledgesQueueTwice() throws Exception {
        d_2.PURCHASES.add(purchase("unlock_full", "t2", ",\"acknowledged\":false"));
        start(null);
        activity.billing.setPlayServicesOffline(false);
        acknowledge("unlock_full", "t2");
        for (int i = 0; i < 2; i++) {
            activity.billing.requestPurchase("coins_small");
            activity.billing.consumePurchase("coins_small", null);
            activity.billing.refreshInAppPurchases();
            activity.billing.refreshInAppProductsList();
        }
        // Everything here was requested while requests wait, so nothing reaches the engine until
        // setPlayServicesOffline(true).
        settle(() -> true);
        assertTrue(Engine.calls.isEmpty());

        activity.billing.setPlayServicesOffline(true);
        settle(() -> reports() == 3);
        List<String> order = new ArrayList<>();
        // Purchase results get their code appended so that 2 and 0 can be told apart in the list.
        for (Engine.Call call : Engine.calls) order.add(call.name + (call.name.equals("nativeRequestPurchaseCompleted") ? call.args[0] : ""));
        // The queue runs grouped by kind, not in call order. There is one product list and one
        // purchase refresh despite two calls each, then both consumes and both purchases, each
        // reporting 2. Last comes the acknowledge, with its purchase items and result 0.
        assertEquals(Arrays.asList("nativeProductDetails", "nativeProcessPurchaseItems", "nativeConsumePurchaseCompleted",
                "nativeConsumePurchaseCompleted", "nativeRequestPurchaseCompleted2", "nativeRequestPurchaseCompleted2",
                "nativeProcessPurchaseItems", "nativeRequestPurchaseCompleted0"), order);
    }

    @Test
    public void responseCodesMapToPurchaseResults() throws Exception {
        start("player@example.com");
        // Each pair is a response code given to onPurchasesUpdated and the result the engine must
        // receive. For example, {1, 3} yields 3, the same result an unpaid flow gave above.
        int[][] codeToResult = {{-3, 2}, {-2, 7}, {-1, 2}, {1, 3}, {2, 9}, {4, 1}, {5, 7}, {7, 4}, {8, 5}};
        for (int[] pair : codeToResult) {
            activity.billing.requestPurchase("coins_small");
            purchaseScreen();
            // The expected count is taken before the update, so the wait is for this round's
            // report and its closed dialog.
            int reported = reports() + 1;
            activity.billing.onPurchasesUpdated(new g(pair[0], ""), null);
            settle(() -> reports() == reported && progressDialog() == null);
            assertEquals(pair[1], Engine.last("nativeRequestPurchaseCompleted")[0]);
        }
        // Cancelled (3) and already owned (4) show no notification.
        assertEquals(codeToResult.length - 2, notifications().size());
    }

    @Test
    public void startupHandsTheEngineTheGamesProductsAndAnIdNotListedIsUnknown() throws Exception {
        start("player@example.com");
        assertEquals(Arrays.asList("coins_small", "unlock_full"), ids(startupProducts));

        // Ids match case-sensitively. Coins_Small is not among the startup products, so the
        // purchase reports 1 with a failure notification and consuming it reports false.
        activity.billing.requestPurchase("Coins_Small");
        activity.billing.consumePurchase("Coins_Small", "t1");
        settle(() -> reports() == 1 && Engine.last("nativeConsumePurchaseCompleted") != null);
        assertArrayEquals(new Object[]{1, "Coins_Small"}, Engine.last("nativeRequestPurchaseCompleted"));
        assertArrayEquals(new Object[]{"Coins_Small", "t1", false}, Engine.last("nativeConsumePurchaseCompleted"));
        assertEquals(Arrays.asList("Purchase failed: Coins_Small could not be purchased."), notifications());
    }
}
