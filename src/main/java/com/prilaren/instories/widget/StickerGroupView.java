/*
 * Frame layout that shows a sticker group as a stack of full-size image layers, one for each item
 * in the element's list. setStickerGroupElement stores the element and starts a rebuild. The
 * rebuild is posted to the UI thread queue and then replaces all children with freshly decoded
 * images sized to the view. Later items are added last, so they draw on top.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.template.entity.StickerGroupElement;
import com.prilaren.instories.template.entity.StickerGroupItem;

import java.io.File;
import java.util.List;

public class StickerGroupView extends FrameLayout {

    private Context mContext;

    private StickerGroupElement stickerGroupElement;

    public StickerGroupView(@NonNull Context context) {
        this(context, null);
    }

    public StickerGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    private void initStickerGroupItems() {
        if (stickerGroupElement != null) {
            List<StickerGroupItem> stickerGroupItems = stickerGroupElement.stickerGroupItems;
            // A null or empty item list returns before anything is removed, so the images already
            // shown stay in place.
            if (stickerGroupItems == null || stickerGroupItems.isEmpty()) {
                return;
            }

            // post defers the work, so getWidth and getHeight are read when the runnable runs on
            // the UI thread. The field is read again inside because it may have been replaced or
            // cleared between posting and running.
            post(() -> {
                StickerGroupElement element = stickerGroupElement;
                if (element == null || element.stickerGroupItems == null) {
                    return;
                }
                // Clearing first keeps repeated calls from stacking a second set of layers.
                removeAllViews();

                // One LayoutParams object is shared by every child, so all layers match the view's
                // size; its width and height also bound the decode size.
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWidth(), getHeight());

                for (StickerGroupItem item : element.stickerGroupItems) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Each image is found by name through ResManager and decoded to fit the view's
                    // dimensions before display.
                    File file = ResManager.getInstance().getWidgetFile(item.imageName);
                    Bitmap bitmap = BitmapUtils.decodeFileFit(file.getPath(), lp.width, lp.height);
                    imageView.setImageBitmap(bitmap);

                    imageView.setLayoutParams(lp);
                    addView(imageView);
                }
            });
        }
    }

    public void setStickerGroupElement(StickerGroupElement stickerGroupElement) {
        this.stickerGroupElement = stickerGroupElement;
        initStickerGroupItems();
    }

}
