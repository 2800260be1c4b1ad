package app.util

/**
 * Number parsing for values the server sends as text, such as a user's distance.
 */
object StringUtils {

    /**
     * Text that is not a number counts as 0.
     */
    fun getDoubleFromString(value: String): Double = value.toDoubleOrNull() ?: 0.0
}
