// Stand-in for Google Mobile Ads' LoadAdError: the error every load of the ad stand-in reports.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    static final String DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * Ads never fill here: posts the no-fill error to the main looper, as the service answers a
     * load asynchronously on the main thread. For the other stand-in ad classes.
     */
    public static void postNoFill(Callback callback) {
        LoadAdError noFill = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(noFill));
    }

    /** Receives the error that postNoFill posts. */
    public interface Callback {
        void onFailed(LoadAdError error);
    }
}
