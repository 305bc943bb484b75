/*
 * Shows a full-screen, semi-transparent popup that lists phone media albums in a RecyclerView and
 * lets the caller pick one. The constructor inflates the layout, sizes the window to the screen
 * and builds the list and adapter, so setFolders, setOnItemClickListener and updateSelectedCounts
 * only work after construction. updateSelectedCounts recomputes each album's selected-item badge
 * from the current selection and pushes the albums back into the adapter. The dismissed flag is
 * shared by dismiss and showAsDropDown: it makes repeated dismiss calls do nothing until the next
 * successful show.
 */
package com.prilaren.instories.phonemedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.decoration.RecycleViewDivider;
import com.prilaren.instories.mediaselector.tools.DensityUtil;

import java.util.Iterator;
import java.util.List;

public class FolderPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Set by dismiss and cleared after each successful showAsDropDown, so only the first dismiss
     * per showing reaches the base class.
     */
    private boolean dismissed = false;

    private Context context;
    private View contentView;
    private LinearLayout rootLayout;
    private PhoneAlbumDirectoryAdapter folderAdapter;
    private RecyclerView folderList;
    private TextView titleView;
    /**
     * Index of the album to mark as selected; it is applied to the adapter in setFolders.
     */
    private int position;

    public FolderPopupWindow(Context context, int position) {
        this.context = context;
        this.position = position;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.picture_window_folder, null);
        setContentView(contentView);

        setWidth(DensityUtil.getScreenWidth(context));
        setHeight(DensityUtil.getScreenHeight(context));
        setAnimationStyle(R.style.WindowStyle);

        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Alpha 123 of 255 gives a roughly half-opaque black backdrop over the whole screen-sized
        // window.
        setBackgroundDrawable(new ColorDrawable(Color.argb(123, 0, 0, 0)));
        initViews();
    }

    /**
     * Posts the base-class dismiss to the current thread's looper, so it runs after the current
     * message finishes; it calls the superclass directly and leaves the dismissed flag unchanged.
     */
    private void dismissDelayed() {
        Handler handler = new Handler();
        //调用系统dismiss(),延迟
        handler.post(new Runnable() {
            @Override
            public void run() {
                FolderPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * The selected index is taken from the constructor's position, not from the albums, so it
     * refers to a position in the list passed here.
     */
    public void setFolders(List<PhoneMediaAlbum> folders) {
        folderAdapter.setSelectedIndex(this.position);
        folderAdapter.setAlbums(folders);
    }

    public void initViews() {
        rootLayout = (LinearLayout) contentView.findViewById(R.id.id_ll_root);
        folderAdapter = new PhoneAlbumDirectoryAdapter(context);

        folderList = (RecyclerView) contentView.findViewById(R.id.folder_list);
        // The list takes 60% of the screen height, e.g. 1200 px on a 2000 px screen; the rest of
        // the root layout stays visible and dismisses the popup when tapped.
        folderList.getLayoutParams().height = (int) (DensityUtil.getScreenHeight(context) * 0.6);
        // A zero-height transparent divider, so list items sit directly against each other.
        folderList.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, DensityUtil.dpToPx(context, 0F), ContextCompat.getColor(context, R.color.transparent)));
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setAdapter(folderAdapter);

        rootLayout.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        String s = "dismiss: " + dismissed;
        if (dismissed) {
            return;
        }
        dismissed = true;
        super.dismiss();
    }

    /**
     * Clears every album's count, then for each album counts its items whose uri equals the uri of
     * any selected item. For example, an album holding a.jpg, b.jpg and c.jpg with a.jpg and c.jpg
     * selected ends with selectedCount 2; an album with no match keeps 0. A uri that appears twice
     * in selectedMedias is counted twice. Any exception is printed and swallowed, and counts may
     * then be left partly reset.
     */
    public void updateSelectedCounts(List<PhoneMedia> selectedMedias) {
        try {
            List<PhoneMediaAlbum> albums = folderAdapter.getAlbums();
            Iterator<PhoneMediaAlbum> iterator = albums.iterator();
            while (iterator.hasNext()) {
                iterator.next().selectedCount = 0;
            }

            // With an empty selection the reset above is the whole result.
            if (selectedMedias.size() > 0) {
                for (PhoneMediaAlbum album : albums) {
                    int count = 0;
                    for (PhoneMedia media : album.media) {
                        String uri = media.uri;
                        for (PhoneMedia selected : selectedMedias) {
                            if (uri.equals(selected.uri)) {
                                album.selectedCount = ++count;
                            }
                        }
                    }
                }
            }
            folderAdapter.setAlbums(albums);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.id_ll_root) {
            dismiss();
            return;
        }
    }

    public void setOnItemClickListener(PhoneAlbumDirectoryAdapter.OnAlbumClickListener listener) {
        folderAdapter.setOnItemClickListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            // On API 24 and later the height is shrunk to the space below the anchor, e.g. a 2000
            // px display with the anchor's visible bottom at 300 gives a 1700 px popup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
            // Cleared only after the show succeeds, so a failed show keeps the previous state.
            dismissed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
