package app.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garviria.animatedstory.util.billing.GoodsCatalog;
import com.prilaren.utils.AppContextHolder;

import app.dialog.SingleVipDialog;

/**
 * The link to the companion StoryArt app: whether it is installed and current, its store page, the
 * result handed back when the animated editor was opened from it, and the prompt shown when a
 * locked animated item is tapped.
 */
public class StoryArtConfigManager {

    public static final String STORY_ART_PACKAGE = "com.garviria.storyart";
    public static final String EXTRA_STORY_ART_ID = "storyArtId";
    private static final int MIN_VERSION_CODE = 1;

    private static final StoryArtConfigManager instance = new StoryArtConfigManager();

    /**
     * The value the StoryArt app handed in when it opened this editor; empty when opened from
     * here.
     */
    public String cachedValue;

    /**
     * When set, leaving the save screen asks through StoryArtBackDialog.
     */
    public boolean forceShow;

    public static StoryArtConfigManager getInstance() {
        return instance;
    }

    /**
     * The installed StoryArt version code, or -1 when it is not installed.
     */
    public int getInstalledVersionCode() {
        try {
            PackageInfo info = AppContextHolder.context.getPackageManager().getPackageInfo(STORY_ART_PACKAGE, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public boolean isVersionOutdated() {
        return getInstalledVersionCode() < MIN_VERSION_CODE;
    }

    public void openStorePage() {
        Context context = AppContextHolder.context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + STORY_ART_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + STORY_ART_PACKAGE));
            context.startActivity(intent);
        }
    }

    public void setResultOnly(Activity activity, String storyArtId) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STORY_ART_ID, storyArtId);
        data.putExtra("value", cachedValue);
        activity.setResult(Activity.RESULT_OK, data);
    }

    public void finishWithResult(Activity activity, String storyArtId) {
        setResultOnly(activity, storyArtId);
        cachedValue = null;
        activity.finish();
    }

    /**
     * Offers the locked goods item for sale; names with no goods show nothing.
     */
    public void tryShowRatingPrompt(Context context, String goodsName) {
        if (GoodsCatalog.getGoods(goodsName) == null || !(context instanceof Activity)) {
            return;
        }
        new SingleVipDialog(context, null, goodsName).show();
    }
}
