/*
 * Builds Firebase short dynamic links that carry app data as query parameters and reports each
 * result through a CompletionListener. Each public generate method assembles a long link, passes
 * it with a domain prefix and Android parameters to the Firebase builder, then requests a short
 * link asynchronously. The result arrives later on that method's private listener pair, which
 * hands the short link string to onComplete or signals onFailed. A single shared instance is
 * reached through getInstance.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.fenteno.digital.hud.gps.app.R
import app.callback.CompletionListener

class DeepLinkGenerator {

    companion object {
        private var INSTANCE: DeepLinkGenerator? = null

        /**
         * Creates the instance on the first call that finds it null and returns the stored one on
         * later calls.
         */
        fun getInstance(): DeepLinkGenerator {
            if (INSTANCE == null) {
                synchronized(this) {
                    INSTANCE = DeepLinkGenerator()
                }
            }
            return INSTANCE!!
        }
    }

    /**
     * Encodes type and id into the long link's query, e.g. type room and id 7 add &type=room&id=7,
     * then returns at once; the caller learns the short link only through the listener. The
     * Android parameters set minimum version 1 and a store-page fallback URL.
     */
    fun generateDeepLink(
            context: Context,
            type: String,
            id: Int,
            listener: CompletionListener
    ) {

        val newUrl = "https://"  +"yourapp.page.link" + "?link=https://yourapp.com" +
                "&type=$type" + "&id=$id" + "&ofl=https://yourapp.com"

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(newUrl))
                .setDomainUriPrefix("https://yourapp.page.link")
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("android.package.name")
                        .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id="))
                        .setMinimumVersion(1)
                        .build())
                .buildShortDynamicLink().addOnSuccessListener(DeepLinkSuccessListener(listener)).addOnFailureListener(DeepLinkFailureListener(listener))

    }


    /**
     * Same flow for a login link carrying the integer userId, e.g. 42 gives ?userId=42; here the
     * minimum version is 2 and the fallback URL comes from the rate-app string resource, which is
     * the only use of the context.
     */
    fun generateDeepLinkForLogin(mContext: Context, userId: Int, listener: CompletionListener) {

        val newUrl = "https://"  + "login-links.example" + "?userId=$userId"+"&ofl=https://login-site.example" //long link
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(newUrl))
                .setDomainUriPrefix("https://speedometer7441.page.link")
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(Uri.parse(mContext.getString(R.string.rate_app_string )))
                                .setMinimumVersion(2)
                                .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener(
                        LoginDeepLinkSuccessListener(
                                listener
                        )
                ).addOnFailureListener(LoginDeepLinkFailureListener(listener))

    }

    /**
     * Same as the login variant except that userId is a String joined into the query by plain
     * concatenation, and a different host and domain prefix are used.
     */
    fun generateDeepLinkForLoginSample(mContext: Context, userId: String, listener: CompletionListener) {

        val newUrl = "https://"  + "sample-links.example" + "?userId=$userId"+"&ofl=https://sample-site.example" //long link
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(newUrl))
                .setDomainUriPrefix("https://sample-links.example")
                .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(Uri.parse(mContext.getString(R.string.rate_app_string)))
                                .setMinimumVersion(2)
                                .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener(
                        SampleDeepLinkSuccessListener(
                                listener
                        )
                ).addOnFailureListener(SampleDeepLinkFailureListener(listener))

    }


    /**
     * Success handler for generateDeepLink: converts the returned short link Uri to a string and
     * passes it with true to onComplete.
     */
    private class DeepLinkSuccessListener(mListener: CompletionListener) :
            OnSuccessListener<ShortDynamicLink> {
        val listener = mListener
        override fun onSuccess(result: ShortDynamicLink) {
            val shortLink = result.shortLink.toString()
            Log.d("DeepLogger:", "generateDeepLink success $shortLink")
            listener.onComplete(true, shortLink)
        }
    }

    /**
     * Failure handler: logs the exception message and calls onFailed with false; the exception
     * itself is not forwarded to the listener.
     */
    private class DeepLinkFailureListener(mListener: CompletionListener) :
            OnFailureListener {
        val listener = mListener
        override fun onFailure(e: Exception) {
            Log.d("DeepLogger:", "generateDeepLink fail ${e.message}")
            listener.onFailed(false)
        }
    }

    /**
     * Login success handler; behaves like DeepLinkSuccessListener and differs only in its log
     * text.
     */
    private class LoginDeepLinkSuccessListener(mListener: CompletionListener) :
            OnSuccessListener<ShortDynamicLink> {
        val listener = mListener
        override fun onSuccess(result: ShortDynamicLink) {
            val shortLink = result.shortLink.toString()
            Log.d("DeepLogger:", "generateDeepLink success Sh: $shortLink")
            listener.onComplete(true, shortLink)
        }
    }

    /**
     * Login failure handler, with the same behaviour as DeepLinkFailureListener.
     */
    private class LoginDeepLinkFailureListener(mListener: CompletionListener) :
            OnFailureListener {
        val listener = mListener
        override fun onFailure(e: Exception) {
            Log.d("DeepLogger:", "generateDeepLink fail ${e.message}")
            listener.onFailed(false)
        }
    }

    /**
     * Sample success handler, with the same behaviour as the login one.
     */
    private class SampleDeepLinkSuccessListener(mListener: CompletionListener) :
            OnSuccessListener<ShortDynamicLink> {
        val listener = mListener
        override fun onSuccess(result: ShortDynamicLink) {
            val shortLink = result.shortLink.toString()
            Log.d("DeepLogger:", "generateDeepLink success Sh: $shortLink")
            listener.onComplete(true, shortLink)
        }
    }

    /**
     * Sample failure handler, with the same behaviour as the other failure listeners.
     */
    private class SampleDeepLinkFailureListener(mListener: CompletionListener) :
            OnFailureListener {
        val listener = mListener
        override fun onFailure(e: Exception) {
            Log.d("DeepLogger:", "generateDeepLink fail ${e.message}")
            listener.onFailed(false)
        }
    }
}
