/*
 * Swaps one of Typeface's static font fields by reflection so later uses of that default family
 * get a font loaded from assets.
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import java.lang.reflect.Field

class FontHelper {

    companion object {

        fun replaceExistingFont(
                androidTypefaceName: String?, typeface: Typeface?) {
            try {
                // The field is static, so set takes null as receiver; failures such as an unknown
                // field name are printed and change nothing.
                val field: Field = Typeface::class.java
                        .getDeclaredField(androidTypefaceName)
                field.isAccessible = true
                field.set(null, typeface)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setDefaultFont(
                context: Context,
                replaceFontWithThisAndroidTypefaceName: String?,
                assetsPathLocatingTheFontFile: String?) {
            // The asset font is created before replaceExistingFont runs, outside its try block.
            replaceExistingFont(replaceFontWithThisAndroidTypefaceName,
                    Typeface.createFromAsset(context.assets,
                            assetsPathLocatingTheFontFile))
        }
    }

}
