/*
 * Wraps a Play Billing client that loads details for one in-app product and three subscriptions,
 * and stores a true/false ownership flag per product id in a private SharedPreferences file.
 * Building the manager starts the connection at once. A successful setup fires the detail queries
 * and both purchase queries. The purchase listeners move to the UI thread of the context Activity
 * to write the flags. New purchases arrive in onPurchasesUpdated and are acknowledged when needed,
 * and the acknowledge callback runs both purchase queries again so the flags are rewritten. The
 * purchase and subscribe methods only work after the asynchronous detail queries have filled their
 * lists.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BillingManager internal constructor(private var billingContext: Context) :
    PurchasesUpdatedListener {
    /**
     * Prefix for every log line, including those written by the nested listeners through
     * manager.TAG.
     */
    val TAG = "GoogleBilling:"
    /**
     * Assigned in initInAppClient, which init runs, so the other methods always find it set.
     */
    private lateinit var speedoBillingClient: BillingClient
    /**
     * Filled asynchronously by callForAllProducts and stays empty until that query answers;
     * purchasePremiumPackage reads only its first entry.
     */
    private val listOfProducts: ArrayList<SkuDetails> = ArrayList()
    /**
     * Filled by callForAllSubscriptions; the subscribe methods search it by sku rather than by
     * position.
     */
    private val listOfSubscriptions: ArrayList<SkuDetails> = ArrayList()
    /**
     * These ids are also the SharedPreferences keys under which the ownership booleans are
     * written.
     */
    val PRODUCT_ID_ADS = "remove_ads"
    val PRODUCT_ID_ONE_MONTH = "id_sub_one_month"
    val PRODUCT_ID_YEAR_MONTH = "id_sub_one_year"
    val PRODUCT_ID_SIX_MONTH = "id_sub_six_month"

    /**
     * Runs after any acknowledge request, whatever its response code. The fresh purchase queries
     * let the updaters see isAcknowledged and set the flag to true.
     */
    private val billingAcknowledgedListener = AcknowledgePurchaseResponseListener {
        Log.d(TAG, "Success Acknowledged : ${it.responseCode}  :${it.debugMessage}")
        callForPurchasedProducts()
        callForSubscribedProducts()
    }

    private fun initInAppClient() {
        // Preferences are assigned before the client is built because the purchase listeners
        // started below write to them.
        speedoBillingPreferences = billingContext.getSharedPreferences("BillingPrefs", Context.MODE_PRIVATE)
        // setListener(this) sends the results of launched purchase flows to onPurchasesUpdated.
        speedoBillingClient = BillingClient.newBuilder(billingContext).enablePendingPurchases()
            .setListener(this).build()
        speedoBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On any code other than OK nothing is queried, so both detail lists stay empty
                // and the purchase methods only log "Nothing to ...".
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    return
                } else {
                    Log.d(TAG, "Billing is Connected")
                    try {
                        // All four calls are asynchronous; they start together and their callbacks
                        // may finish in any order.
                        callForAllProducts()
                        callForAllSubscriptions()
                        callForPurchasedProducts()
                        callForSubscribedProducts()
                    } catch (ex: Exception) {
                    }
                }
                return
            }

            override fun onBillingServiceDisconnected() {
                // Only logged; startConnection is not called again here.
                Log.d(TAG, "Billing is  Disconnected")
                return
            }
        })
    }

    /**
     * Declared after initInAppClient but assigned inside it, which init runs before any listener
     * can read it.
     */
    private lateinit var speedoBillingPreferences: SharedPreferences

    /**
     * Runs at construction, so every instance begins connecting immediately.
     */
    init {
        initInAppClient()
    }

    private fun callForAllProducts() {
        try {
            // Only the single in-app id is requested, so at most one detail is expected back.
            val skuList = mutableListOf(PRODUCT_ID_ADS)
            val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList.toList())
            speedoBillingClient.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                skuDetailsList?.let {
                    // Entries are appended, not replaced, so each run of this query adds them
                    // again.
                    for (skuDetails in it) {
                        listOfProducts.add(skuDetails)
                        Log.i(TAG, skuDetails.toString())
                    }
                } ?: run {
                    Log.i(TAG, "Billing No skus for this application")
                }
            }
        } catch (ex: Exception) {
        }
    }

    private fun callForAllSubscriptions() {
        try {
            // Lookup in the subscribe methods goes by sku, so the order of this list does not
            // matter.
            val skuList = mutableListOf(PRODUCT_ID_ONE_MONTH,PRODUCT_ID_SIX_MONTH,PRODUCT_ID_YEAR_MONTH)
            val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList.toList())
            speedoBillingClient.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                skuDetailsList?.let {
                    for (skuDetails in it) {
                        listOfSubscriptions.add(skuDetails)
                        Log.i(TAG, skuDetails.toString())
                    }
                } ?: run {
                    Log.i(TAG, "Billing No skus for this application")
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Public, so callers can refresh the in-app flag; the result goes to InAppQueryListener.
     */
    fun callForPurchasedProducts() {
        try {
            speedoBillingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                InAppQueryListener(this)
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Same as callForPurchasedProducts but for subscriptions; this is the only one of the query
     * calls that logs a caught exception.
     */
    fun callForSubscribedProducts() {
        try {
            speedoBillingClient.queryPurchasesAsync(
                BillingClient.SkuType.SUBS,
                SubscriptionQueryListener(this)
            )
        } catch (ex: Exception) {
            Log.d(TAG, "callForSubscribedProducts: ${ex.localizedMessage}")
        }
    }

    /**
     * Receives existing subscription purchases and hands a non-empty list to the UI thread through
     * the manager's context, which must be an Activity.
     */
    class SubscriptionQueryListener(private val manager: BillingManager) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(purchaseResults: BillingResult, listSubscribed: MutableList<Purchase>) {
            when (purchaseResults.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An empty list writes nothing, so flags stored earlier keep their values.
                    if (listSubscribed.size > 0) {
                        (manager.billingContext as Activity).runOnUiThread(SubscriptionPurchaseUpdater(this, listSubscribed))
                    } else Log.d(manager.TAG, "Billing Array List Subscriptions Null 1 $listSubscribed")
                }
                else -> {
                    Log.d(manager.TAG, "Billing Checker Failed 1: ${purchaseResults.responseCode}")
                }
            }
        }

        class SubscriptionPurchaseUpdater(private val listener: SubscriptionQueryListener, private val listSubscribed: MutableList<Purchase>): Runnable {
            override fun run() {
                for (purchase in listSubscribed) {
                    // The flag becomes true only when the purchase is purchased, acknowledged and
                    // its first sku is one of the three subscription ids. For example, a pending
                    // purchase of id_sub_one_month writes false under "id_sub_one_month".
                    if (purchase.purchaseState == PurchaseState.PURCHASED && purchase.isAcknowledged &&
                        (listener.manager.getSingleSkuFromList(purchase.skus) == listener.manager.PRODUCT_ID_ONE_MONTH ||
                            listener.manager.getSingleSkuFromList(purchase.skus) == listener.manager.PRODUCT_ID_SIX_MONTH ||
                            listener.manager.getSingleSkuFromList(purchase.skus) == listener.manager.PRODUCT_ID_YEAR_MONTH)
                    ) {
                        Log.d(
                            listener.manager.TAG,
                            "Product Subscribed: ${listener.manager.getSingleSkuFromList(purchase.skus)}"
                        )
                        listener.manager.speedoBillingPreferences.edit().putBoolean(
                            listener.manager.getSingleSkuFromList(purchase.skus),
                            true
                        ).apply()
                    } else {
                        // Every other returned purchase writes false under its first sku, or under
                        // "key" when it has no skus.
                        listener.manager.speedoBillingPreferences.edit().putBoolean(
                            listener.manager.getSingleSkuFromList(purchase.skus),
                            false
                        ).apply()
                        Log.d(listener.manager.TAG, "Billing Subs Not Purchased: ${purchase.skus[0]}")
                    }
                }
            }
        }

    }

    /**
     * Mirrors SubscriptionQueryListener for in-app purchases.
     */
    class InAppQueryListener (private val manager: BillingManager) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(purchaseResults: BillingResult, listPurchased: MutableList<Purchase>) {
            when (purchaseResults.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                        Log.d(manager.TAG, "Billing Checker Success: ${purchaseResults.responseCode}")
                        // As with subscriptions, an empty result leaves the stored flags
                        // unchanged.
                        if (listPurchased.size > 0) {
                            (manager.billingContext as Activity).runOnUiThread(InAppPurchaseUpdater(this, listPurchased))
                        } else Log.d(manager.TAG, "Billing Array List Purchase Null 1 $listPurchased")
                }
                else -> {
                    Log.d(manager.TAG, "Billing Checker Failed 1: ${purchaseResults.responseCode}")
                }
            }
        }

        class InAppPurchaseUpdater(private val listener: InAppQueryListener, private val listPurchased: MutableList<Purchase>): Runnable {
            override fun run() {
                for (purchase in listPurchased) {
                    // Only remove_ads can turn true here, and only once it is purchased and
                    // acknowledged.
                    if (purchase.purchaseState == PurchaseState.PURCHASED && purchase.isAcknowledged &&
                        listener.manager.getSingleSkuFromList(purchase.skus) == listener.manager.PRODUCT_ID_ADS
                    ) {
                        Log.d(
                            listener.manager.TAG,
                            "Product Purchased: ${listener.manager.getSingleSkuFromList(purchase.skus)}"
                        )
                        listener.manager.speedoBillingPreferences.edit().putBoolean(
                            listener.manager.getSingleSkuFromList(purchase.skus),
                            true
                        ).apply()
                    } else {
                        // An unacknowledged remove_ads purchase lands here and writes false until
                        // the acknowledge callback queries again.
                        listener.manager.speedoBillingPreferences.edit().putBoolean(
                            listener.manager.getSingleSkuFromList(purchase.skus),
                            false
                        ).apply()
                        Log.d(
                            listener.manager.TAG,
                            "Billing Product Not Purchased: ${listener.manager.getSingleSkuFromList(purchase.skus)}"
                        )
                    }
                }
            }
        }

    }

    /**
     * Returns the first sku, or the literal "key" when the list is empty, so the callers always
     * get a preference key. For example, ["remove_ads"] gives "remove_ads" and [] gives "key".
     */
    fun getSingleSkuFromList(list: ArrayList<String>): String {
        val key = "key"
        if (list.size > 0) return list[0]
        else return key
    }

    /**
     * Called by the client with the result of a launched purchase flow; flags are not written
     * here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
            for (purchase in purchases) {
                Log.d(TAG, "onPurchases Successfully Purchased : ${getSingleSkuFromList(purchase.skus)}")
                // The flag only changes after acknowledgment starts a new purchase query.
                afterPurchaseProcessing(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Billing Cancelled")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "Billing Purchased Already")
            // Shown through billingContext; no flag is written for the owned item in this branch.
            Toast.makeText(billingContext, "You have already purchased this item", Toast.LENGTH_LONG).show()
        } else {
            Log.d(TAG, "Google billing other error ${billingResult.responseCode}")
        }
    }

    /**
     * Pending purchases and purchases that are already acknowledged are left alone, so no
     * acknowledge call and no re-query happen for them.
     */
    private fun afterPurchaseProcessing(purchase: Purchase) {
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                try {
                    Log.d(TAG, "Process acknowledging: ${getSingleSkuFromList(purchase.skus)}")
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build()
                    // The outcome goes to billingAcknowledgedListener, which refreshes both
                    // purchase types.
                    speedoBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingAcknowledgedListener)
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Launches the flow for the first loaded in-app detail. With only one id requested, this is
     * remove_ads.
     */
    fun purchasePremiumPackage() {
        try {
            Log.d(TAG, "Billing Going to purchase $PRODUCT_ID_ADS")
            // The list is still empty if the detail query has not answered yet or failed.
            if (listOfProducts.size > 0) {
                val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(listOfProducts[0])
                    .build()
                val responseCode: BillingResult =
                    speedoBillingClient.launchBillingFlow(billingContext as Activity, flowParams)
                // This code only reports whether the flow launched; the purchase result arrives
                // later in onPurchasesUpdated.
                val bilResCode = responseCode.responseCode
                Log.d(TAG, "Billing Billing Response : $bilResCode")
            } else Log.d(TAG, "Nothing to purchase for google billing")
        } catch (ex: Exception) {
        }
    }

    fun subscribeOneMonthPackage() {
        try {
            Log.d(TAG, "Billing Going to purchase $PRODUCT_ID_ONE_MONTH")
            // A non-empty list does not prove this id was loaded. If it is missing, first throws
            // and the catch ends the call without launching.
            if (listOfSubscriptions.size > 0) {
                val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(listOfSubscriptions.first { it.sku == PRODUCT_ID_ONE_MONTH })
                    .build()
                val responseCode: BillingResult =
                    speedoBillingClient.launchBillingFlow(billingContext as Activity, flowParams)
                val bilResCode = responseCode.responseCode
                Log.d(TAG, "Billing Billing Response : $bilResCode")
            } else Log.d(TAG, "Nothing to subscribe for google billing $PRODUCT_ID_ONE_MONTH")
        } catch (ex: Exception) {
        }
    }

    /**
     * Same steps as subscribeOneMonthPackage for the one-year id.
     */
    fun subscribeOneYearPackage() {
        try {
            Log.d(TAG, "Billing Going to purchase $PRODUCT_ID_YEAR_MONTH")
            if (listOfSubscriptions.size > 0) {
                val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(listOfSubscriptions.first { it.sku == PRODUCT_ID_YEAR_MONTH })
                    .build()
                val responseCode: BillingResult =
                    speedoBillingClient.launchBillingFlow(billingContext as Activity, flowParams)
                val bilResCode = responseCode.responseCode
                Log.d(TAG, "Billing Billing Response : $bilResCode")
            } else Log.d(TAG, "Nothing to subscribe for google billing $PRODUCT_ID_YEAR_MONTH")
        } catch (ex: Exception) {
        }
    }

    /**
     * Same steps as subscribeOneMonthPackage for the six-month id.
     */
    fun subscribeSixMonthPackage() {
        try {
            Log.d(TAG, "Billing Going to purchase $PRODUCT_ID_SIX_MONTH")
            if (listOfSubscriptions.size > 0) {
                val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(listOfSubscriptions.first { it.sku == PRODUCT_ID_SIX_MONTH })
                    .build()
                val responseCode: BillingResult =
                    speedoBillingClient.launchBillingFlow(billingContext as Activity, flowParams)
                val bilResCode = responseCode.responseCode
                Log.d(TAG, "Billing Billing Response : $bilResCode")
            } else Log.d(TAG, "Nothing to subscribe for google billing $PRODUCT_ID_SIX_MONTH")
        } catch (ex: Exception) {
        }
    }

}
