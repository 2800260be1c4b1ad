/*
 * Gates the first launch on accepting the privacy policy. A stored "isAppFirstTime" flag in the
 * "Preferences" file sends returning users straight to the home screen, while first-time users
 * must tick the checkbox before Agree saves the flag and continues. The policy link opens the
 * viewer screen, and back leaves the whole task.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.fenteno.digital.hud.gps.app.R
import app.util.ThemeHelper

class AppPrivacyActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var sharedPreferences: SharedPreferences
    private var isAppFirstTime = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_privacy)
        initViews()
    }

    private fun initViews() {
        sharedPreferences = getSharedPreferences(
            "Preferences",
            Context.MODE_PRIVATE
        )
        // The default is true, so a fresh install without the key counts as a first launch. Once
        // the flag is false, this screen redirects on every launch.
        isAppFirstTime = sharedPreferences.getBoolean("isAppFirstTime", true)
        if (!isAppFirstTime) {
            moveToHome()
        }

        findViewById<CardView>(R.id.cvAgree).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(this)
    }


    private fun moveToHome() {
        startActivity(Intent(this, AppHomeNewActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        finish()
        finishAffinity()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvAgree -> {
                val dontShowCheck: CheckBox = findViewById(R.id.cbDontShow)
                // Without the checkbox ticked, Agree only shows a toast and nothing is saved.
                // apply() writes asynchronously, and navigation does not wait for it.
                if (dontShowCheck.isChecked) {
                    isAppFirstTime = false
                    sharedPreferences.edit()
                        .putBoolean("isAppFirstTime", isAppFirstTime)
                        .apply()
                    moveToHome()
                } else {
                    Toast.makeText(
                        this@AppPrivacyActivity,
                        "Please accept privacy policy first.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.tvPrivacyPolicy -> {
                startActivity(Intent(this, AppPrivacyViewerActivity::class.java))
            }
        }
    }

}
