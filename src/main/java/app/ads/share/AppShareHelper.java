package app.ads.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a link to this app's store page through the system share sheet.
 */
public class AppShareHelper {

    private final Activity activity;

    public AppShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
