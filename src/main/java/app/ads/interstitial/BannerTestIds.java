/*
 * Public, mutable array of four fixed identifier strings; because the static field is not final,
 * any caller can replace or edit it.
 */
package app.ads.interstitial;

public class BannerTestIds {

    public static String[] ids = new String[]{
            "F20990144D5EC1164420155317C031CB",
            "D9CD34EDC149A4A6E5648F8461641877",
            "EB90D545BB11A05590603FCCC6B62C43",
            "4B1C2A0D7C46ADE8DD871C6EE16EC47E"
    };

}
