/*
 * Queues Google Play in-app billing work and reports every outcome to native code through the
 * static native methods. Callers ask to refresh the product list, refresh purchases, buy,
 * acknowledge or consume. Each request goes into a sorted map of FIFO lists keyed by request type
 * and runs on the single-thread executor in mTaskRunner. ExecuteRequestTask drains the map in key
 * order, but only after an account id is known (or Play Services are offline) and the billing
 * client is connected. It stops at the first request that is waiting for an asynchronous result.
 * Billing callbacks are handed back to the same executor. The queue map is guarded by mTasksMutex,
 * and purchase-flow state (current SKU, request and timer) by mPurchaseUpdateMutex.
 */
package com.belrebex.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import c.a.a.a.b0;
import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.d_2;
import c.a.a.a.e_2;
import c.a.a.a.f;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.i;
import c.a.a.a.j;
import c.a.a.a.o;
import c.a.a.a.p;
import c.a.a.a.s;
import c.a.a.a.t;
import c.a.a.a.u;
import c.a.a.a.v;
import c.a.a.a.w;
import c.a.a.a.y;
import c.a.a.a.z;
import app.activity.callbacks.AcknowledgeCallback;
import app.activity.callbacks.ConsumeCallback;
import app.activity.callbacks.PendingPurchasesCallback;
import app.activity.callbacks.TaskExecutor;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class FeralGoogleBillingServices implements e_2, j, i
{
    private static final String LOG_TAG = "[BILLING_SERVICES] ";
    private final FeralGameActivity mActivity;
    private final FeralGooglePlayServices mGooglePlayServices;
    /**
     * Maps the SKU string returned by getSku() to its details. onSkuDetailsResponse clears and
     * refills it on each successful response. requestPurchase needs an entry here before it
     * launches a flow, and showPurchaseNotification uses the entry's title instead of the raw id.
     */
    private final Map<String, SkuDetails> mProductDetails;
    /**
     * Product ids from the activity, stored in lowercase. requestPurchase, acknowledgePurchase and
     * consumePurchase test membership with an exact contains(). For example, if the activity lists
     * "Gem_Pack", a caller must pass "gem_pack"; passing "Gem_Pack" is rejected.
     */
    private final List<String> mProductIDs;
    /**
     * Acknowledged purchased items collected by processPurchaseItems. consumePurchase searches
     * this list for a purchase token instead of querying the billing client again.
     */
    private final List<Purchase> mPurchasedList;
    /**
     * Purchases that were still pending when the pending dialog closed. PendingPurchasesChecker
     * polls them every PENDING_BG_TIMER_REPEAT_SECOND seconds until each one either completes or
     * disappears.
     */
    private final List<Purchase> mBgPendingPurchasesList;
    /**
     * Maps a purchase token to a purchased but unacknowledged item. It ensures native code is
     * asked to acknowledge each token only once. It also keeps the progress dialog open while
     * entries remain, because triggerPurchaseCompletedCallback hides the dialog only when this map
     * is empty.
     */
    private final Map<String, Purchase> mPendingAcknowledgedList;
    /**
     * Public wrapper around the single-thread scheduled executor created in the constructor. Queue
     * edits, billing callbacks and background checks are all submitted here, so they run one after
     * another on that thread.
     */
    public final TaskExecutor mTaskRunner;
    /**
     * SKU of the purchase flow in progress. It is set when the flow launches, matched against
     * updates in PurchasesUpdateHandler, and cleared when the purchase finishes, fails or its
     * pending dialog closes.
     */
    private String mCurrentPurchaseSKU;
    /**
     * Base for notification ids. showPurchaseNotification adds Utilities.incrementCounter() to it;
     * for example, a counter value of 3 gives id 10003.
     */
    public static final int NOTIFICATION_ID_BASE = 10000;
    public static final int PENDING_TIMER_REPEAT_MILLISECOND = 1000;
    public static final int PENDING_BG_TIMER_REPEAT_SECOND = 5;
    /**
     * Null until connectToBillingService creates a client, and reset to null by
     * onBillingServiceDisconnected or disconnect. ExecuteRequestTask reconnects whenever it finds
     * this field null.
     */
    private c_2 mBillingClient;
    /**
     * Unit of queued work. It is wrapped as a Callable so that ExecuteRequestTask can run it and
     * learn from the returned Boolean whether to drop it from the queue.
     */
    public abstract static class PendingRequest implements Callable
    {
        // set when execute() returned false, the request then waits for an asynchronous result
        public boolean completed = false;

        /**
         * Returns true when the request is finished and may leave the queue. Returns false when it
         * is waiting for a callback; the request then stays first in its list and blocks every
         * later request until something removes it.
         */
        public abstract boolean execute();

        @Override
        public Object call()
        {
            // Inverts the result twice. If execute() returns true, completed becomes false and
            // call() returns true, so the request is removed. If it returns false, completed
            // becomes true and call() returns false, so the queue stops. On a later pass the
            // request is then treated as in flight rather than run again.
            completed = !execute();
            return !completed;
        }
    }
    /**
     * TreeMap keyed by request type, so firstKey() yields the lowest pending type first. The order
     * is: product list refresh (100), purchases refresh (200), consume (300), purchase (400),
     * acknowledge (500). A product refresh queued just before a purchase therefore runs first.
     */
    private final SortedMap<Integer, LinkedList<PendingRequest>> mPendingRequests;
    /**
     * Guards mPendingRequests. Drains and lookups take the read lock; adding and removing whole
     * entries takes the write lock.
     */
    private final ReadWriteLock mTasksMutex;
    /**
     * Monitor shared by PurchasesUpdateHandler and onPendingPurchasesClose. The latter can be
     * called from the java.util.Timer thread, so both paths lock this before touching the current
     * purchase SKU, request and timer.
     */
    private final Object mPurchaseUpdateMutex;
    /**
     * The purchase request whose flow has launched. It is removed from the queue by SKU match in
     * PurchasesUpdateHandler, or by onPendingPurchasesClose.
     */
    private PendingRequest mCurrentPurchaseRequest;
    /**
     * Timer that re-queries a pending purchase every second. It is cancelled when the purchase
     * completes or when the pending dialog closes.
     */
    private Timer mCurrentPurchaseTimer;
    /**
     * Set on each drain when getAccountId() returns null. While it is true, a purchase request
     * reports result 2 instead of launching. onPlayServicesConnected and setPlayServicesOffline
     * use it to decide whether to restart the queue.
     */
    private boolean mIsWaitingPlayServices;
    /**
     * When true, the drain no longer waits for sign-in and proceeds to the billing client even
     * without an account id.
     */
    private boolean mIsPlayServicesOffline;
    /**
     * Prevents connectToBillingService from creating a second client while one is being set up.
     * onBillingSetupFinished and onBillingServiceDisconnected clear it.
     */
    private boolean mIsConnecting;
    /**
     * Handle of the fixed-delay PendingPurchasesChecker. It is kept so that only one checker is
     * scheduled, and so the checker can cancel itself once nothing is left to track.
     */
    private ScheduledFuture<?> mBgPendingPurchasesTask;
    /**
     * hashMD5 result of the account id bytes. requestPurchase passes it as the account id billing
     * parameter.
     */
    private String mObfuscatedAccountID;
    /**
     * The single progress dialog. The first showProgressBar call creates it; later calls only
     * update its text until hideProgressBar dismisses it.
     */
    private FeralCommonDialog mProgressDialog;
    /**
     * One pass over the request queue, reused for every drain request that executePendingRequest
     * makes.
     */
    public class ExecuteRequestTask implements Runnable
    {
        @Override
        public void run()
        {
            // The read lock is held for the whole pass, so sendRequest and removePendingRequest
            // (which take the write lock) wait until the pass ends.
            mTasksMutex.readLock().lock();
            try
            {
                // Skips the pass when another pass is flagged as running or there is nothing to
                // do. The flag is cleared at the end of the pass.
                if (!mIsExecutingRequests && !mPendingRequests.isEmpty())
                {
                    mIsExecutingRequests = true;

                    // fetch account id ~ when signed to google play services
                    String accountId = mGooglePlayServices.getAccountId();
                    // Recomputed on each pass, so an account that signs in later lets the next
                    // pass proceed.
                    mIsWaitingPlayServices = (accountId == null);

                    if (accountId != null)
                    {
                        // Refreshes the stored hash on every pass that has an account and hands
                        // the same value to native code.
                        mObfuscatedAccountID = mActivity.getCipher().hashMD5(accountId.getBytes());
                        nativeSetObfuscatedAccountID(mObfuscatedAccountID);
                    }

                    // With no account and Play Services not marked offline, the pass only starts
                    // sign-in and leaves the queue untouched. onPlayServicesConnected triggers a
                    // new pass once an account id is available.
                    if (mIsWaitingPlayServices && !mIsPlayServicesOffline)
                    {
                        mGooglePlayServices.signIn();
                    }
                    else
                    {
                        // When there is no client, or its b() check fails, the pass only schedules
                        // a connection and leaves requests queued. onBillingSetupFinished starts
                        // another pass when setup reports code 0.
                        if (mBillingClient == null || !mBillingClient.b())
                        {
                            connectBillingClient();
                        }
                        else
                        {
                            // process next requests ...
                            boolean hasUnfinishedRequest = false;
                            // Works through the lowest key group first and moves to the next key
                            // only after that group is emptied. A request that is waiting
                            // therefore blocks both its own group and every higher key.
                            while (!mPendingRequests.isEmpty() && !hasUnfinishedRequest)
                            {
                                int orderID = mPendingRequests.firstKey();
                                LinkedList<PendingRequest> requests = mPendingRequests.get(orderID);
                                if (requests != null)
                                {
                                    while (!requests.isEmpty() && !hasUnfinishedRequest)
                                    {
                                        PendingRequest req = requests.getFirst();
                                        // A request already marked completed was started on an
                                        // earlier pass and is still waiting for its callback, so
                                        // it is not run a second time.
                                        if (!req.completed)
                                        {
                                            try
                                            {
                                                // A result of true removes the request and continues
                                                // with the next one in the list; false leaves it
                                                // first in the list and ends the pass.
                                                hasUnfinishedRequest = !((Boolean) req.call());

                                                if(!hasUnfinishedRequest)
                                                {
                                                    requests.removeFirst();
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                requests.removeFirst();
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // this request is still waiting for its result - break
                                            hasUnfinishedRequest = true;
                                        }
                                    }
                                }

                                // if request is fully complete - remove request type
                                if (!hasUnfinishedRequest)
                                {
                                    mTasksMutex.readLock().unlock();
                                    mTasksMutex.writeLock().lock();
                                    mPendingRequests.remove(orderID);
                                    mTasksMutex.readLock().lock();
                                    mTasksMutex.writeLock().unlock();
                                }
                            }
                        }
                    }

                    mIsExecutingRequests = false;
                }
            }
            finally
            {
                mTasksMutex.readLock().unlock();
            }
        }
    }
    private ExecuteRequestTask mExecuteRequestTask;
    private boolean mIsExecutingRequests;

    /**
     * Only builds state; no connection is opened here. The first request added with sendRequest
     * starts a drain, and that drain connects the billing client.
     */
    public FeralGoogleBillingServices(FeralGameActivity activity, FeralGooglePlayServices googlePS)
    {
        mActivity = activity;
        mGooglePlayServices = googlePS;
        mProductDetails = new HashMap<>();
        mPurchasedList = new ArrayList<>();
        mBgPendingPurchasesList = new ArrayList<>();
        mPendingAcknowledgedList = new HashMap<>();
        mPendingRequests = new TreeMap<>();
        mCurrentPurchaseRequest = null;
        mCurrentPurchaseSKU = null;
        mCurrentPurchaseTimer = null;
        mIsWaitingPlayServices = false;
        mIsConnecting = false;
        mProgressDialog = null;
        mExecuteRequestTask = null;
        // A single thread means all work submitted through mTaskRunner runs one task at a time, in
        // submission order.
        mTaskRunner = new TaskExecutor(Executors.newSingleThreadScheduledExecutor());
        mTasksMutex = new ReentrantReadWriteLock();
        mPurchaseUpdateMutex = new Object();

        // load product ids
        String[] ids = mActivity.getInAppProductsList();
        // The activity may return null, which leaves the list empty. Every purchase,
        // acknowledgement and consume request is then rejected.
        mProductIDs = new ArrayList<>();
        if (ids != null)
        {
            for(String id : ids)
            {
                mProductIDs.add(id.toLowerCase()); // note: force to lowercase for product ids !
            }
        }
    }

    /**
     * Static native entry points that deliver product details, purchase results, consume results,
     * acknowledgement requests and the hashed account id to native code.
     */
    private static native void nativeProductDetails(SkuDetails[] products);
    private static native void nativeRequestPurchaseCompleted(int result, String productID);
    public static native void nativeConsumePurchaseCompleted(String productID, String purchaseToken, boolean success);
    private static native void nativeProcessPurchaseItems(boolean success, Purchase[] purchases, boolean restore);
    private static native void nativeAcknowledgePurchase(Purchase purchase);
    private static native void nativeSetObfuscatedAccountID(String accountID);

    /**
     * Submitted to the executor instead of being called directly. The drain calls this while
     * holding the read lock, and connectToBillingService needs the write lock, which the same
     * thread could not obtain.
     */
    private void connectBillingClient()
    {
        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, this::connectToBillingService));
    }

    /**
     * Formats the code in field a and the text in field b. For example, a = 7 and b = "owned" give
     * "(7) owned".
     */
    public final String getBillingResultDebugMsg(g billingResult)
    {
        return "(" + billingResult.a + ") " + billingResult.b;
    }

    /**
     * Sorts purchases into acknowledged ones, which go to native code and mPurchasedList, and
     * unacknowledged ones, which go to native code for acknowledgement. The success flag reaches
     * native code only when at least one acknowledged item exists.
     */
    private void processPurchaseItems(g billingResult, List<Purchase> purchases, boolean restore)
    {
        // callback with purchases list
        final int responseCode = billingResult.a;
        boolean error = true;

        if (purchases != null)
        {
            List<Purchase> validPurchases = new ArrayList<>(purchases.size());
            // response code OK or ITEM_ALREADY_OWNED
            boolean success = (responseCode == 0 || responseCode == 7);

            int count = purchases.size();

            for (Purchase purchaseItem : purchases)
            {

                String purchaseToken = purchaseItem.getPurchaseToken();
                String sku = getPurchaseSkuID(purchaseItem);
                int purchaseState = purchaseItem.getPurchaseState();
                boolean isAcknowledged = purchaseItem.isAcknowledged();
                String orderId = purchaseItem.getOrderId();
                if (purchaseItem.getAccountIdentifiers() != null)
                {
                    String obfuscatedProfileId = purchaseItem.getAccountIdentifiers().a;
                }

                // purchase state 1 = purchased
                if (purchaseState == 1)
                {
                    if (isAcknowledged)
                    {
                        // success purchased (acknowledged)
                        mPurchasedList.add(purchaseItem);
                        validPurchases.add(purchaseItem);
                    }
                    else if (!mPendingAcknowledgedList.containsKey(purchaseToken))
                    {
                        mPendingAcknowledgedList.put(purchaseToken, purchaseItem);
                        nativeAcknowledgePurchase(purchaseItem); // request acknowledge purchase to native
                    }
                }
            }

            // Native code hears about acknowledged items only. If a list contains just one
            // unacknowledged purchased item, acknowledgement is requested and native code also
            // receives the failure call below.
            if (!validPurchases.isEmpty())
            {
                // purchases updated ...
                Purchase[] purchasedItems = validPurchases.toArray(new Purchase[0]);
                nativeProcessPurchaseItems(success, purchasedItems, restore);
                error = false;
            }
        }

        if (error)
        {
            // Handle a purchase failure
            nativeProcessPurchaseItems(false, null, false);
        }
    }

    /**
     * Runs a synchronous "inapp" purchases query and returns the item whose token matches, or
     * null. It also returns null when there is no client, when the code is nonzero, or when the
     * list is null or empty.
     */
    private Purchase queryPurchaseItem(String purchaseToken)
    {
        Purchase item = null;
        Purchase.a_2 result = mBillingClient != null ? mBillingClient.c("inapp") : new Purchase.a_2(o.l, null);
        List<Purchase> purchasesList = result.a;
        int responseCode = result.b.a;

        if (responseCode == 0 && purchasesList != null && purchasesList.size() > 0)
        {
            for (Purchase purchaseItem : purchasesList)
            {
                if (purchaseItem.getPurchaseToken().equals(purchaseToken))
                {
                    item = purchaseItem;
                    break;
                }
            }
        }

        return item;
    }

    /**
     * Runs on the executor under the write lock. A null request drops the whole group for that
     * type. A given request is removed from its list, and the group is dropped once the list is
     * empty or missing. A type with no entry is ignored.
     */
    public final void removePendingRequest(final int orderID, final PendingRequest currentRequest)
    {
        Runnable task = () ->
        {
            mTasksMutex.writeLock().lock();
            try
            {
                boolean remove = false;

                if (mPendingRequests.containsKey(orderID))
                {
                    if (currentRequest != null)
                    {
                        LinkedList<PendingRequest> requests = mPendingRequests.get(orderID);
                        if (requests != null)
                        {
                            requests.remove(currentRequest);
                        }

                        if (requests == null || requests.isEmpty())
                        {
                            remove = true;
                        }
                    }
                    else
                    {
                        remove = true;
                    }
                }

                if (remove)
                {
                    mPendingRequests.remove(orderID);
                }
            }
            finally
            {
                mTasksMutex.writeLock().unlock();
            }
        };

        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, task));
    }

    /**
     * Adds the request to the list for its type, then starts a drain. skipRequestCallback runs
     * only when the request was not added, which can happen only when uniqueRequest is false and
     * the type is already queued. For example, a second refreshInAppProductsList while one is
     * queued is dropped.
     */
    private void sendRequest(int orderID, boolean uniqueRequest, PendingRequest request, Runnable skipRequestCallback)
    {
        Runnable task = () ->
        {
            boolean requestAdded = false;

            mTasksMutex.writeLock().lock();
            try
            {
                // without uniqueRequest the request is skipped when one of the same type is already queued
                if (uniqueRequest || !mPendingRequests.containsKey(orderID))
                {
                    if (!mPendingRequests.containsKey(orderID))
                    {
                        mPendingRequests.put(orderID, new LinkedList<>());
                    }

                    // add pending request, wait for execution ...
                    LinkedList<PendingRequest> requests = mPendingRequests.get(orderID);
                    requests.add(request);

                    requestAdded = true;
                }
            }
            finally
            {
                mTasksMutex.writeLock().unlock();
            }

            if (requestAdded)
            {
                // Called after the write lock is released, so the drain task can take the read
                // lock.
                executePendingRequest();
            }
            else if (skipRequestCallback != null)
            {
                skipRequestCallback.run();
            }
        };

        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, task));
    }

    /**
     * Moves the bookkeeping onto the executor thread so that mBgPendingPurchasesList is changed
     * there and not on the Timer or dialog thread that closes the pending purchase.
     */
    private void startBackgroundPurchasesUpdate(Purchase purchase)
    {
        Runnable task = () ->
        {
            schedulePendingPurchasesCheck(purchase);
        };

        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, task));
    }

    // @return Sku identifier
    private String getPurchaseSkuID(Purchase purchase)
    {
        String result = "";

        ArrayList<String> skus = purchase.getSkus();
        if (!skus.isEmpty())
        {
            result = skus.get(0);
        }

        return result;
    }

    /**
     * Translates billing response codes into the result codes sent to native code and used in
     * notifications. Unlisted codes fall back to 9. For example, a user cancel (1) maps to 3,
     * which triggerPurchaseCompletedCallback reports without a notification.
     */
    private int getResultFromBillingResponse(int billingClientResult)
    {
        switch (billingClientResult)
        {
            case -3: // SERVICE_TIMEOUT
            case -1: // SERVICE_DISCONNECTED
                return 2;

            case -2: // FEATURE_NOT_SUPPORTED
            case 5:  // DEVELOPER_ERROR
                return 7;

            case 0:  // OK
                return 0;

            case 1:  // USER_CANCELED
                return 3;

            case 4:  // ITEM_UNAVAILABLE
                return 1;

            case 7:  // ITEM_ALREADY_OWNED
                return 4;

            case 8:  // ITEM_NOT_OWNED
                return 5;
        }

        return 9;
    }

    /**
     * Takes the read lock itself. Because the lock is reentrant, isBusy can call this while
     * already holding it.
     */
    private boolean hasPendingRequest(int orderID)
    {
        boolean result = false;

        mTasksMutex.readLock().lock();
        try
        {
            if (mPendingRequests.containsKey(orderID))
            {
                LinkedList<PendingRequest> requests = mPendingRequests.get(orderID);
                result = requests != null && !requests.isEmpty();
            }
        }
        finally
        {
            mTasksMutex.readLock().unlock();
        }

        return result;
    }

    /**
     * Runs on the activity through runWhenResumed, so the dialog is only touched while the
     * activity is resumed. A zero resource id falls back to the please-wait text. The close button
     * appears only when a callback is passed and the dialog is first created; an existing dialog
     * keeps its buttons and only changes its text.
     */
    private void showProgressBar(int infoStringResID, FeralCommonDialog.ResultCallback callback)
    {
        mActivity.runWhenResumed(true, () ->
        {
            int stringRes = (infoStringResID != 0 ? infoStringResID : R.string.RemoteResources_PleaseWait);

            String cancelText = null;

            if (mProgressDialog == null)
            {
                if (callback != null)
                {
                    cancelText = mActivity.getResources().getString(R.string.GenericUI_CloseWindow);
                }

                mProgressDialog = FeralCommonDialog.showProgress(0, mActivity, callback,
                        -1.f, null, mActivity.getResources().getString(R.string.RemoteResources_IAPProcessingTitle),
                        mActivity.getReplacedString(stringRes), cancelText, 1);
            }
            else
            {
                mProgressDialog.updateProgress(mActivity.getReplacedString(stringRes), null, -1.f,0);
            }
        });
    }

    /**
     * The null check is repeated inside the posted task because another posted task may already
     * have dismissed and cleared the dialog by the time this one runs.
     */
    private void hideProgressBar()
    {
        if (mProgressDialog != null)
        {
            mActivity.runWhenResumed(true, () ->
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }

    private void showPurchaseNotification(String purchaseID, boolean success)
    {
        int strTitle;
        int strBody;

        if (success)
        {
            strTitle = R.string.RemoteResources_IAPNotificationCompletedTitle;
            strBody = R.string.RemoteResources_IAPNotificationCompletedBody;
        }
        else
        {
            strTitle = R.string.RemoteResources_IAPNotificationFailedTitle;
            strBody = R.string.RemoteResources_IAPNotificationFailedBody;
        }

        // use the product title when details are known
        SkuDetails productDetails = mProductDetails.get(purchaseID);
        if(productDetails != null)
        {
            purchaseID = productDetails.getTitle();
        }

        int uniqueID = NOTIFICATION_ID_BASE + Utilities.incrementCounter();
        String title = mActivity.getResources().getString(strTitle);
        // The "{name}" placeholder in the body string is replaced by the title or id. For example,
        // a body of "{name} is ready" with title "Gems" becomes "Gems is ready".
        String body = mActivity.getResources().getString(strBody).replace("{name}", purchaseID);

        mActivity.sendNotification(title, body, uniqueID);
    }

    /**
     * Common end point for purchase outcomes. It hides the dialog unless acknowledgements are
     * still open, shows a notification for outcomes that warrant one, and always calls the native
     * completion callback.
     */
    private void triggerPurchaseCompletedCallback(int result, String purchaseID)
    {
        if (mPendingAcknowledgedList.isEmpty())
        {
            hideProgressBar();
        }

        // note: do not popup message in case of canceled or pending or already purchased
        if(result != 6 &&
            result != 4 &&
            result != 3)
        {
            showPurchaseNotification(purchaseID, result == 0);
        }

        // call native callback ...
        nativeRequestPurchaseCompleted(result, purchaseID);
    }

    /**
     * The task object is created once and reused. Overlapping drains are prevented by the
     * executing flag checked inside the task.
     */
    public final void executePendingRequest()
    {
        // note: a unique task, created once
        if(mExecuteRequestTask == null)
        {
            mExecuteRequestTask = new ExecuteRequestTask();
        }

        mTaskRunner.execute(mExecuteRequestTask);
    }

    /**
     * True while a consume, purchase or acknowledgement request is queued. Product-list and
     * purchases refreshes do not count.
     */
    public boolean isBusy()
    {
        boolean result = false;

        mTasksMutex.readLock().lock();
        try
        {
            result = hasPendingRequest(REQUEST_COMPLETE_PURCHASE)
                || hasPendingRequest(REQUEST_REQUEST_PURCHASE)
                || hasPendingRequest(REQUEST_ACKNOWLEDGE_PURCHASE);
        }
        finally
        {
            mTasksMutex.readLock().unlock();
        }

        return result;
    }

	/**
	 * Clears the connecting flag first, so a failed setup can be retried. Code 0 drains the queue.
	 * Any other code drops the client, and the next drain creates a new one.
	 */
	@Override
    public void onBillingSetupFinished(g result)
    {
        mIsConnecting = false;

        if(result.a == 0)
        {
            executePendingRequest();
        }
        else
        {
            onBillingServiceDisconnected();
        }
    }

    /**
     * Only clears state. Queued requests stay queued, and the next drain reconnects.
     */
    @Override
    public void onBillingServiceDisconnected()
    {
        mBillingClient = null;
        mIsConnecting = false;
    }

    /**
     * Processes one purchase update on the executor thread. It reports the purchases to native
     * code and then decides whether the current purchase flow is finished, pending, or failed.
     */
    public class PurchasesUpdateHandler implements Runnable
    {
        public final g billingResult;
        public final List<Purchase> purchases;
        public PurchasesUpdateHandler(g result, List<Purchase> list)
        {
            billingResult = result;
            purchases = list;
        }

        @Override
        public void run()
        {
            // Blocks onPendingPurchasesClose from changing the current purchase while this update
            // reads and clears it.
            synchronized (mPurchaseUpdateMutex)
            {
                final int responseCode = billingResult.a;

                boolean done = false;

                if (responseCode == 0)
                {
                    processPurchaseItems(billingResult, purchases, false);

                    // check current purchase
                    if (purchases != null)
                    {
                        // Only the update item whose first SKU equals the current purchase SKU
                        // decides the outcome of the flow; the others were handled by
                        // processPurchaseItems above.
                        if (mCurrentPurchaseSKU != null)
                        {
                            for (Purchase purchase : purchases)
                            {
                                if (mCurrentPurchaseSKU.equals(getPurchaseSkuID(purchase)))
                                {
                                    int purchaseState = purchase.getPurchaseState();
                                    // purchase state 1 = purchased, 2 = pending
                                    if (purchaseState == 1)
                                    {
                                        if (purchase.isAcknowledged())
                                        {
                                            triggerPurchaseCompletedCallback(0, mCurrentPurchaseSKU);
                                        }
                                        done = true;
                                    }
                                    else if (purchaseState == 2)
                                    {
                                        String purchaseToken = purchase.getPurchaseToken();

                                        hideProgressBar();
                                        showProgressBar(R.string.RemoteResources_IAPProcessingPendingBody, new PendingPurchasesCallback(FeralGoogleBillingServices.this, purchaseToken));

                                        // note: start a timer use to check periodically the pending purchase
                                        if(mCurrentPurchaseTimer != null)
                                        {
                                            mCurrentPurchaseTimer.cancel();
                                        }

                                        mCurrentPurchaseTimer = new Timer();
                                        // java.util.Timer runs this on its own thread, first after
                                        // 1000 ms and then every 1000 ms. That is why
                                        // onPendingPurchasesClose synchronizes on
                                        // mPurchaseUpdateMutex.
                                        mCurrentPurchaseTimer.schedule(new TimerTask()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Purchase pendingPurchase = queryPurchaseItem(purchaseToken);

                                                // stop check when the purchase is gone or its state is unspecified
                                                if (pendingPurchase == null || pendingPurchase.getPurchaseState() == 0)
                                                {
                                                    onPendingPurchasesClose(purchaseToken);
                                                }
                                            }
                                        }, PENDING_TIMER_REPEAT_MILLISECOND, PENDING_TIMER_REPEAT_MILLISECOND);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // response code 6 = ERROR
                    if (responseCode == 6 && mCurrentPurchaseRequest == null)
                    {
                        // bring the game activity back to the front
                        Intent i = new Intent(mActivity, mActivity.getClass());
                        // FLAG_ACTIVITY_CLEAR_TOP with startActivityIfNeeded reuses the existing
                        // activity instance if it is in the task, instead of stacking a new copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivityIfNeeded(i, 0);
                    }
                    else
                    {
                        // Any other error is mapped and reported for the current SKU. For example,
                        // code 7 becomes 4, which is reported without a notification. With no
                        // current SKU the error is not reported here.
                        int mappedResult = getResultFromBillingResponse(responseCode);

                        if(mCurrentPurchaseSKU != null)
                        {
                            done = true;
                            String currentPurchaseID = mCurrentPurchaseSKU;
                            triggerPurchaseCompletedCallback(mappedResult, mCurrentPurchaseSKU);
                            mCurrentPurchaseSKU = null;
                        }
                    }
                }

                // Tears down the finished purchase flow: stops polling, removes the purchase
                // request from the queue, clears the SKU, and restarts the drain so blocked
                // requests can run.
                if(done)
                {
                    if(mCurrentPurchaseTimer != null)
                    {
                        mCurrentPurchaseTimer.cancel();
                        mCurrentPurchaseTimer = null;
                    }

                    if(mCurrentPurchaseRequest != null)
                    {
                        removePendingRequest(REQUEST_REQUEST_PURCHASE, mCurrentPurchaseRequest);
                        mCurrentPurchaseRequest = null;
                    }

                    mCurrentPurchaseSKU = null;

                    executePendingRequest();
                }
            }
        }
    }

    /**
     * Hands the update to the executor so it is processed in order with queue work, on the
     * executor thread rather than the thread that delivered the callback.
     */
    @Override
    public void onPurchasesUpdated(g billingResult, List<Purchase> purchases)
    {
        PurchasesUpdateHandler handler = new PurchasesUpdateHandler(billingResult, purchases);
        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, handler));
    }

    /**
     * Runs after an acknowledgement attempt. It re-queries the purchase to confirm it is now
     * purchased and acknowledged, then reports result 0 on success or 8 otherwise.
     */
    public class AcknowledgeResultHandler implements Runnable
    {
        public final g billingResult;
        public final String productId;
        public final String purchaseToken;
        public final Purchase purchase;

        public AcknowledgeResultHandler(g result, String sku, String token, Purchase purchaseObject)
        {
            billingResult = result;
            productId = sku;
            purchaseToken = token;
            purchase = purchaseObject;
        }

        @Override
        public void run()
        {
            // Starts at 8, so a nonzero acknowledgement response is reported as failure without
            // querying again.
            int result = 8;

            if(billingResult.a == 0)
            {
                String orderID = purchase.getOrderId();
                Purchase verifyPurchase = queryPurchaseItem(purchaseToken);

                boolean success = (verifyPurchase != null && verifyPurchase.getPurchaseState() == 1
                    && verifyPurchase.isAcknowledged());

                // The verified copy is run through processPurchaseItems. It is now acknowledged,
                // so it lands in mPurchasedList, where consumePurchase can find it, and native
                // code receives it as a purchase.
                if(success)
                {
                    // process again / verify purchase success ...
                    processPurchaseItems(billingResult, Collections.singletonList(verifyPurchase), false);
                }
                else
                {
                    if (verifyPurchase != null)
                    {
                        String verifyProductID = getPurchaseSkuID(verifyPurchase);
                        int verifyState = verifyPurchase.getPurchaseState();
                        boolean verifyAcknowledged = verifyPurchase.isAcknowledged();
                    }
                }

                result = (success ? 0 : 8);
            }

            // remove acknowledged purchase
            mPendingAcknowledgedList.remove(purchaseToken);

            // trigger callback to native ...
            triggerPurchaseCompletedCallback(result, productId);
        }
    }

    /**
     * Ends a product list refresh. On success the map is rebuilt from the new list. On a nonzero
     * code or a null list the previous details are kept, and native code receives null instead of
     * an array.
     */
    @Override
    public void onSkuDetailsResponse(g billingResult, List<SkuDetails> skuDetailsList)
    {
        boolean error = (billingResult.a != 0 || skuDetailsList == null);

        if(!error)
        {
            mProductDetails.clear();
            for(SkuDetails details : skuDetailsList)
            {
                mProductDetails.put(details.getSku(), details);
            }
        }

        // trigger refresh product details
        nativeProductDetails(error ? null : skuDetailsList.toArray(new SkuDetails[0]));

        // remove the refresh request so the other requests can continue
        removePendingRequest(REQUEST_REFRESH_IN_APP_PRODUCT_LIST, null);

        executePendingRequest();
    }

    /**
     * The numeric values set the drain order through the TreeMap. Consume (300) runs before
     * purchase (400) even though it is declared after it.
     */
    private static final int REQUEST_REFRESH_IN_APP_PRODUCT_LIST = 100;
    private static final int REQUEST_REFRESH_IN_APP_PURCHASE = 200;
    private static final int REQUEST_REQUEST_PURCHASE = 400;
    private static final int REQUEST_COMPLETE_PURCHASE = 300;
    private static final int REQUEST_ACKNOWLEDGE_PURCHASE = 500;

    /**
     * Runs on the executor under the write lock. The flag blocks a second client while setup is
     * still pending.
     */
    public void connectToBillingService()
    {
        mTasksMutex.writeLock().lock();
        try
        {
            if(!mIsConnecting)
            {
                mIsConnecting = true;

                // Only submits a task to the executor, so it does not deadlock with the write lock
                // held here. It also makes the product list refresh the first queued type once the
                // connection is ready.
                refreshInAppProductsList();

                if (mActivity == null)
                {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                // create the billing client and start the connection
                d_2 billingClient = new d_2(null, true, mActivity, this);
                mBillingClient = billingClient;
                billingClient.d(this);
            }
        }
        finally
        {
            mTasksMutex.writeLock().unlock();
        }
    }

    /**
     * Skipped while a connection is being set up. The client is closed through its a() call and
     * dropped, so the next drain reconnects.
     */
    public void disconnect()
    {
        Runnable task = () ->
        {
            mTasksMutex.writeLock().lock();
            try
            {
                if (!mIsConnecting && mBillingClient != null)
                {
                    mBillingClient.a();
                    mBillingClient = null;
                }
            }
            finally
            {
                mTasksMutex.writeLock().unlock();
            }
        };

        mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, task));
    }

    /**
     * Queued with uniqueRequest false, so at most one refresh waits in the queue. execute() always
     * returns false, which holds the queue until onSkuDetailsResponse removes the refresh group
     * and restarts the drain.
     */
    @Keep
    public void refreshInAppProductsList()
    {
        sendRequest(REQUEST_REFRESH_IN_APP_PRODUCT_LIST, false, new PendingRequest()
        {
            @Override
            public boolean execute()
            {
                // Copies the id list so the query works on a snapshot of the ids as they were when
                // execute() ran.
                List<String> productIDs = new ArrayList<>(mProductIDs);

                d_2 billingClient = (d_2) mBillingClient;
                j listener = FeralGoogleBillingServices.this;
                g billingResult;

                if (!billingClient.b())
                {
                    billingResult = o.l;
                }
                else if (TextUtils.isEmpty("inapp"))
                {
                    c.d.a.b.h.i.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    billingResult = o.f;
                }
                else
                {
                    ArrayList<p> skuList = new ArrayList<>();
                    for (String productID : productIDs)
                    {
                        // An empty id throws. The drain then drops the refresh without calling
                        // onSkuDetailsResponse, so native code gets no product details for that
                        // attempt.
                        if (TextUtils.isEmpty(productID))
                        {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuList.add(new p(productID));
                    }

                    // the result is delivered to onSkuDetailsResponse
                    if (billingClient.h(new w(billingClient, "inapp", skuList, listener), 30000L, new z(listener), billingClient.e()) != null)
                    {
                        return false;
                    }
                    billingResult = billingClient.g();
                }

                // The synchronous failure paths report through the same listener with a null list,
                // which removes the refresh and sends null details to native code.
                listener.onSkuDetailsResponse(billingResult, null);

                return false;
            }
        }, null);
    }

    /**
     * Starts a purchase for a known product id. Unknown ids and failures to launch are reported to
     * native code with a result code, and a successful launch waits for onPurchasesUpdated.
     */
    @Keep
    public void requestPurchase(String productId)
    {
        // Result 1 is also what an unavailable item (code 4) maps to.
        Runnable displayPurchaseFailure = () ->
        {
            triggerPurchaseCompletedCallback(1, productId);
        };

        // request purchase
        if(mProductIDs.contains(productId))
        {
            // Because the refresh key (100) sorts before the purchase key (400), the details
            // arrive before this purchase runs.
            if(mProductDetails.isEmpty())
            {
                refreshInAppProductsList();
            }

            sendRequest(REQUEST_REQUEST_PURCHASE, true, new PendingRequest()
            {
                @Override
                public boolean execute()
                {
                    boolean incomplete = true;
                    int result;

                    // While the drain is still waiting for an account, the purchase is reported
                    // with result 2 and dropped.
                    if(!mIsWaitingPlayServices)
                    {
                        SkuDetails skuDetails = mProductDetails.isEmpty() ? null : mProductDetails.get(productId);

                        if(skuDetails == null)
                        {
                            // note: do not accept purchase request without details ...
                            triggerPurchaseCompletedCallback(1, productId);
                            return true;
                        }

                        // These two fields let PurchasesUpdateHandler and onPendingPurchasesClose
                        // find and remove this request when the flow ends.
                        mCurrentPurchaseSKU = skuDetails.getSku();
                        mCurrentPurchaseRequest = this;

                        showProgressBar(0, null);

                        // build the billing flow parameters
                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                        skuDetailsList.add(skuDetails);
                        String accountId = mObfuscatedAccountID;

                        if (skuDetailsList.isEmpty())
                        {
                            throw new IllegalArgumentException("SkuDetails must be provided.");
                        }
                        for (SkuDetails item : skuDetailsList)
                        {
                            if (item == null)
                            {
                                throw new IllegalArgumentException("SKU cannot be null.");
                            }
                        }
                        if (skuDetailsList.size() > 1)
                        {
                            SkuDetails firstItem = skuDetailsList.get(0);
                            String type = firstItem.getType();
                            for (SkuDetails item : skuDetailsList)
                            {
                                if (!type.equals("play_pass_subs") && !item.getType().equals("play_pass_subs")
                                        && !type.equals(item.getType()))
                                {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String packageName = firstItem.zzc();
                            for (SkuDetails item : skuDetailsList)
                            {
                                if (!type.equals("play_pass_subs") && !item.getType().equals("play_pass_subs")
                                        && !packageName.equals(item.zzc()))
                                {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }

                        // Field a records whether the SKU has a package name, and field b carries
                        // the hashed account id. The remaining fields are left empty or zero.
                        f billingParams = new f();
                        billingParams.a = !skuDetailsList.get(0).zzc().isEmpty();
                        billingParams.b = accountId;
                        billingParams.d = null;
                        billingParams.c = null;
                        billingParams.e = 0;
                        billingParams.f = skuDetailsList;
                        billingParams.g = false;

                        // launch the billing flow
                        d_2 billingClient = (d_2) mBillingClient;
                        Activity activity = mActivity;
                        g responseCode;

                        // Each check that fails sets responseCode and breaks to "failed", which
                        // reports that code through billingClient.f. A launched flow breaks to
                        // "launched", which skips that report.
                        launched:
                        {
                            failed:
                            {
                                if (!billingClient.b())
                                {
                                    responseCode = o.l;
                                    break failed;
                                }

                                ArrayList<SkuDetails> flowSkuDetails = new ArrayList<>();
                                flowSkuDetails.addAll(billingParams.f);
                                SkuDetails firstSkuDetails = flowSkuDetails.get(0);
                                String skuType = firstSkuDetails.getType();

                                if (skuType.equals("subs") && !billingClient.h)
                                {
                                    c.d.a.b.h.i.a_2.f("BillingClient", "Current client doesn't support subscriptions.");
                                    responseCode = o.n;
                                    break failed;
                                }

                                boolean hasExtraParams = billingParams.g || billingParams.b != null || billingParams.d != null
                                        || billingParams.e != 0 || billingParams.a;
                                if (hasExtraParams && !billingClient.j)
                                {
                                    c.d.a.b.h.i.a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                                    responseCode = o.g;
                                    break failed;
                                }

                                if (flowSkuDetails.size() > 1 && !billingClient.o_2)
                                {
                                    c.d.a.b.h.i.a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                                    responseCode = o.o;
                                    break failed;
                                }

                                // Joins the items into one string for log messages. For example,
                                // two items give "A, B".
                                String skuDescription = "";
                                for (int index = 0; index < flowSkuDetails.size(); index++)
                                {
                                    skuDescription = skuDescription + String.valueOf(flowSkuDetails.get(index));
                                    if (index < flowSkuDetails.size() - 1)
                                    {
                                        skuDescription = skuDescription + ", ";
                                    }
                                }

                                c.d.a.b.h.i.a_2.e("BillingClient",
                                        "Constructing buy intent for " + skuDescription + ", item type: " + skuType);

                                Callable<?> buyIntentTask;
                                if (billingClient.j)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", billingClient.b);
                                    int prorationMode = billingParams.e;
                                    if (prorationMode != 0)
                                    {
                                        bundle.putInt("prorationMode", prorationMode);
                                    }
                                    if (!TextUtils.isEmpty(billingParams.b))
                                    {
                                        bundle.putString("accountId", billingParams.b);
                                    }
                                    if (!TextUtils.isEmpty(billingParams.d))
                                    {
                                        bundle.putString("obfuscatedProfileId", billingParams.d);
                                    }
                                    if (billingParams.g)
                                    {
                                        bundle.putBoolean("vr", true);
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        bundle.putStringArrayList("skusToReplace",
                                                new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(billingParams.c))
                                    {
                                        bundle.putString("oldSkuPurchaseToken", billingParams.c);
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }
                                    if (billingClient.k && billingClient.p)
                                    {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }

                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    ArrayList<String> offerIds = new ArrayList<>();
                                    ArrayList<Integer> offerTypes = new ArrayList<>();
                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                    boolean hasOfferIdTokens = false;
                                    boolean hasOfferIds = false;
                                    boolean hasOfferTypes = false;
                                    boolean hasSerializedDocIds = false;

                                    // Builds one entry per item in each list. Each list is sent
                                    // only if at least one entry is non-empty, or for offer types,
                                    // nonzero.
                                    for (SkuDetails details : flowSkuDetails)
                                    {
                                        if (!details.zze().isEmpty())
                                        {
                                            skuDetailsTokens.add(details.zze());
                                        }

                                        // A missing key or unparseable JSON leaves the token as
                                        // "".
                                        String offerIdToken = "";
                                        try
                                        {
                                            offerIdToken = new JSONObject(details.getOriginalJson()).optString("offer_id_token");
                                        }
                                        catch (JSONException e)
                                        {
                                        }

                                        String offerId = details.zzb();
                                        int offerType = details.zza();
                                        String serializedDocId = details.zzd();

                                        offerIdTokens.add(offerIdToken);
                                        hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                                        offerIds.add(offerId);
                                        hasOfferIds |= !TextUtils.isEmpty(offerId);
                                        offerTypes.add(offerType);
                                        hasOfferTypes |= (offerType != 0);
                                        hasSerializedDocIds |= !TextUtils.isEmpty(serializedDocId);
                                        serializedDocIds.add(serializedDocId);
                                    }

                                    if (!skuDetailsTokens.isEmpty())
                                    {
                                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    // Offer id tokens are present, but the client's m flag is not
                                    // set, so the launch fails with a preset result before any
                                    // intent is requested.
                                    if (hasOfferIdTokens)
                                    {
                                        if (!billingClient.m)
                                        {
                                            responseCode = o.h;
                                            break failed;
                                        }
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    }
                                    if (hasOfferIds)
                                    {
                                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                    }
                                    if (hasOfferTypes)
                                    {
                                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                    }
                                    if (hasSerializedDocIds)
                                    {
                                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                    }

                                    boolean hasSkuPackageName = false;
                                    if (!TextUtils.isEmpty(firstSkuDetails.zzc()))
                                    {
                                        bundle.putString("skuPackageName", firstSkuDetails.zzc());
                                        hasSkuPackageName = true;
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        bundle.putString("accountName", null);
                                    }

                                    if (flowSkuDetails.size() > 1)
                                    {
                                        ArrayList<String> additionalSkus = new ArrayList<>(flowSkuDetails.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(flowSkuDetails.size() - 1);
                                        for (int index = 1; index < flowSkuDetails.size(); index++)
                                        {
                                            additionalSkus.add(flowSkuDetails.get(index).getSku());
                                            additionalSkuTypes.add(flowSkuDetails.get(index).getType());
                                        }
                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }

                                    // When the activity was started with a PROXY_PACKAGE extra,
                                    // that package and its version name are added. If the package
                                    // is not installed, the version becomes "package not found".
                                    if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE")))
                                    {
                                        String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", proxyPackage);
                                        try
                                        {
                                            bundle.putString("proxyPackageVersion",
                                                    billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        }
                                        catch (PackageManager.NameNotFoundException e)
                                        {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }

                                    // The first matching rule wins. With n set and a package name
                                    // the version is 15; otherwise with k set it is 9; otherwise
                                    // with the g parameter set it is 7; otherwise it is 6. Here
                                    // the g parameter is false, so a client without n and k uses
                                    // 6.
                                    int apiVersion = billingClient.n && hasSkuPackageName ? 15 : billingClient.k ? 9 : billingParams.g ? 7 : 6;
                                    buyIntentTask = new b0(billingClient, apiVersion, firstSkuDetails, skuType, billingParams, bundle);
                                }
                                else
                                {
                                    buyIntentTask = new v(billingClient, firstSkuDetails, skuType);
                                }

                                // The task is given a 5000 ms limit, and get() also waits at most
                                // 5000 ms, so the purchase thread is not blocked indefinitely.
                                Future<?> buyIntentFuture = billingClient.h(buyIntentTask, 5000L, null, billingClient.c_4);
                                try
                                {
                                    Bundle bundle = (Bundle) buyIntentFuture.get(5000L, TimeUnit.MILLISECONDS);
                                    // A nonzero code read from the returned bundle becomes a fresh
                                    // result carrying that code and the bundle's debug message.
                                    int buyResponseCode = c.d.a.b.h.i.a_2.a(bundle, "BillingClient");
                                    String debugMessage = c.d.a.b.h.i.a_2.d(bundle, "BillingClient");
                                    if (buyResponseCode != 0)
                                    {
                                        c.d.a.b.h.i.a_2.f("BillingClient",
                                                "Unable to buy item, Error response code: " + buyResponseCode);
                                        responseCode = new g();
                                        responseCode.a = buyResponseCode;
                                        responseCode.b = debugMessage;
                                        break failed;
                                    }

                                    // Starts ProxyBillingActivity with the BUY_INTENT taken from
                                    // the bundle to show the purchase screen.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                }
                                catch (TimeoutException | CancellationException e)
                                {
                                    c.d.a.b.h.i.a_2.f("BillingClient",
                                            "Time out while launching billing flow: ; for sku: " + skuDescription + "; try to reconnect");
                                    responseCode = o.m;
                                    break failed;
                                }
                                catch (Exception e)
                                {
                                    c.d.a.b.h.i.a_2.f("BillingClient",
                                            "Exception while launching billing flow: ; for sku: " + skuDescription + "; try to reconnect");
                                    responseCode = o.l;
                                    break failed;
                                }

                                responseCode = o.k;
                                break launched;
                            }

                            // report the failure to the billing client
                            billingClient.f(responseCode);
                        }

                        // on success wait for onPurchasesUpdated
                        incomplete = (responseCode.a != 0);
                        if (!incomplete)
                        {
                            return false;
                        }

                        result = getResultFromBillingResponse(responseCode.a);
                    }
                    else
                    {
                        result = 2;
                    }

                    triggerPurchaseCompletedCallback(result, productId);

                    return incomplete;
                }
            },  displayPurchaseFailure);
        }
        else
        {
            mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, displayPurchaseFailure));
        }
    }

    /**
     * Reloads owned items after a restart or restore. Product details are queued first if missing,
     * so they are fetched before the refresh runs.
     */
    @Keep
    public void refreshInAppPurchases()
    {
        if(mProductDetails.isEmpty())
        {
            refreshInAppProductsList();
        }

        sendRequest(REQUEST_REFRESH_IN_APP_PURCHASE, false, new PendingRequest()
        {
            @Override
            public boolean execute()
            {
                // Runs a synchronous query. Only a successful, non-empty result reaches
                // processPurchaseItems, with restore set to true. execute() returns true either
                // way, so the request never blocks the queue.
                Purchase.a_2 result = mBillingClient.c("inapp");

                List<Purchase> purchasesList = result.a;
                int responseCode = result.b.a;

                if (responseCode == 0 && purchasesList != null && purchasesList.size() > 0)
                {
                    processPurchaseItems(result.b, purchasesList, true);
                }

                return true;
            }
        }, null);
    }

    /**
     * Acknowledges a purchase recorded by processPurchaseItems. The request is queued only if the
     * product is known, the token is open in the map, the token's SKU matches the product, and it
     * is still unacknowledged. Any other call is ignored silently.
     */
    @Keep
    private void acknowledgePurchase(String productId, String purchaseToken)
    {
        Purchase pendingPurchase = mPendingAcknowledgedList.get(purchaseToken);
        if(mProductIDs.contains(productId)
            && pendingPurchase != null && getPurchaseSkuID(pendingPurchase).equals(productId) && !pendingPurchase.isAcknowledged())
        {
            // Queued with uniqueRequest true, so several acknowledgements can wait at once.
            // execute() returns true on every path, so the queue moves on and the outcome arrives
            // through the callback object.
            sendRequest(REQUEST_ACKNOWLEDGE_PURCHASE, true, new PendingRequest()
            {
                @Override
                public boolean execute()
                {
                    String purchasedProductId = getPurchaseSkuID(pendingPurchase);

                    String orderID = pendingPurchase.getOrderId();

                    String token = pendingPurchase.getPurchaseToken();
                    if(token == null)
                    {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    b_2 acknowledgePurchaseParams = new b_2();
                    acknowledgePurchaseParams.a = token;

                    AcknowledgeCallback callback = new AcknowledgeCallback(FeralGoogleBillingServices.this, productId, purchaseToken, pendingPurchase);
                    d_2 billingClient = (d_2) mBillingClient;
                    g billingResult;

                    if (!billingClient.b())
                    {
                        billingResult = o.l;
                    }
                    else if (TextUtils.isEmpty(acknowledgePurchaseParams.a))
                    {
                        c.d.a.b.h.i.a_2.f("BillingClient", "Please provide a valid purchase token.");
                        billingResult = o.i;
                    }
                    else if (!billingClient.k)
                    {
                        billingResult = o.b;
                    }
                    else
                    {
                        // A non-null result means the acknowledgement was submitted and its result
                        // will reach the callback. Otherwise the client's g() result is reported
                        // through the callback directly.
                        if (billingClient.h(new t(billingClient, acknowledgePurchaseParams, callback), 30000L, new s(callback), billingClient.e()) != null)
                        {
                            return true;
                        }
                        billingResult = billingClient.g();
                    }

                    callback.a(billingResult);

                    return true;
                }
            }, null);
        }
    }

    /**
     * Applies the same guard as acknowledgePurchase. It closes the open token and reports result
     * 8, the same code a failed verification uses in AcknowledgeResultHandler.
     */
    @Keep
    public void acknowledgePurchaseFailed(String productId, String purchaseToken)
    {
        Purchase pendingPurchase = mPendingAcknowledgedList.get(purchaseToken);
        if(mProductIDs.contains(productId)
            && pendingPurchase != null && getPurchaseSkuID(pendingPurchase).equals(productId) && !pendingPurchase.isAcknowledged())
        {
            mPendingAcknowledgedList.remove(purchaseToken);
            triggerPurchaseCompletedCallback(8, productId);
        }
    }

    /**
     * Consumes a recorded purchase. An unknown product, or no matching recorded purchase, reports
     * failure to native code with false.
     */
    @Keep
    public void consumePurchase(String productId, String purchaseToken)
    {
        Runnable nativeConsumeCallback = () ->
        {
            nativeConsumePurchaseCompleted(productId, purchaseToken, false);
        };

        if(mProductIDs.contains(productId))
        {
            sendRequest(REQUEST_COMPLETE_PURCHASE, true, new PendingRequest()
            {
                @Override
                public boolean execute()
                {
                    // search product item list - done without re-query purchases
                    String token = null;
                    // Finds the first recorded purchase of the product, also matching the token
                    // when one is given. For example, with a null token and two purchases of the
                    // same product, the first one is consumed. The reset at the end of each
                    // iteration leaves the token null when nothing matches.
                    for(Purchase item : mPurchasedList)
                    {
                        token = item.getPurchaseToken();
                        String itemID = getPurchaseSkuID(item);

                        if(itemID.equals(productId) && (purchaseToken == null || purchaseToken.equals(token)))
                        {
                            break;
                        }

                        // reset info...
                        token = null;
                    }

                    // A match leaves the request queued (returns false) and passes the request
                    // itself to ConsumeCallback. No match reports failure with a null token and
                    // drops the request.
                    if(token != null)
                    {
                        h params = new h();
                        params.a = token;

                        ConsumeCallback callback = new ConsumeCallback(FeralGoogleBillingServices.this, productId, this);
                        d_2 billingClient = (d_2) mBillingClient;
                        g billingResult;

                        if (!billingClient.b())
                        {
                            billingResult = o.l;
                        }
                        else
                        {
                            // wait for the consume result
                            if (billingClient.h(new u(billingClient, params, callback), 30000L, new y(callback, params), billingClient.e()) != null)
                            {
                                return false;
                            }
                            billingResult = billingClient.g();
                        }

                        callback.a(billingResult, params.a);

                        return false;
                    }

                    // trigger native on error
                    nativeConsumePurchaseCompleted(productId, null, false);

                    return true;
                }
            }, nativeConsumeCallback);
        }
        else
        {
            // trigger native on error
            mTaskRunner.executor.submit(new TaskExecutor.RunnableTask(mTaskRunner.executor, nativeConsumeCallback));
        }
    }

    /**
     * Marking services offline while the drain waits for an account restarts the drain. The drain
     * then skips sign-in and goes straight to the billing client.
     */
    public void setPlayServicesOffline(boolean isOffline)
    {
        mIsPlayServicesOffline = isOffline;
        if(isOffline && mIsWaitingPlayServices)
        {
            // note: when going offline while waiting for services, execute pending requests
            executePendingRequest();
        }
    }

    /**
     * Ends the pending-purchase wait, either from the poll timer or from the dialog's close
     * callback, under the same monitor as purchase updates. Nothing happens if no purchase request
     * is in progress.
     */
    public void onPendingPurchasesClose(String purchaseToken)
    {
        synchronized (mPurchaseUpdateMutex)
        {
            if (mCurrentPurchaseTimer != null)
            {
                mCurrentPurchaseTimer.cancel();
                mCurrentPurchaseTimer = null;
            }

            if (mCurrentPurchaseRequest != null)
            {
                int result;
                Purchase pendingPurchase = queryPurchaseItem(purchaseToken);

                // A purchase no longer listed, or one with state 0, ends with result 9. A purchase
                // still listed with any other state ends with result 6, without a notification,
                // and is handed to background polling.
                boolean success = (pendingPurchase == null || pendingPurchase.getPurchaseState() == 0);
                if(success)
                {
                    result = 9;
                }
                else
                {
                    // still pending - keep checking it in the background
                    startBackgroundPurchasesUpdate(pendingPurchase);
                    result = 6;
                }
                triggerPurchaseCompletedCallback(result, mCurrentPurchaseSKU);

                // Removes the purchase request and restarts the drain so requests blocked behind
                // it can run.
                removePendingRequest(REQUEST_REQUEST_PURCHASE, mCurrentPurchaseRequest);
                mCurrentPurchaseRequest = null;
                mCurrentPurchaseSKU = null;

                executePendingRequest();
            }
        }
    }

    /**
     * Restarts the drain once sign-in has produced an account id, but only if the drain had
     * stopped to wait for one.
     */
    public void onPlayServicesConnected()
    {
        if (mIsWaitingPlayServices && mGooglePlayServices.getAccountId() != null)
        {
            executePendingRequest();
        }
    }

    /**
     * Periodic check on the executor thread. A nonzero query code changes nothing, and the next
     * run tries again.
     */
    public class PendingPurchasesChecker implements Runnable
    {
        @Override
        public void run()
        {
            // run only if billing client available ...
            if(mBillingClient != null)
            {
                int count = mBgPendingPurchasesList.size();

                Purchase.a_2 result = mBillingClient.c("inapp");

                List<Purchase> purchasesList = result.a;
                int responseCode = result.b.a;

                if(responseCode == 0)
                {
                    if (purchasesList != null && purchasesList.size() > 0)
                    {
                        // Starts with every tracked purchase marked missing. Each one found in the
                        // query result is unmarked. A found purchase in state 1 is also dropped
                        // from tracking with a success notice. Found purchases in other states
                        // stay tracked.
                        ArrayList<Purchase> checkedItems = new ArrayList<>(mBgPendingPurchasesList);

                        for(Purchase purchase : purchasesList)
                        {
                            String purchaseToken = purchase.getPurchaseToken();

                            for(Purchase checkedItem : new ArrayList<>(mBgPendingPurchasesList))
                            {
                                if(checkedItem.getPurchaseToken().equals(purchaseToken))
                                {
                                    checkedItems.remove(checkedItem);

                                    int purchaseState = purchase.getPurchaseState();

                                    if(purchaseState == 1)
                                    {
                                        // remove from checked pending registered items ...
                                        mBgPendingPurchasesList.remove(checkedItem);

                                        // notify success purchase
                                        showPurchaseNotification(getPurchaseSkuID(purchase), true);
                                    }
                                }
                            }
                        }

                        // items no longer listed are treated as failed
                        if (!checkedItems.isEmpty())
                        {
                            mBgPendingPurchasesList.removeAll(checkedItems);
                            for (Purchase removedItem : checkedItems)
                            {
                                showPurchaseNotification(getPurchaseSkuID(removedItem), false);
                            }
                        }
                    }
                    else
                    {
                        // A successful query with no purchases means none of the tracked items
                        // still exists, so each gets a failure notice and tracking is cleared.
                        for (Purchase checkedItem : mBgPendingPurchasesList)
                        {
                            // notify error purchase ...
                            showPurchaseNotification(getPurchaseSkuID(checkedItem), false);
                        }

                        mBgPendingPurchasesList.clear();
                    }

                    // Once nothing is tracked, the schedule is cancelled without interrupting a
                    // run in progress, and the handle is cleared so the next pending purchase
                    // schedules a new checker.
                    if(mBgPendingPurchasesList.isEmpty())
                    {
                        if (mBgPendingPurchasesTask != null)
                        {
                            mBgPendingPurchasesTask.cancel(false);
                            mBgPendingPurchasesTask = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the purchase and schedules at most one checker. The first check comes 5 s later, and
     * each later check starts 5 s after the previous one ends, because the schedule uses a fixed
     * delay. A purchase added while the checker is active joins its next run.
     */
    public void schedulePendingPurchasesCheck(Purchase purchase)
    {
        // note: start periodic timer checker
        mBgPendingPurchasesList.add(purchase);
        if (mBgPendingPurchasesTask == null)
        {
            ScheduledExecutorService executor = (ScheduledExecutorService) mTaskRunner.executor;
            mBgPendingPurchasesTask = executor != null
                ? executor.scheduleWithFixedDelay(new PendingPurchasesChecker(), PENDING_BG_TIMER_REPEAT_SECOND, PENDING_BG_TIMER_REPEAT_SECOND, TimeUnit.SECONDS)
                : null;
        }
    }
}
