/*
 * Hosts the home screen: a navigation drawer, a one-column list of feature items and a banner ad,
 * with each drawer entry, toolbar icon or feature tap routed to another activity, mostly through
 * an interstitial ad helper. On creation it applies the stored theme, wires the views and the
 * billing and preference helpers, then may show the privacy dialog once per process and a randomly
 * chosen promo dialog. On each resume with network access it asks Firebase Dynamic Links for a
 * pending link in the launch intent. Signed-up users are offered a join-room dialog whose room id
 * is forwarded to the invited-room screen, while others are prompted to sign up. Sign-in
 * navigation is shared by the drawer, the feature list and that prompt, and requires a
 * subscription when AdManager.activeSubscription is set.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.fenteno.digital.hud.gps.app.R
import app.ui.adapter.AppItemAdapter
import app.ads.AdManager
import app.ads.BillingManager
import app.ads.BillingPreferences
import app.ads.SpeedometerInterstitialAds
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSignInActivity
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSpeedRoomInvitedServerActivity
import com.fenteno.digital.hud.gps.app.app_activities_new.AppSubscriptionsActivity
import com.fenteno.digital.hud.gps.app.app_utils.MySpeedometerApp
import app.callback.ClickListener
import app.callback.RoomIdListener
import app.callback.UserExitListener
import app.dialogs.ExitDialog
import app.dialogs.JoinRoomDialog
import app.dialogs.PremiumPromptDialog
import app.dialogs.PrivacyPolicyDialog
import app.dialogs.RateAppDialog
import app.history.model.ItemModel
import app.util.AppHelper
import app.util.FeatureItemsProvider
import app.util.SavingHelper
import app.util.ServerPrefsHelper
import app.util.ThemeHelper
import org.apache.commons.lang3.StringUtils
import java.util.Random

class AppHomeNewActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener, ClickListener {

    private val TAG = "HomeLogger:"
    /**
     * These lateinit helpers are only assigned in initViews, so every method that reads them
     * relies on onCreate having run first. The nested listener classes also reach
     * serverPrefsHelper through their activity reference.
     */
    private lateinit var drawerLayout: AdvanceDrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var appBillingHelper: BillingManager
    private lateinit var purchaseHelper: BillingPreferences
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_home_drawer)
        initViews()
        // Dialogs shown later appear above earlier ones, so a promo dialog from showDialogs sits
        // over the privacy dialog when both appear.
        showPrivacySignInDialog()
        initAppBannerAd()
        showDialogs()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only at creation, so a link in the launch intent is
        // looked up again each time the screen returns to the foreground. Any exception from the
        // lookup is dropped.
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                getDeepLinkOfNewRoom()
            } catch (e: Exception) {
            }
        }
    }

    private fun getDeepLinkOfNewRoom() {
        // Both listeners are registered with this activity as their scope, so Tasks removes them
        // when the activity stops. A failure only shows a toast and logs.
        Firebase.dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener(this, DynamicLinkSuccessListener(this)).addOnFailureListener(
            this
        ) { e ->
            Toast.makeText(
                this@AppHomeNewActivity,
                "Cannot process sharing link.\nTry again later.",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
            Log.d("DeepLogger:", "Getting Falied: " + Unit)
        }
    }

    /**
     * A null result means the intent carried no dynamic link, and it is only logged. A signUpToken
     * equal to "none" is treated as not signed up and gets a non-cancelable dialog whose Sign Up
     * button routes through moveToSignInActivity.
     */
    class DynamicLinkSuccessListener(val activity: AppHomeNewActivity) :
        OnSuccessListener<PendingDynamicLinkData> {
        override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
            if (pendingDynamicLinkData != null) {
                Log.d(
                    "DeepLogger:",
                    "Current User id: " + activity.serverPrefsHelper.signUpToken
                )
                if (activity.serverPrefsHelper.signUpToken == "none") {
                    try {
                        AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                            .setTitle("Notice")
                            .setMessage("Sign Up first to use Speed Sharing feature.")
                            .setCancelable(false)
                            .setPositiveButton("Sign Up", SignUpClickListener(this))
                            .setNegativeButton("Dismiss", DismissClickListener()).show()
                    } catch (e: Exception) {
                    }
                } else {
                    val deepLink = pendingDynamicLinkData.link
                    Log.d("DeepLogger:", "Main Getting Link: $deepLink")
                    // The shared id sits between "userId=" and "&ofl" in the link
                    val processedId = StringUtils.substringBetween(deepLink.toString(), "userId=", "&ofl")
                    Log.d("DeepLogger:", "Processed Id: $processedId")
                    // substringBetween returns null when either marker is missing, so such a link
                    // opens no dialog. For a link containing "?userId=ab12&ofl=x", the id passed
                    // on is "ab12".
                    if (processedId != null) {
                        try {
                            JoinRoomDialog(
                                activity,
                                processedId,
                                RoomProcessedListener(this)
                            ).show()
                        } catch (e: Exception) {
                        }
                    }
                }
            } else {
                Log.d("DeepLogger:", "M getDeepLinkForFriend null")
            }
        }

        /**
         * Reaches the activity through the outer listener. It navigates before dismissing, so
         * sign-in starts even if the dismissal throws.
         */
        class SignUpClickListener(private val listener: DynamicLinkSuccessListener) :
            DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                listener.activity.moveToSignInActivity()
                try {
                    dialog!!.dismiss()
                } catch (e: Exception) {
                }
            }
        }

        class DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                try {
                    dialog!!.dismiss()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Given to JoinRoomDialog as its RoomIdListener. The room id travels under the "Model"
         * extra, and home is finished so that going back from the invited room does not return to
         * this instance.
         */
        class RoomProcessedListener(private val listener: DynamicLinkSuccessListener) :
            RoomIdListener {
            override fun onRoomIdProcessed(roomId: String?) {
                val intent = Intent(listener.activity, AppSpeedRoomInvitedServerActivity::class.java)
                intent.putExtra("Model", roomId)
                listener.activity.startActivity(intent)
                listener.activity.finish()
            }
        }

    }

    /**
     * Failures in loading the banner, including a missing container view, are swallowed, so the
     * screen still opens without an ad.
     */
    private fun initAppBannerAd() {
        try {
            val bannerContainer: LinearLayout = findViewById(R.id.bannerContainer)
            AdManager.loadSpeedoBannerAd(this, bannerContainer)
        } catch (e: Exception) {
        }

    }

    private fun initViews() {
        serverPrefsHelper = ServerPrefsHelper(this)
        appBillingHelper = BillingManager(this)
        purchaseHelper = BillingPreferences(this)
        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        drawerLayout.useCustomBehavior(Gravity.START)
        drawerLayout.setContrastThreshold(2.0f)
        navigationView.setNavigationItemSelectedListener(this)
        // Header 0 holds the version label. If the package lookup fails, the label keeps its
        // layout text.
        val headerView: View = navigationView.getHeaderView(0)
        try {
            val versionName = this.packageManager.getPackageInfo(this.packageName, 0).versionName
            headerView.findViewById<TextView>(R.id.tvAppVersion).setText(versionName)
            Log.d("Version:", " $versionName")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        findViewById<ImageView>(R.id.ivHistory).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDrawer).setOnClickListener(this)
        val rvMain: RecyclerView = findViewById(R.id.rvMain)
        // A one-column grid lays the items out as a single vertical list. This activity is passed
        // as both context and ClickListener, so item taps arrive in onClicked.
        rvMain.layoutManager = GridLayoutManager(this, 1)
        val mainList = FeatureItemsProvider.fillMainItemsList()
        val featureAdapter = AppItemAdapter(this, mainList, this)
        rvMain.adapter = featureAdapter
    }

    /**
     * Returning false keeps the tapped entry from being shown as selected. The drawer closes after
     * every item, including ids not listed here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settingsItem -> {
                val intent = Intent(this, AppCustomizationActivity::class.java)
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this,
                    AdManager.speedoInterstitialAd,
                    intent
                )
            }
            R.id.signInItem -> moveToSignInActivity()
            R.id.shareItem -> AppHelper.shareOurApp(this@AppHomeNewActivity)
            R.id.rateItem -> AppHelper.rateOurAppOnPlayStore(this)
            R.id.moreAppsItem -> AppHelper.moreAppsOnPlayStore(this)
            // Purchase errors are dropped, and the drawer still closes afterwards.
            R.id.removeAdsItem -> try {
                appBillingHelper.purchasePremiumPackage()
            } catch (e: Exception) {
            }
            R.id.historyItem -> {
                val intent = Intent(this, AppHistoryActivity::class.java)
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this,
                    AdManager.speedoInterstitialAd,
                    intent
                )
            }
            R.id.feedbackItem -> startActivity(
                Intent(
                    this,
                    AppPrivacyViewerActivity::class.java
                )
            )
        }
        drawerLayout.closeDrawers()
        return false
    }

    /**
     * When AdManager.activeSubscription is true, the user must hold a package according to
     * purchaseHelper; otherwise a toast explains this and the subscriptions screen opens directly,
     * with no ad. When the flag is false, sign-in opens for everyone. Both sign-in paths go
     * through the same interstitial helper.
     */
    private fun moveToSignInActivity() {
        if (AdManager.activeSubscription) {
            if (purchaseHelper.isAnyPackageSubscribed()) {
                // isFromHome is a shared static flag, set on both sign-in paths before navigating.
                AppSignInActivity.isFromHome = true
                val intent = Intent(this, AppSignInActivity::class.java)
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this,
                    AdManager.speedoInterstitialAd,
                    intent
                )
            } else {
                Toast.makeText(
                    this, "Please purchase any package to use Speed Sharing Feature.",
                    Toast.LENGTH_SHORT
                ).show()
                startActivity(Intent(this, AppSubscriptionsActivity::class.java))
            }
        } else {
            AppSignInActivity.isFromHome = true
            val intent = Intent(this, AppSignInActivity::class.java)
            SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                this,
                AdManager.speedoInterstitialAd,
                intent
            )
        }
    }

    /**
     * nextInt(10) yields 0 to 9. Values 0 and 9 show the premium prompt (2 in 10), 5 shows the
     * rate dialog (1 in 10), and the other seven values show nothing. Errors in showing a dialog
     * are dropped.
     */
    private fun showDialogs() {
        val r = Random()
        val randomDialogType: Int = r.nextInt(10)
        Log.d(TAG, "showDialogs: Random: $randomDialogType")
        when (randomDialogType) {
            0 -> try {
                PremiumPromptDialog(this).show()
            } catch (e: Exception) {
            }
            5 -> try {
                RateAppDialog(this).show()
            } catch (e: Exception) {
            }
            9 -> try {
                PremiumPromptDialog(this).show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The dialog needs both the saved status and the companion flag. The flag is cleared even if
     * show() throws, so the dialog is attempted at most once per process, even across activity
     * recreation.
     */
    private fun showPrivacySignInDialog() {
        val savingHelper = SavingHelper(this)
        val showPrivacyStatus: Boolean =
            savingHelper.privacyDialogStatus
        if (showPrivacyStatus) {
            if (shouldShowPrivacyDialog) {
                try {
                    PrivacyPolicyDialog(this).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                shouldShowPrivacyDialog = false
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise an exit dialog asks for confirmation, and
     * confirming clears app-open ads, then finishes this activity and the rest of its task.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers()
        } else {
            try {
                val exitDialog =
                    ExitDialog(this, object : UserExitListener {
                        override fun onUserExited() {
                            try {
                                if (MySpeedometerApp.appOpenAdManager != null) {
                                    MySpeedometerApp.appOpenAdManager!!.clearAllOpenAd()
                                }
                            } catch (ignore: Exception) {
                            }
                            finish()
                            finishAffinity()
                        }
                    })
                exitDialog.setOnKeyListener(BackKeyListener(exitDialog))
                exitDialog.show()
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Cancels its own ExitDialog reference rather than the interface passed in, and returns true
     * so the back key is consumed. Other keys return false and get default handling.
     */
    class BackKeyListener(private val dialog: ExitDialog) : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dialog.cancel()
                return true
            }
            return false
        }

    }

    /**
     * Null models are ignored, and only item ids 1, 2 and 3 lead anywhere, so other ids from
     * FeatureItemsProvider do nothing when tapped.
     */
    override fun onClicked(itemModel: ItemModel?) {
        itemModel?.let {
            when (itemModel.itemId) {
                1 -> {
                    val intent = Intent(this, AppHomeActivity::class.java)
                    // Feature entries use the WithoutTime ad variants, unlike the drawer and the
                    // history icon. Id 1 uses the finishing variant and id 3 the moving one.
                    SpeedometerInterstitialAds.showSpeedometerFinishingAdWithoutTime(
                        this,
                        AdManager.speedoInterstitialAd,
                        intent
                    )
                }
                2 -> {
                    moveToSignInActivity()
                }
                3 -> {
                    val intent = Intent(this, AppHudActivity::class.java)
                    SpeedometerInterstitialAds.showSpeedometerMovingAdWithoutTime(
                        this,
                        AdManager.speedoInterstitialAd,
                        intent
                    )
                }
            }
        }
    }

    /**
     * Being in the companion object, this flag is shared by every instance and is reset only when
     * the process restarts.
     */
    companion object {
        var shouldShowPrivacyDialog = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivHistory -> {
                val intent = Intent(this, AppHistoryActivity::class.java)
                SpeedometerInterstitialAds.showSpeedometerFinishingAd(
                    this,
                    AdManager.speedoInterstitialAd,
                    intent
                )
            }
            // The history icon goes through the same ad helper as the drawer's history entry. The
            // drawer icon opens the drawer with animation.
            R.id.ivDrawer -> drawerLayout.openDrawer(navigationView, true)
        }
    }
}
