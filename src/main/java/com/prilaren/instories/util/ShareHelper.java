/*
 * Starts Android share choosers for an image, a video or text from the given Activity. File shares
 * turn the path into a Uri (a FileProvider content Uri on API 24 and above, a file Uri below) and
 * store it in sharedUri, which a later shareText call attaches as its stream. The platform and
 * index methods map a choice to a package name and restrict the intent to it, showing a toast
 * instead when no installed package matches. Video shares log an analytics event once the chooser
 * starts.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.prilaren.instories.MyApplication;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;

import java.io.File;
import java.util.List;

public class ShareHelper {
    final Activity activity;
    /**
     * Uri of the most recent file shared through this helper; null until a file share runs.
     */
    Uri sharedUri;

    public enum SharePlatform {
        INSTAGRAM, FACEBOOK, SNAPCHAT, WHATAPP
    }

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }


    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // From API 24, handing a file Uri to another app throws FileUriExposedException, so
            // the file goes through the FileProvider authority, whose configured paths must cover
            // it.
            sharedUri = FileProvider.getUriForFile(MyApplication.appContext, "com.garviria.instories.fileprovider", new File(path));
        } else {
            sharedUri = Uri.fromFile(new File(path));

        }
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(Intent.createChooser(intent, "share"));
    }

    private void shareVideoToPackage(String path, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sharedUri = FileProvider.getUriForFile(MyApplication.appContext, "com.garviria.instories.fileprovider", new File(path));
        } else {
            sharedUri = Uri.fromFile(new File(path));

        }
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the chooser to that one package.
        intent.setPackage(packageName);

        boolean installFlag;
        installFlag = false;
        try {
            // The name is matched case-insensitively; if the package query throws, the error is
            // printed and the not-found toast follows.
            List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);

                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    activity.startActivity(Intent.createChooser(intent, "share"));
                    installFlag = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!installFlag) {
            String hit = activity.getString(R.string.unable_find_app);
            ToastUtils.showToast(hit);
        } else {
            // Logged only when a matching package was found and the chooser started.
            Analytics.logEvent("作品分享率_总进入编辑_成功分享到Instagram");
        }
    }

    private void shareImageToPackage(String path, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sharedUri = FileProvider.getUriForFile(MyApplication.appContext, "com.garviria.instories.fileprovider", new File(path));
        } else {
            sharedUri = Uri.fromFile(new File(path));

        }
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);

        boolean installFlag;
        installFlag = false;
        PackageManager packageManager = activity.getPackageManager();
        // Same lookup as shareVideoToPackage but without a catch, so a failing package query
        // reaches the caller, and no event is logged.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                activity.startActivity(Intent.createChooser(intent, "share"));

                installFlag = true;
                break;
            }
        }

        if (!installFlag) {
            String hit = activity.getString(R.string.unable_find_app);
            ToastUtils.showToast(hit);
        }
    }

    public void shareVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sharedUri = FileProvider.getUriForFile(MyApplication.appContext, "com.garviria.instories.fileprovider", new File(path));
        } else {
            sharedUri = Uri.fromFile(new File(path));
        }
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(Intent.createChooser(intent, "share"));
        Analytics.logEvent("作品分享率_总进入编辑_成功分享到其他平台");
    }

    public void shareImageToPlatform(String path, SharePlatform sharePlatform) {
        String packageName = null;
        // Each of the four platforms maps to its own package.
        switch (sharePlatform) {
            case INSTAGRAM:
                packageName = "com.instagram.android";
                break;
            case FACEBOOK:
                packageName = "com.facebook.katana";
                break;
            case SNAPCHAT:
                packageName = "com.snapchat.android";
                break;
            case WHATAPP:
                packageName = "com.whatsapp";
                break;
        }

        shareImageToPackage(path, packageName);
    }

    public void shareVideoToPlatform(String path, SharePlatform sharePlatform) {
        String packageName = null;
        switch (sharePlatform) {
            case INSTAGRAM:
                packageName = "com.instagram.android";
                break;
            case FACEBOOK:
                break;
            case SNAPCHAT:
                packageName = "com.snapchat.android";
                break;
        }

        shareVideoToPackage(path, packageName);
    }

    /**
     * Type 1 selects the second package; every other value, including 0 and negatives, uses the
     * default.
     */
    public void shareImageByIndex(String path, int type) {
        String packageName;
        switch (type) {
            case 1:
                packageName = "com.snapchat.android";
                break;
            default:
                packageName = "com.instagram.android";
        }

        shareImageToPackage(path, packageName);
    }

    public void shareVideoByIndex(String path, int type) {
        String packageName;
        switch (type) {
            case 1:
                packageName = "com.snapchat.android";
                break;
            default:
                packageName = "com.instagram.android";
        }

        shareVideoToPackage(path, packageName);
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Attaches whatever file was last shared through this helper, so calling shareText after a
        // file share sends both.
        if (sharedUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        }

        // Null or empty text adds no EXTRA_TEXT.
        if (text != null && !"".equals(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(Intent.createChooser(intent, "share"));
    }

    public void shareImage(String path, int type) {
        // The int picks the target package as in shareImageByIndex.
        shareImageByIndex(path, type);
    }

    public void shareToOthers(String path) {
        // Opens the general chooser with no package filter.
        shareImage(path);
    }

    /** Shares a link to this app's store page as text. */
    public void share() {
        shareText("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }
}
