/*
 * Full-screen popup holding a RecyclerView of albums backed by PictureAlbumDirectoryAdapter. The
 * caller binds the folders, the item listener and the title view; notifyDataCheckedStatus recounts
 * per album how many items are selected and rebinds the same list, and showAsDropDown sizes the
 * window to the space below the anchor. A tap on the root layout, outside the list, dismisses it.
 */
package com.prilaren.instories.mediaselector.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.adapter.PictureAlbumDirectoryAdapter;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;
import com.prilaren.instories.mediaselector.tools.DensityUtil;

import java.util.List;

/**
 * Drop-down list of the picker's albums under the title bar; a tap on the dimmed area closes it.
 */
public class FolderPopWindow extends PopupWindow implements View.OnClickListener {
    private final Context context;
    private final View contentView;
    private final PictureAlbumDirectoryAdapter adapter;
    private final int mimeType;
    private TextView pictureTitleView;

    public FolderPopWindow(Context context, int mimeType) {
        this.context = context;
        this.mimeType = mimeType;
        // Inflated without a parent, so the layout's root size params are not applied; the window
        // size is set explicitly below.
        contentView = LayoutInflater.from(context).inflate(R.layout.picture_window_folder, null);
        setContentView(contentView);
        setWidth(DensityUtil.getScreenWidth(context));
        setHeight(DensityUtil.getScreenHeight(context));
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The translucent black fills the whole window around the list as a dimmed backdrop.
        setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));
        LinearLayout root = contentView.findViewById(R.id.id_ll_root);
        RecyclerView list = contentView.findViewById(R.id.folder_list);
        // The list is capped at 60% of the screen height, e.g. 1200 px on a 2000 px screen,
        // leaving dimmed root area below it to tap.
        list.getLayoutParams().height = (int) (DensityUtil.getScreenHeight(context) * 0.6);
        adapter = new PictureAlbumDirectoryAdapter(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        root.setOnClickListener(this);
    }

    public void bindFolder(List<LocalMediaFolder> folders) {
        adapter.bindFolderData(folders);
    }

    public void setPictureTitleView(TextView pictureTitleView) {
        this.pictureTitleView = pictureTitleView;
    }

    public void setOnItemClickListener(PictureAlbumDirectoryAdapter.AlbumItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /**
     * Recounts, for each album, how many of its items are among the selected ones.
     */
    public void notifyDataCheckedStatus(List<LocalMedia> selected) {
        // Works on the adapter's own folder list, so the new counts land in the objects the
        // adapter draws.
        List<LocalMediaFolder> folders = adapter.getFolderData();
        for (LocalMediaFolder folder : folders) {
            int count = 0;
            for (LocalMedia media : folder.getImages()) {
                for (LocalMedia s : selected) {
                    // Matches by path, so an item selected in one album also counts in the
                    // all-media album that holds the same path; media paths must be non-null,
                    // while null selection entries are skipped.
                    if (s != null && media.getPath().equals(s.getPath())) {
                        count++;
                    }
                }
            }
            folder.setCheckedNum(count);
        }
        adapter.bindFolderData(folders);
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            // From Android N on, the height is reset to the space from the anchor's visible bottom
            // to the screen bottom, e.g. an anchor ending at 180 px on a 2000 px screen gives 1820
            // px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
            }
            super.showAsDropDown(anchor);
        } catch (Exception e) {
            // A failure to show is logged, not thrown, so the caller carries on without the popup.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root layout has this listener; taps on list rows go to the adapter's item
        // listener instead.
        if (v.getId() == R.id.id_ll_root) {
            dismiss();
        }
    }
}
