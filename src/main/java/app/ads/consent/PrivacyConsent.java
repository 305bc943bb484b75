package app.ads.consent;

import android.content.Context;

/**
 * The user's consent to personalised ads, kept in preferences for the ad networks to read.
 */
public class PrivacyConsent {

    private static final String PREFS = "privacy_consent";
    private static final String KEY = "consent";

    public static void setConsent(Context context, boolean consent) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, consent).apply();
    }
}
