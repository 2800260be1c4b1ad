// Stand-in for Firebase Dynamic Links (a link-shortening service): short links are made in this
// process and kept in a process-wide map from short link to long link, and resolving a link
// gives back the deep link (the long link's "link" parameter) it was made from.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseDynamicLinks instance;

    private final Map<String, String> shortToLong = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** Stores longLink under a new short link on the domain prefix and returns the short link. */
    synchronized Uri shorten(String domainUriPrefix, Uri longLink) {
        String shortLink;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 17; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            shortLink = domainUriPrefix.replaceAll("/+$", "") + "/" + code;
        } while (shortToLong.containsKey(shortLink));
        shortToLong.put(shortLink, longLink.toString());
        return Uri.parse(shortLink);
    }

    /**
     * The deep link of the intent's data: the target a short link made here was made from, or
     * else the data itself; null data when the intent carries none.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return data == null ? Tasks.forResult(null) : getDynamicLink(data);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        String longLink;
        synchronized (this) {
            longLink = shortToLong.get(dynamicLinkUri.toString());
        }
        Uri deepLink = longLink == null ? dynamicLinkUri : Uri.parse(Uri.parse(longLink).getQueryParameter("link"));
        return Tasks.forResult(new PendingDynamicLinkData(deepLink));
    }
}
