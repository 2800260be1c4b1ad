/*
 * Signs the user in with Google, registers the account with the app's server, and then opens
 * AppSharingActivity. onCreate applies the theme, wires the views and helpers, may show a privacy
 * dialog and builds the Google sign-in client. onStart skips straight to the sharing screen when
 * the stored preferences already hold a signed-in flag and a real token. Tapping the Google card
 * launches the sign-in intent. The result comes back through onActivityResult to
 * serverAuthWithGoogle, whose server callback hands the returned token to updateServerUserInfo,
 * which stores it in ServerPrefsHelper before moving on. Back navigation picks a home screen from
 * the shared isFromHome flag.
 */
package com.fenteno.digital.hud.gps.app.app_activities_new

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.fenteno.digital.hud.gps.app.R
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeActivity
import com.fenteno.digital.hud.gps.app.app_activities.AppHomeNewActivity
import com.tuyenmonkey.mkloader.MKLoader
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import app.dialogs.PrivacyPolicyDialog
import app.callback.CompletionListener
import app.model.userlist.UserListResponse
import app.model.userlist.UserListItem
import app.history.model.UserInfo
import app.room.api.RoomApiHelper
import app.room.callbacks.AuthCallback
import app.util.ThemeHelper
import app.util.DeepLinkGenerator
import app.util.SavingHelper
import app.util.ServerPrefsHelper

class AppSignInActivity  : AppCompatActivity(),View.OnClickListener {

    private val TAG:String = "CustonSigningLog:"
    private val AUTH_ID = "000000000000-placeholder.apps.googleusercontent.com"
    /**
     * Stays null if initSignInSdks fails. In that case the !! in proceedSignInWithGoogle throws,
     * the exception is swallowed, and tapping the Google card does nothing.
     */
    private var googleSignInClient:GoogleSignInClient? = null
    private lateinit var appRetrofitHelper: RoomApiHelper
    private lateinit var firebaseDatabaseReference  : DatabaseReference
    private lateinit var googleSignInBtn: SignInButton
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and defaults to true; this
         * class only reads it, in onBackPressed.
         */
        var isFromHome = true
    }
    private fun initSignInSdks() {
        try {
            // Default sign-in options plus an ID token for the web client id
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
            googleSignInClient = GoogleSignInClient(this, options)
        }catch (e : Exception){
        }
    }

    /**
     * Set in initViews during onCreate. onStart reads serverPrefsHelper, which works because
     * onCreate always runs before onStart.
     */
    private lateinit var serverPrefsHelper: ServerPrefsHelper
    private lateinit var savingHelper: SavingHelper

    private fun initViews() {
        appRetrofitHelper = RoomApiHelper(this)
        serverPrefsHelper = ServerPrefsHelper(this)
        savingHelper = SavingHelper(this)

        // Points at the "Users" node of the Firebase Realtime Database.
        firebaseDatabaseReference = FirebaseDatabase.getInstance().getReference("Users")

        googleSignInBtn = findViewById<SignInButton>(R.id.googleSignInBtn)
        findViewById<CardView>(R.id.cvGoogle).setOnClickListener(this)
        findViewById<CardView>(R.id.cvEmail).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }
    /**
     * Replaces the default back behaviour and never calls super. Both branches open a home screen
     * and finish this one: true opens AppHomeNewActivity and false opens AppHomeActivity.
     */
    override fun onBackPressed() {
        Log.d("BackLog:","onBackPressed: Backing: $isFromHome")
        if(isFromHome){
            startActivity(Intent(this,AppHomeNewActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this,AppHomeActivity::class.java))
            finish()
        }
    }
    override fun onClick(v: View?) {
        // A null view or any other id does nothing. The email card opens AppEmailSignUpActivity
        // without finishing this screen.
        when(v?.id){
            R.id.cvGoogle -> proceedSignInWithGoogle()
            R.id.cvEmail -> {
                startActivity(Intent(this,AppEmailSignUpActivity::class.java))
            }
        }
    }

    private fun showPrivacySignInDialog() {
        // The dialog appears only when the saved status is true. Errors while showing it are
        // printed, not thrown.
        val showPrivacyStatus = savingHelper.privacyDialogStatus
        if(showPrivacyStatus){
            try{
                val  privacyDialog = PrivacyPolicyDialog(this)
                privacyDialog.show()
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }
    private fun proceedSignInWithGoogle() {
        try {
            // Request code 1 must match the check in onActivityResult, or the result is ignored.
            startActivityForResult(googleSignInClient!!.signInIntent, 1)
        }catch (ex: Exception){
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are left to super.
        if (requestCode == 1) {
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. The catch only
                // logs that, so the loader is never shown.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException::class.java)!!
                Log.d(TAG, "Auth with google:" + account)
                findViewById<MKLoader>(R.id.googleLoading).visibility = View.VISIBLE
                serverAuthWithGoogle(account)
            } catch (e: ApiException) {
                Log.d(TAG, "Google sign in failed", e)
            }
        }
    }
    private fun serverAuthWithGoogle(account: GoogleSignInAccount?) {
        try {
            // An account without an email makes no server call. One without a display name signs
            // up under its email.
            val email = account!!.email
            if(email != null){
                appRetrofitHelper.signUpUserWithGoogle(email, account.displayName ?: email, object : AuthCallback {
                    override fun onSignedSuccess(signUpModel: UserListResponse?) {
                        // Only a non-null response hides the loader and continues. The token and
                        // the first entry of the returned user list go on to updateServerUserInfo.
                        if(signUpModel != null) {
                            findViewById<MKLoader>(R.id.googleLoading).visibility = View.GONE
                            Log.d(TAG, "Google With Server Success : " +signUpModel.message.toString())
                            val token = signUpModel.token
                            updateServerUserInfo(token, signUpModel.user[0])
                            Toast.makeText(this@AppSignInActivity, "Successfully signed in.", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On failure the loader is hidden and the user stays on this screen to try
                    // again.
                    override fun onSignedFailed(msg: String?) {
                        Log.d(TAG, "Google With Server Failed: ${msg!!}")
                        findViewById<MKLoader>(R.id.googleLoading).visibility = View.GONE
                        Toast.makeText(this@AppSignInActivity, "Cannot sign up user.\nTry again later.",
                            Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }catch (e : Exception){
        }
    }
    private fun updateServerUserInfo(token: String, userModel: UserListItem?) {
        Log.d(TAG, " updateServerUserInfo: Token $token")
        // A null user stores nothing and stays here. Otherwise the mode, token and signed-in flag
        // are saved before navigating, so a later onStart can skip sign-in.
        if(userModel != null) {
            serverPrefsHelper.signUpMode = ServerPrefsHelper.MODE_GOOGLE_SIGN_UP
            serverPrefsHelper.setSignUpToken(token)
            serverPrefsHelper.setUserSignedInStatus(true)
            moveToSharingActivity()
        }
    }


    /**
     * Requests a login deep link for the user's id. A non-null link id is saved to SavingHelper
     * before moving on; a failure only shows a toast.
     */
    private fun addDeepLinkingForUser(userModel: UserInfo) {
        val deepLinkGenerator = DeepLinkGenerator.getInstance()
        deepLinkGenerator.generateDeepLinkForLogin(this,
            userModel.userId.toInt(),
            object : CompletionListener {
                override fun onComplete(status: Boolean, linkId: String?) {
                    Log.d(TAG,"Deep Linking Success: $linkId")

                    if (linkId != null) {
                        savingHelper.deepLinkingUrlId = linkId
                        moveToSharingActivity()
                    }
                }

                override fun onFailed(status: Boolean) {
                    Log.d(TAG,"Deep Linking Failed: $status")

                    Toast.makeText(this@AppSignInActivity,"Sign In Failed.\nTry again.", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun moveToSharingActivity() {
        startActivity(Intent(this,AppSharingActivity::class.java))
        // Finishing removes the sign-in screen from the back stack, so Back from the sharing
        // screen does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setActivityThemeFromPreferences(this)
        setContentView(R.layout.activity_app_sign_in)
        initViews()
        // The privacy dialog is shown before the sign-in client is built.
        showPrivacySignInDialog()
        initSignInSdks()
    }
    override fun onStart() {
        super.onStart()
        val token = serverPrefsHelper.signUpToken
        // Both conditions must hold; a token equal to the string "none" counts as not signed in,
        // even if the flag is set.
        if(serverPrefsHelper.isUserSignedIn
            && token != "none"){
            moveToSharingActivity()
        }
    }
}
