/*
 * Applies the colour theme saved in SavingHelper to a context by matching the stored value against
 * six theme constants.
 */
package app.util

import android.content.Context
import com.fenteno.digital.hud.gps.app.R

class ThemeHelper {

    companion object {

        fun setActivityThemeFromPreferences(mContext: Context) {

            var savingHelper = SavingHelper(mContext)

            var selectedTheme = savingHelper.appTheme

            // A value matching none of the six constants leaves the context's current theme
            // untouched; setTheme affects only views inflated after it, so this must run before
            // content is set.
            if (selectedTheme == SavingHelper.THEME_YELLOW) {

                mContext.setTheme(R.style.Theme_SpeedometerApp)

            } else if (selectedTheme == SavingHelper.THEME_RED) {

                mContext.setTheme(R.style.Theme_SpeedometerRed)

            } else if (selectedTheme == SavingHelper.THEME_BLUE) {

                mContext.setTheme(R.style.Theme_SpeedometerBlue)

            } else if (selectedTheme == SavingHelper.THEME_GREEN) {

                mContext.setTheme(R.style.Theme_SpeedometerGreen)

            } else if (selectedTheme == SavingHelper.THEME_GRAY) {

                mContext.setTheme(R.style.Theme_SpeedometerGray)

            } else if (selectedTheme == SavingHelper.THEME_ORANGE) {

                mContext.setTheme(R.style.Theme_SpeedometerOrange)

            }

        }
    }
}
