/*
 * Stores sign-up and server settings in the same private "MY_PREFS" file that SavingHelper uses.
 * Getters fall back to fixed defaults, or to string resources for the server host and auth URL.
 * Writes go through apply(), and no value is cached, so every read reflects the latest stored
 * entry.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.fenteno.digital.hud.gps.app.R

class ServerPrefsHelper(private val mContext: Context) {
    private val preferences: SharedPreferences = mContext.getSharedPreferences(
        MY_PREFS, Context.MODE_PRIVATE
    )

    val signUpToken: String
        get() = preferences.getString(SIGN_UP_TOKEN_KEY, "none")!!

    fun setSignUpToken(token: String) {
        preferences.edit().putString(SIGN_UP_TOKEN_KEY, token).apply()
    }

    /**
     * Reads as MODE_GOOGLE_SIGN_UP until a mode is stored.
     */
    var signUpMode: String
        get() = preferences.getString(SIGN_UP_MODE_KEY, MODE_GOOGLE_SIGN_UP)!!
        set(mode) {
            preferences.edit().putString(SIGN_UP_MODE_KEY, mode).apply()
        }

    val isUserSignedIn: Boolean
        get() = preferences.getBoolean(IS_LOGIN_KEY, false)

    fun setUserSignedInStatus(isSignIn: Boolean) {
        preferences.edit().putBoolean(IS_LOGIN_KEY, isSignIn).apply()
    }

    /**
     * Shares LINKING_KEY with SavingHelper.deepLinkingUrlId, so a write through either class
     * changes what both read.
     */
    var deepLinkingUrlId: String
        get() = preferences.getString(LINKING_KEY, "none")!!
        set(userId) {
            preferences.edit().putString(LINKING_KEY, userId).apply()
        }

    /**
     * Until a host is stored, the default comes from R.string.server_host on each read; once
     * stored, the saved value replaces it.
     */
    var serverHost: String
        get() = preferences.getString(
            SERVER_HOST_KEY,
            mContext.getString(R.string.server_host)
        )!!
        set(host) {
            preferences.edit().putString(SERVER_HOST_KEY, host).apply()
        }

    var serverAuth: String
        get() = preferences.getString(
            SERVER_AUTH_KEY,
            mContext.getString(R.string.server_auth_url)
        )!!
        set(authUrl) {
            preferences.edit().putString(SERVER_AUTH_KEY, authUrl).apply()
        }

    companion object {
        val MODE_EMAIL_SIGN_UP = "MODE_EMAIL_SIGN_UP"
        val MODE_GOOGLE_SIGN_UP = "MODE_GOOGLE_SIGN_UP"

        // Preferences key codes
        private val MY_PREFS = "MY_PREFS"
        private val SIGN_UP_TOKEN_KEY = "SIGN_UP_TOKEN_KEY"
        private val SIGN_UP_MODE_KEY = "SIGN_UP_MODE_KEY"
        private val IS_LOGIN_KEY = "IS_LOGIN_KEY"
        val LINKING_KEY = "LINKING_KEY"

        // Server key codes
        val SERVER_HOST_KEY = "SERVER_HOST_KEY"
        val SERVER_AUTH_KEY = "SERVER_AUTH_KEY"
    }
}
