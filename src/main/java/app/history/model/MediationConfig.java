/*
 * Plain mutable settings object with seventeen fields: eight String ids, four doubles, and five
 * boolean flags. It has two constructors. The no-arg one leaves every field at its default, so
 * callers must fill it through setters. The all-arguments one fills every field in declaration
 * order. It has no logic, annotations or validation, so any consistency between the flags and the
 * ids is up to the code that fills and reads it.
 */
package app.history.model;

public class MediationConfig {
    /**
     * The eight id strings are null after the no-arg constructor until a setter or the full
     * constructor supplies them.
     */
    private String mediationAppId;
    private String mediationAppOpenId;
    private String mediationBannerId;
    private String mediationNativeId;
    private String mediationInterstitialId;
    private String mediationFbBannerId;
    private String mediationFbNativeId;
    private String mediationFbInterstitialId;
    /**
     * Timing and count values are doubles, so an int conversion truncates toward zero; for
     * example, (int) 2.9 is 2.
     */
    private double interstitialTime;
    private double admobInterstitialTime;
    /**
     * The five flags are false after the no-arg constructor, so an unfilled config reads as every
     * feature switched off.
     */
    private boolean shouldShowSplash;
    private boolean activeSubscription;
    private boolean shouldGiveAdmob;
    private boolean shouldControlCtr;
    /**
     * Declared as a double rather than an int, so fractional thresholds such as 2.5 can be stored.
     */
    private double clicksForFb;
    private double impressionsForFb;
    private boolean shouldLoadAppOpen;

    /**
     * Leaves Strings null, doubles 0.0 and booleans false. A public no-arg constructor also lets
     * reflection-based deserializers create the object before assigning its fields.
     */
    public MediationConfig() {
    }

    public double getAdmobInterstitialTime() {
        return admobInterstitialTime;
    }

    public double getClicksForFb() {
        return clicksForFb;
    }

    public double getImpressionsForFb() {
        return impressionsForFb;
    }

    public double getInterstitialTime() {
        return interstitialTime;
    }

    public String getMediationAppId() {
        return mediationAppId;
    }

    public String getMediationAppOpenId() {
        return mediationAppOpenId;
    }

    public String getMediationBannerId() {
        return mediationBannerId;
    }

    public String getMediationFbBannerId() {
        return mediationFbBannerId;
    }

    public String getMediationFbInterstitialId() {
        return mediationFbInterstitialId;
    }

    public String getMediationFbNativeId() {
        return mediationFbNativeId;
    }

    public String getMediationInterstitialId() {
        return mediationInterstitialId;
    }

    public String getMediationNativeId() {
        return mediationNativeId;
    }

    /**
     * Boolean getters use the is-prefix, so under JavaBeans naming isShouldControlCtr exposes the
     * property shouldControlCtr and isActiveSubscription exposes activeSubscription, matching the
     * field names.
     */
    public boolean isActiveSubscription() {
        return activeSubscription;
    }

    public boolean isShouldControlCtr() {
        return shouldControlCtr;
    }

    public boolean isShouldGiveAdmob() {
        return shouldGiveAdmob;
    }

    public boolean isShouldLoadAppOpen() {
        return shouldLoadAppOpen;
    }

    public boolean isShouldShowSplash() {
        return shouldShowSplash;
    }

    public void setActiveSubscription(boolean activeSubscription) {
        this.activeSubscription = activeSubscription;
    }

    /**
     * Stores the value as given, with no range check; negative numbers and NaN are kept unchanged.
     */
    public void setAdmobInterstitialTime(double admobInterstitialTime) {
        this.admobInterstitialTime = admobInterstitialTime;
    }

    public void setClicksForFb(double clicksForFb) {
        this.clicksForFb = clicksForFb;
    }

    public void setImpressionsForFb(double impressionsForFb) {
        this.impressionsForFb = impressionsForFb;
    }

    public void setInterstitialTime(double interstitialTime) {
        this.interstitialTime = interstitialTime;
    }

    public void setMediationAppId(String mediationAppId) {
        this.mediationAppId = mediationAppId;
    }

    public void setMediationAppOpenId(String mediationAppOpenId) {
        this.mediationAppOpenId = mediationAppOpenId;
    }

    public void setMediationBannerId(String mediationBannerId) {
        this.mediationBannerId = mediationBannerId;
    }

    public void setMediationFbBannerId(String mediationFbBannerId) {
        this.mediationFbBannerId = mediationFbBannerId;
    }

    public void setMediationFbInterstitialId(String mediationFbInterstitialId) {
        this.mediationFbInterstitialId = mediationFbInterstitialId;
    }

    public void setMediationFbNativeId(String mediationFbNativeId) {
        this.mediationFbNativeId = mediationFbNativeId;
    }

    public void setMediationInterstitialId(String mediationInterstitialId) {
        this.mediationInterstitialId = mediationInterstitialId;
    }

    public void setMediationNativeId(String mediationNativeId) {
        this.mediationNativeId = mediationNativeId;
    }

    public void setShouldControlCtr(boolean shouldControlCtr) {
        this.shouldControlCtr = shouldControlCtr;
    }

    /**
     * Each flag is set independently; no setter here updates or checks the related ids or flags.
     */
    public void setShouldGiveAdmob(boolean shouldGiveAdmob) {
        this.shouldGiveAdmob = shouldGiveAdmob;
    }

    public void setShouldLoadAppOpen(boolean shouldLoadAppOpen) {
        this.shouldLoadAppOpen = shouldLoadAppOpen;
    }

    public void setShouldShowSplash(boolean shouldShowSplash) {
        this.shouldShowSplash = shouldShowSplash;
    }

    /**
     * Parameters follow field declaration order. Long runs share a type (eight Strings, then two
     * doubles, then four booleans, two doubles and a boolean). A misordered argument therefore
     * compiles and lands in the wrong field; swapping interstitialTime and admobInterstitialTime,
     * for example, goes unnoticed.
     */
    public MediationConfig(String mediationAppId, String mediationAppOpenId, String mediationBannerId, String mediationNativeId, String mediationInterstitialId, String mediationFbBannerId, String mediationFbNativeId, String mediationFbInterstitialId, double interstitialTime, double admobInterstitialTime, boolean shouldShowSplash, boolean activeSubscription, boolean shouldGiveAdmob, boolean shouldControlCtr, double clicksForFb, double impressionsForFb, boolean shouldLoadAppOpen) {
        this.mediationAppId = mediationAppId;
        this.mediationAppOpenId = mediationAppOpenId;
        this.mediationBannerId = mediationBannerId;
        this.mediationNativeId = mediationNativeId;
        this.mediationInterstitialId = mediationInterstitialId;
        this.mediationFbBannerId = mediationFbBannerId;
        this.mediationFbNativeId = mediationFbNativeId;
        this.mediationFbInterstitialId = mediationFbInterstitialId;
        this.interstitialTime = interstitialTime;
        this.admobInterstitialTime = admobInterstitialTime;
        this.shouldShowSplash = shouldShowSplash;
        this.activeSubscription = activeSubscription;
        this.shouldGiveAdmob = shouldGiveAdmob;
        this.shouldControlCtr = shouldControlCtr;
        this.clicksForFb = clicksForFb;
        this.impressionsForFb = impressionsForFb;
        this.shouldLoadAppOpen = shouldLoadAppOpen;
    }
}
