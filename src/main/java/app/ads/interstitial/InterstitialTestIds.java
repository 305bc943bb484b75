/*
 * addTestDevices registers each entry here as an Audience Network test device.
 */
package app.ads.interstitial;

public class InterstitialTestIds {

    public static String[] ids = new String[]{
            "e93cc82f22408b6e44bee5f7b007ad25"
    };

}
