/*
 * Email sign-up form. A tap on the cvEmail card runs validateUserCredentials, which trims the
 * three fields and checks them in a fixed order, showing a toast for the first failure. Input that
 * passes goes to callForAuthentication, which disables the card, shows the loader and sends the
 * sign-up request. On success, the token and the first returned user go to updateServerUserInfo,
 * which records email mode, the token and signed-in status in ServerPrefsHelper, then opens
 * AppSharingActivity and finishes this screen. The eye icon toggles password masking through
 * isPasswordVisible.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import app.model.userlist.UserListItem
import app.model.userlist.UserListResponse
import app.room.api.RoomApiHelper
import app.room.callbacks.AuthCallback
import app.util.SavingHelper
import app.util.ServerPrefsHelper
import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader

class AppEmailSignUpActivity : AppCompatActivity(), View.OnClickListener {
    private val TAG = "SignUpLog:"
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    private lateinit var savingHelper: SavingHelper
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private var isPasswordVisible: Boolean = false

    private fun callForAuthentication(name: String, email: String, password: String) {
        try {
            Log.d(TAG, "callForAuthentication: Entered")

            // Disabling the card stops a second request while one is in flight. Both callbacks
            // re-enable it.
            findViewById<CardView>(R.id.cvEmail).isEnabled = false
            findViewById<MKLoader>(R.id.emailLoading).visibility = View.VISIBLE

            appRetrofitHelper.signUpUserWithEmail(email, password, name, object : AuthCallback {
                override fun onSignedSuccess(userListResponse: UserListResponse?) {
                    try {
                        if (userListResponse != null) {
                            Log.d(TAG, "onSignedSuccess : ${userListResponse.message.toString()}")
                            val token = userListResponse.token
                            // Only the first user in the response is used. An empty list throws,
                            // and the catch below only logs the error.
                            val userListItem = userListResponse.user[0] as UserListItem
                            // This call may start the next screen and finish this activity before
                            // the loader is hidden on the next line.
                            updateServerUserInfo(token, userListItem)
                            findViewById<MKLoader>(R.id.emailLoading).visibility = View.GONE
                        } else {
                            Log.d(TAG, "onSignedSuccess: Model is null")
                            Toast.makeText(
                                this@AppEmailSignUpActivity,
                                "Cannot sign up user.\nTry again with different credentials.",
                                Toast.LENGTH_SHORT
                            ).show()
                            findViewById<MKLoader>(R.id.emailLoading).visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "onSignedSuccess: ${e.localizedMessage}")
                    }
                    // Runs after both the normal path and a caught exception, so the card is
                    // usable again for another attempt.
                    findViewById<CardView>(R.id.cvEmail).isEnabled = true
                }

                override fun onSignedFailed(message: String?) {
                    Log.d(TAG, "onSignedFailed : ${message!!}")
                    Toast.makeText(
                        this@AppEmailSignUpActivity,
                        "Cannot sign up user.\nTry again with different credentials.",
                        Toast.LENGTH_SHORT
                    ).show()
                    findViewById<MKLoader>(R.id.emailLoading).visibility = View.GONE
                    findViewById<CardView>(R.id.cvEmail).isEnabled = true
                }
            })
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)
        savingHelper = SavingHelper(this)

        findViewById<EditText>(R.id.etUserName).requestFocus()
        findViewById<ImageView>(R.id.ivViewer).setOnClickListener(this)
        findViewById<CardView>(R.id.cvEmail).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * finish removes the sign-up form from the back stack, so back from the sharing screen does
     * not return here.
     */
    private fun moveToSharingActivity() {
        try {
            startActivity(Intent(this, AppSharingActivity::class.java))
            finish()
        } catch (e: Exception) {
        }
    }

    private fun updateServerUserInfo(token: String, userListItem: UserListItem?) {
        try {
            Log.d(TAG, " updateServerUserInfo: Token $token")
            // A null user skips saving and navigation, leaving the user on the form with the
            // loader already hidden by the caller.
            if (userListItem != null) {
                /*Updating Token*/
                serverPrefsHelper.signUpMode = ServerPrefsHelper.MODE_EMAIL_SIGN_UP
                serverPrefsHelper.setSignUpToken(token)
                serverPrefsHelper.setUserSignedInStatus(true)
                moveToSharingActivity()
            }
        } catch (e: Exception) {
        }
    }

    private fun validateUserCredentials() {
        val name = findViewById<EditText>(R.id.etUserName).text.toString().trim()
        val email = findViewById<EditText>(R.id.etUserEmail).text.toString().trim()
        val password = findViewById<EditText>(R.id.etUserPassword).text.toString().trim()
        // Checks run in order and only the first failure is reported. For example, name "A" with
        // password "ab" shows only the username message. Trimming means "  x  " counts as length
        // 1.
        when {
            name.isNotEmpty() && email.isNotEmpty() && password.isNotEmpty() -> {
                when {
                    name.length <= 1 -> {
                        Toast.makeText(
                            this@AppEmailSignUpActivity,
                            "Username must contain atleast 2 characters.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // A length of 3 or less fails, so at least four characters are required.
                    password.length <= 3 -> {
                        Toast.makeText(
                            this@AppEmailSignUpActivity,
                            "Password must be greater than 3 characters.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    !isValidEmail(email) -> {
                        Toast.makeText(
                            this@AppEmailSignUpActivity,
                            "Please enter valid email id.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        callForAuthentication(name, email, password)
                    }
                }
            }
            else -> {
                Toast.makeText(
                    this@AppEmailSignUpActivity, "Please enter complete details.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_email_sign_up)
        initViews()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivViewer -> {
                try {
                    // A null transformation method shows the password as plain text. viewLine is
                    // hidden while the password is visible and shown again when it is masked.
                    if (!isPasswordVisible) {
                        isPasswordVisible = true
                        findViewById<View>(R.id.viewLine).visibility = View.GONE
                        findViewById<EditText>(R.id.etUserPassword).transformationMethod = null
                    } else {
                        isPasswordVisible = false
                        findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.etUserPassword).transformationMethod =
                            PasswordTransformationMethod()
                    }
                } catch (e: Exception) {
                }
            }
            R.id.cvEmail -> {
                validateUserCredentials()
            }
            // The back icon uses the default back behaviour, which closes this activity.
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }
}
