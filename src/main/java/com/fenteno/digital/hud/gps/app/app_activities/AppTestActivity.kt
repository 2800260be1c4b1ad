/*
 * Test screen that inflates activity_app_test, then creates the API and server-preference helpers
 * in initViews before calling signUpUserUsingEmail. The helpers are lateinit, so initViews must
 * run before any code that uses them.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.room.api.RoomApiHelper
import app.util.ServerPrefsHelper
import com.fenteno.digital.hud.gps.app.R

class AppTestActivity : AppCompatActivity() {
    private val TAG = "TestLogger:"
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper

    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)
    }

    private fun signUpUserUsingEmail() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_test)
        initViews()
        signUpUserUsingEmail()
    }
}
