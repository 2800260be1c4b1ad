/*
 * Persists user settings in the private "MY_PREFS" SharedPreferences file: speed limit and alarm,
 * unit, mode, theme, sort order, dialog and service flags, and user and deep-link ids. Each
 * property's getter reads with a fixed default, and its setter writes through apply(). Nothing is
 * cached here, so each read returns the latest stored value, including writes made through other
 * objects that open the same file.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

class SavingHelper(private val mContext: Context) {

    /**
     * ServerPrefsHelper opens this same "MY_PREFS" file, so the key strings in both companions
     * share one namespace.
     */
    private val preferences: SharedPreferences = mContext.getSharedPreferences(
        MY_PREFS, Context.MODE_PRIVATE
    )
    /**
     * Defaults to true, so this returns true until setHistoryPreferences(false) has been stored.
     */
    fun shouldGetHistory(): Boolean = preferences.getBoolean(HISTORY_KEY, true)

    fun setHistoryPreferences(historyPreferences: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        preferences.edit().putBoolean(HISTORY_KEY, historyPreferences).apply()
    }

    var speedometerSpeedLimit: Int
        get() = preferences.getInt(SPEED_LIMIT_KEY, 100)
        set(speedometerSpeedLimit) {
            // Any exception from the edit is caught and dropped, so the caller gets no sign of
            // failure and the getter keeps returning the earlier value, or 100.
            try {
                preferences.edit().putInt(SPEED_LIMIT_KEY, speedometerSpeedLimit).apply()
            } catch (ignored: Exception) {
            }
        }

    var speedometerSpeedAlarm: Boolean
        get() = preferences.getBoolean(SPEED_ALARM_KEY, false)
        set(speedAlarm) = preferences.edit().putBoolean(SPEED_ALARM_KEY, speedAlarm).apply()

    var keepScreenStatus: Boolean
        get() = preferences.getBoolean(KEEP_SCREEN_KEY, false)
        set(keepScreen) = preferences.edit().putBoolean(KEEP_SCREEN_KEY, keepScreen).apply()

    var widgetStatus: Boolean
        get() = preferences.getBoolean(WIDGET_KEY, false)
        set(widgetRunning) = preferences.edit().putBoolean(WIDGET_KEY, widgetRunning).apply()

    /**
     * The !! only fails if a null is stored under MODE_KEY, because an absent key returns the
     * non-null default MODE_CAR.
     */
    var appSpeedometerMode: String
        get() = preferences.getString(MODE_KEY, MODE_CAR)!!
        set(mode) {
            try {
                preferences.edit().putString(MODE_KEY, mode).apply()
            } catch (ignored: Exception) {
            }
        }

    var appTheme: String
        get() = preferences.getString(THEME_KEY, THEME_YELLOW)!!
        set(theme) = preferences.edit().putString(THEME_KEY, theme).apply()

    /**
     * Uses the same key as ServerPrefsHelper.deepLinkingUrlId, so both properties read and write
     * one entry; "none" is returned when nothing is saved.
     */
    var deepLinkingUrlId: String
        get() = preferences.getString(LINKING_KEY, "none")!!
        set(userId) = preferences.edit().putString(LINKING_KEY, userId).apply()

    /**
     * The stored key text is "USER_ID_KEY1", not the constant's name; changing that string would
     * leave earlier saved ids unread.
     */
    var userLoginId: String
        get() = preferences.getString(USER_ID_KEY, "none")!!
        set(userId) = preferences.edit().putString(USER_ID_KEY, userId).apply()

    var sortingOrder: String
        get() = preferences.getString(SORT_KEY, SORT_ORDER_NAME)!!
        set(sortOrder) = preferences.edit().putString(SORT_KEY, sortOrder).apply()

    var sharingServiceStatus: Boolean
        get() = preferences.getBoolean(SHARING_SERVICE_KEY, false)
        set(shareServiceStatus) = preferences.edit().putBoolean(SHARING_SERVICE_KEY, shareServiceStatus).apply()

    /**
     * Both dialog flags read as true until false is stored.
     */
    var serviceDialogStatus: Boolean
        get() = preferences.getBoolean(DIALOG_KEY, true)
        set(status) = preferences.edit().putBoolean(DIALOG_KEY, status).apply()

    var privacyDialogStatus: Boolean
        get() = preferences.getBoolean(DIALOG_KEY_POLICY, true)
        set(policyDialogStatus) = preferences.edit().putBoolean(DIALOG_KEY_POLICY, policyDialogStatus).apply()

    var isSpeedometerDigitalModel: Boolean
        get() = preferences.getBoolean(METER_KEY, true)
        set(isDigital) = preferences.edit().putBoolean(METER_KEY, isDigital).apply()

    var appSpeedoMeterUnit: String
        get() = preferences.getString(UNIT_KEY, SPEED_UNIT_KPH)!!
        set(unit) = preferences.edit().putString(UNIT_KEY, unit).apply()

    companion object {
        val SPEED_UNIT_MPH = "mph"
        val SPEED_UNIT_KPH = "kph"
        val SPEED_UNIT_KNOT = "knot"
        val DISTANCE_UNIT_MPH = "mi"
        val DISTANCE_UNIT_KPH = "km"
        val DISTANCE_UNIT_KNOT = "nm"

        val MODE_WALK = "walk"
        val MODE_BICYCLE = "bicycle"
        val MODE_CAR = "car"

        val THEME_YELLOW = "SpeedometerApp"
        val THEME_RED = "SpeedometerRed"
        val THEME_BLUE = "SpeedometerBlue"
        val THEME_GREEN = "SpeedometerGreen"
        val THEME_GRAY = "SpeedometerGray"
        val THEME_ORANGE = "SpeedometerOrange"

        val SORT_ORDER_NAME = "name"
        val SORT_ORDER_MAX = "max"
        val SORT_ORDER_AVG = "avg"
        val SORT_ORDER_DISTANCE = "dist"

        // Preferences key codes
        val MY_PREFS = "MY_PREFS"
        val METER_KEY = "METER_KEY"
        val UNIT_KEY = "UNIT_KEY"
        val HISTORY_KEY = "HISTORY_KEY"
        val SPEED_LIMIT_KEY = "SPEED_LIMIT_KEY"
        val SPEED_ALARM_KEY = "SPEED_ALARM_KEY"
        val KEEP_SCREEN_KEY = "KEEP_SCREEN_KEY"
        val WIDGET_KEY = "WIDGET_KEY"
        val MODE_KEY = "MODE_KEY"
        val THEME_KEY = "THEME_KEY"
        val USER_ID_KEY = "USER_ID_KEY1"
        val LINKING_KEY = "LINKING_KEY"
        val SHARING_SERVICE_KEY = "SHARING_SERVICE_KEY"
        val DIALOG_KEY = "DIALOG_APP"
        val SORT_KEY = "SORT_KEY"
        val DIALOG_KEY_POLICY = "DIALOG_APP_POLICY"
    }
}
