/*
 * Shows a subscription screen where each of the three plan cards starts a purchase through
 * BillingManager, and where both the back arrow and the system back button close the screen.
 * onCreate inflates the layout before initViews runs. initViews creates the billing helpers and
 * registers this activity as the one click listener, so onClick dispatches by view id.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.fenteno.digital.hud.gps.app.R
import app.ads.BillingManager
import app.ads.BillingPreferences

class AppSubscriptionsActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var purchaseHelper: BillingPreferences
    private lateinit var appBillingHelper: BillingManager

    private fun initViews() {

        // The helpers are created before any click listener is attached, so onClick never reaches
        // an uninitialized lateinit field.
        appBillingHelper = BillingManager(this)
        purchaseHelper = BillingPreferences(this)


        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<CardView>(R.id.cvOneMonth).setOnClickListener(this)
        findViewById<CardView>(R.id.cvSixMonth).setOnClickListener(this)
        findViewById<CardView>(R.id.cvOneYear).setOnClickListener(this)

        // Any exception while setting the header animation to loop is swallowed, so the screen
        // still opens.
        try {
            findViewById<LottieAnimationView>(R.id.animHeader).loop(true)
        } catch (e: Exception){}
    }

    private fun moveToPremiumActivity() {
        finish()
    }


    /**
     * super is not called; finish() alone closes the activity.
     */
    override fun onBackPressed() {
        moveToPremiumActivity()
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id matches no branch, and the click does nothing.
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.cvOneMonth -> {
                appBillingHelper.subscribeOneMonthPackage()
            }
            R.id.cvSixMonth -> {
                appBillingHelper.subscribeSixMonthPackage()
            }
            R.id.cvOneYear -> {
                appBillingHelper.subscribeOneYearPackage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_subscriptions)
        initViews()
    }
}
