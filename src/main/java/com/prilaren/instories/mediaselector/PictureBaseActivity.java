/*
 * Base of the picker screens that keeps one picker session's state for subclasses. onCreate reads
 * the session config, copies its preselected media into selectionMedias, and restores the camera
 * capture path when the activity is recreated. Subclasses show and dismiss a single loading dialog
 * around slow work, then end through onResult, which packs the chosen media into the result Intent
 * with PictureSelector.putIntentResult and finishes. compressImage and rotateImage rewrite image
 * files before that hand-off.
 */
package com.prilaren.instories.mediaselector;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.CaptureFileFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the picker screens: holds the session's config, the capture path and the selection,
 * shows the loading dialog and hands the chosen media back to the caller.
 */
public abstract class PictureBaseActivity extends AppCompatActivity {
    protected Context context;
    protected PictureSelectionConfig config;
    protected String cameraPath;
    protected List<LocalMedia> selectionMedias;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = PictureSelectionConfig.getInstance();
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("CameraPath");
        }
        super.onCreate(savedInstanceState);
        context = this;
        // A copy, so changes to this screen's selection leave config.selectionMedias as it was.
        selectionMedias = new ArrayList<>(config.selectionMedias);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads, so a photo being captured keeps its path when
        // the activity is recreated.
        outState.putString("CameraPath", cameraPath);
    }

    protected void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        // Dismissing first keeps at most one loading dialog held in loadingDialog.
        dismissLoadingDialog();
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(new ProgressBar(this));
        // Not cancelable: it stays until dismissLoadingDialog, which onResult and closeActivity
        // both call.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Any exception from dismiss is only logged, and the reference is cleared either way, so a
        // later call starts fresh.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog = null;
    }

    /**
     * Returns the chosen media to the caller and closes the picker.
     */
    protected void onResult(List<LocalMedia> images) {
        dismissLoadingDialog();
        setResult(RESULT_OK, PictureSelector.putIntentResult(images));
        closeActivity();
    }

    /**
     * Scales the chosen images so that their longer side is at most 1920 px, writes them as JPEG
     * files in the cache and returns those.
     */
    protected void compressImage(List<LocalMedia> images) {
        showLoadingDialog();
        for (LocalMedia media : images) {
            if (media == null || media.getPath() == null) {
                continue;
            }
            // A bounds-only decode reads the size without loading pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(media.getPath(), options);
            // Power-of-two sample until the longer side fits: 4000x3000 tries 1 (4000), 2 (2000),
            // then 4 (1000), giving about 1000x750. If the bounds read fails the size is -1 and
            // sample stays 1; the full decode then returns null and the entry is skipped.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > 1920) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(media.getPath(), options);
            if (bitmap == null) {
                continue;
            }
            // The time prefix keeps repeated names apart. If saving fails, the media keeps its
            // original path and type.
            File out = new File(getCacheDir(), "compress_" + System.currentTimeMillis() + "_"
                    + new File(media.getPath()).getName() + ".jpg");
            if (CaptureFileFactory.saveBitmap(bitmap, out)) {
                media.setPath(out.getPath());
                media.setPictureType("image/jpeg");
            }
            bitmap.recycle();
        }
        // onResult dismisses the dialog shown above and finishes with the whole list, including
        // entries skipped and left unchanged.
        onResult(images);
    }

    /**
     * Passes the chosen media on to the next screen through SelectedMedia.
     */
    protected void openActivityWithResult(List<LocalMedia> medias, Class<?> cls) {
        // The list travels through SelectedMedia rather than the Intent, and the screen is started
        // with request code 0.
        SelectedMedia.getInstance().setSelected(medias);
        startActivityForResult(new Intent(this, cls), 0);
    }

    protected void launchActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Turns a captured photo upright when the camera stored it rotated.
     */
    protected void rotateImage(int degree, File file) {
        if (degree <= 0) {
            return;
        }
        // The rotated bitmap overwrites the same file; if decoding fails the file is left as it
        // is.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            CaptureFileFactory.saveBitmap(CaptureFileFactory.rotateBitmap(degree, bitmap), file);
        }
    }

    /**
     * Path of a sound recorder's result.
     */
    protected String getAudioPath(Intent data) {
        if (data == null || data.getData() == null) {
            return "";
        }
        Uri uri = data.getData();
        // A file Uri already holds the path. Otherwise the DATA column is looked up, and the Uri's
        // own path is the fallback when the query finds nothing or throws.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }

    protected void closeActivity() {
        // Dismissed before finish so no dialog outlives the activity.
        dismissLoadingDialog();
        finish();
    }
}
