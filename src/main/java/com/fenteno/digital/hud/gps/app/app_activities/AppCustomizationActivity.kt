/*
 * A settings screen that hands each choice to SavingHelper the moment it is made. Unit and theme
 * options come from two maps of view id to stored value, so a new option needs a map entry and a
 * matching view in the layout. The four switches start from stored values and write back on
 * change. The widget switch also starts or stops WidgetService, and turning it on passes through a
 * permission dialog first. Back, from the arrow or the system key, goes through an interstitial
 * helper that then opens the home screen.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.ads.SpeedometerInterstitialAds
import app.callback.PermissionListener
import app.dialogs.DrawOverPermissionDialog
import app.util.SavingHelper
import app.util.ThemeHelper
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_services.WidgetService
import com.google.android.material.color.MaterialColors
import com.suke.widget.SwitchButton

/**
 * The settings that SavingHelper keeps for the other screens: speed unit, theme, trip history,
 * speed alarm, keep screen on and the floating speed widget.
 */
class AppCustomizationActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before initViews reads it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var savingHelper: SavingHelper

    /**
     * Each tap stores this map's value, and showSelectedUnit walks the same map to highlight the
     * current unit.
     */
    private val unitViews = mapOf(
        R.id.tvKph to SavingHelper.SPEED_UNIT_KPH,
        R.id.tvMph to SavingHelper.SPEED_UNIT_MPH,
        R.id.tvKnot to SavingHelper.SPEED_UNIT_KNOT
    )

    /**
     * Six theme swatches, each storing its value on tap.
     */
    private val themeViews = mapOf(
        R.id.viewYellow to SavingHelper.THEME_YELLOW,
        R.id.viewRed to SavingHelper.THEME_RED,
        R.id.viewBlue to SavingHelper.THEME_BLUE,
        R.id.viewGreen to SavingHelper.THEME_GREEN,
        R.id.viewGray to SavingHelper.THEME_GRAY,
        R.id.viewOrange to SavingHelper.THEME_ORANGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so the inflated views already use the
        // stored theme.
        ThemeHelper.setActivityThemeFromPreferences(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_customization)
        savingHelper = SavingHelper(this)
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        unitViews.forEach { (id, unit) ->
            findViewById<TextView>(id).setOnClickListener {
                savingHelper.appSpeedoMeterUnit = unit
                // Repaints all three options so the previous choice loses its highlight.
                showSelectedUnit()
            }
        }
        // Shows the stored unit before any tap.
        showSelectedUnit()

        // A new theme shows once the screen is created again.
        themeViews.forEach { (id, theme) ->
            findViewById<View>(id).setOnClickListener {
                savingHelper.appTheme = theme
                recreate()
            }
        }

        findViewById<SwitchButton>(R.id.switchHistory).apply {
            // The stored state is applied before the listener is attached, so restoring it does
            // not write the preference back.
            isChecked = savingHelper.shouldGetHistory()
            setOnCheckedChangeListener { _, isChecked -> savingHelper.setHistoryPreferences(isChecked) }
        }
        findViewById<SwitchButton>(R.id.switchAlarm).apply {
            isChecked = savingHelper.speedometerSpeedAlarm
            setOnCheckedChangeListener { _, isChecked -> savingHelper.speedometerSpeedAlarm = isChecked }
        }
        findViewById<SwitchButton>(R.id.switchScreen).apply {
            isChecked = savingHelper.keepScreenStatus
            setOnCheckedChangeListener { _, isChecked -> savingHelper.keepScreenStatus = isChecked }
        }
        findViewById<SwitchButton>(R.id.switchWidget).apply {
            isChecked = savingHelper.widgetStatus
            // Turning on stores nothing yet; widgetStatus becomes true only once the overlay
            // permission is confirmed and the service starts.
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) askAndStartWidget() else stopWidget()
            }
        }
    }

    private fun showSelectedUnit() {
        // The selected unit gets the theme's colorPrimary, or transparent if that attribute does
        // not resolve; the others get transparent.
        unitViews.forEach { (id, unit) ->
            findViewById<TextView>(id).setBackgroundColor(
                if (unit == savingHelper.appSpeedoMeterUnit) MaterialColors.getColor(this, R.attr.colorPrimary, Color.TRANSPARENT) else Color.TRANSPARENT
            )
        }
    }

    /**
     * The widget draws over other apps, so the user is told first and sent to the system setting
     * when that permission is missing.
     */
    private fun askAndStartWidget() {
        val dialog = DrawOverPermissionDialog(this, object : PermissionListener {
            override fun onPermissionsGranted() {
                // Before Android M the overlay permission is granted at install, so only newer
                // versions need the runtime check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this@AppCustomizationActivity)) {
                    savingHelper.widgetStatus = true
                    startService(Intent(this@AppCustomizationActivity, WidgetService::class.java))
                } else {
                    // Opens the system overlay page for this app; widgetStatus is not set here, so
                    // the user must grant the permission there and turn the switch on again.
                    startActivity(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    )
                }
            }
        })
        // The switch then shows the saved status: off unless the widget started.
        dialog.setOnDismissListener {
            findViewById<SwitchButton>(R.id.switchWidget).isChecked = savingHelper.widgetStatus
        }
        dialog.show()
    }

    private fun stopWidget() {
        // Stored before stopping; stopService has no effect when the service is not running.
        savingHelper.widgetStatus = false
        stopService(Intent(this, WidgetService::class.java))
    }

    /**
     * Home finished itself when it opened this screen, so Back opens it again, as history does.
     */
    override fun onBackPressed() {
        // The helper finishes this screen and starts the home intent whether or not the ad manages
        // to show.
        SpeedometerInterstitialAds.showSpeedometerFinishingAd(
            this,
            AdManager.speedoInterstitialAd,
            Intent(this, AppHomeNewActivity::class.java)
        )
    }
}
