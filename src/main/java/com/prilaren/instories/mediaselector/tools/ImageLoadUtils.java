package com.prilaren.instories.mediaselector.tools;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.config.PictureMimeType;

/**
 * View helpers of the picker grid.
 */
public class ImageLoadUtils {

    /**
     * The camera roll folders, in which the grid offers the capture tile.
     */
    public static boolean isCameraFolder(String title) {
        if (title == null) {
            return false;
        }
        return title.startsWith("Camera Roll") || title.startsWith("All audio")
                || title.startsWith("Camera") || title.startsWith("所有");
    }

    /**
     * Puts the drawable at the given side of the text: 0 left, 1 top, 2 right, 3 bottom.
     */
    public static void setTextDrawable(TextView textView, Drawable drawable, int direction) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] sides = new Drawable[4];
        sides[Math.max(0, Math.min(3, direction))] = drawable;
        textView.setCompoundDrawables(sides[0], sides[1], sides[2], sides[3]);
    }

    /**
     * Shows the empty-list text with the icon of the media kind above it.
     */
    public static void updateEmptyView(TextView emptyView, int mimeType) {
        int icon = mimeType == PictureMimeType.ofAudio() ? R.drawable.picture_audio : R.drawable.image_placeholder;
        setTextDrawable(emptyView, ContextCompat.getDrawable(emptyView.getContext(), icon), 1);
    }
}
