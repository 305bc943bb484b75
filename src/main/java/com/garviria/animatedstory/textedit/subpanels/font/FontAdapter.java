/*
 * Shows a grid of TextFamily tiles, each with an asset thumbnail and a download or loading
 * indicator, sized by the same formulas as the custom font grid. A tap on a loaded family reports
 * it to the listener at once. A tap on a family not yet loaded starts its download and remembers
 * it as pendingFamily. FontDownloadEvent messages from the default EventBus arrive on the main
 * thread at two places: the adapter, which reports the pending family once its download succeeds,
 * and each view holder, which refreshes its indicator. Both subscribe on creation and again on
 * attach, and unsubscribe when detached.
 */
package com.garviria.animatedstory.textedit.subpanels.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.TextFamily;
import com.garviria.animatedstory.bean.event.FontDownloadEvent;
import com.garviria.instories.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.download.Downloadable;
import app.download.DownloadState;
import app.util.AssetBitmapUtils;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontItemViewHolder> {
    private static final String TAG = "FontAdapter";

    private static final int screenWidth = DisplayUtils.getScreenWidth();
    private static final int columnCount = screenWidth / DisplayUtils.dpToPx(100f);
    private static final int spacing10 = DisplayUtils.dpToPx(10f);
    private static final int spacing6 = DisplayUtils.dpToPx(6f);
    private static final int spacing12 = DisplayUtils.dpToPx(12f);
    private static final int spacing14 = DisplayUtils.dpToPx(14f);
    private static final int itemWidth = (DisplayUtils.getScreenWidth() - spacing10 * 2 - spacing14 * columnCount) / columnCount;
    private static final int itemHeight = (int) (itemWidth / 83f * 50);

    private Context context;
    private List<TextFamily> families;
    /**
     * Holds a font name, not a family name, as last passed to setSelectedFont; a tile is
     * highlighted when its family contains it.
     */
    private String selectedFontName;
    /**
     * The family tapped while not yet loaded. Only this one is reported when a download finishes,
     * so a later tap on another family replaces or clears it.
     */
    private TextFamily pendingFamily;
    public interface OnFontSelectedListener {
        /**
         * 点击字体的回调
         *
         * @param textFamily 点击的字体
         */
        void onFontSelected(TextFamily textFamily);
    }

    private OnFontSelectedListener listener;

    public FontAdapter(@NonNull Context context, @NonNull List<TextFamily> families) {
        this.context = context;
        this.families = families;
        EventBus.getDefault().register(this);
    }

    /**
     * Ties the subscription to the RecyclerView being in a window: it subscribes again on attach
     * and drops out on detach, so a panel off screen receives no download events.
     */
    private final View.OnAttachStateChangeListener busBinding = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            registerOnce(FontAdapter.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            EventBus.getDefault().unregister(FontAdapter.this);
        }
    };

    /**
     * EventBus throws on a second register of the same subscriber, and the constructor has already
     * registered once, so later registrations go through this check.
     */
    private static void registerOnce(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Added here and removed in onDetachedFromRecyclerView, so a RecyclerView holds the
        // listener only while it uses this adapter.
        recyclerView.addOnAttachStateChangeListener(busBinding);
        registerOnce(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(busBinding);
        EventBus.getDefault().unregister(this);
    }

    public GridLayoutManager getLayoutManager(){
        return new GridLayoutManager(context,columnCount);
    }

    /**
     * 返回区域与item区域的间隔（左、上、右、下）
     */
    public int[] getMargins() {
        // The left and right values equal the spacing10 that the itemWidth formula leaves free on
        // each side of the tiles.
        int leftMargin = spacing10;
        int topMargin = 0;
        int rightMargin = spacing10;
        int bottomMargin = 0;
        return new int[]{leftMargin, topMargin, rightMargin, bottomMargin};
    }

    @Override
    public void onBindViewHolder(@NonNull FontItemViewHolder holder, int position) {
        updateItemLayout(holder, position);
        TextFamily family = families.get(position);
        holder.bind(family);
        // onClickItem reads this tag. The click listener is attached only once per view in
        // onCreateViewHolder, so the tag is how it finds the item bound now.
        holder.itemView.setTag(position);
        // Selection is recomputed from selectedFontName on every bind, so rows refreshed by
        // setSelectedFont pick up the change.
        holder.setSelected(family.contain(selectedFontName));
    }

    @Override
    public @NonNull FontItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // One listener per inflated view; it finds its item through the tag set in
        // onBindViewHolder.
        rootView.setOnClickListener(this::onClickItem);
        return new FontItemViewHolder(rootView);
    }

    public void setOnItemClickListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedFont(String fontName){
        TextFamily last = null;
        TextFamily selected = null;

        // A single pass finds the family holding the new name and the family holding the previous
        // one, stopping early once both are known. If either is missing, the loop runs to the end.
        for (TextFamily family : families) {
            if (family.getValidFonts().contains(fontName)) {
                selected = family;
                if (last != null){
                    break;
                }
            }
            if (family.getValidFonts().contains(selectedFontName)){
                last = family;
                if (selected != null){
                    break;
                }
            }
        }

        // indexOf(null) gives -1, so a name found in no family refreshes nothing.
        int lastIndex = families.indexOf(last);
        int selectedIndex = families.indexOf(selected);

        if (lastIndex >= 0){
            notifyItemChanged(lastIndex);
        }
        if (selectedIndex >= 0){
            notifyItemChanged(selectedIndex);
        }

        // Assigned after the notify calls, but rebinding happens on a later layout pass, so the
        // refreshed rows already read the new name.
        selectedFontName = fontName;
    }


    @Override
    public int getItemCount() {
        return families.size();
    }

    @Override
    public int getItemViewType(int position) {

        return R.layout.textedit_item_font;
    }

    void onClickItem(View view) {
        // The tag holds the bound position as an Integer, unboxed here.
        int position = (int) view.getTag();

        TextFamily family = families.get(position);
        String message = "onClickItem: " + family.family;

        boolean hasLoaded = family.hasLoaded();

        // An unloaded family starts downloading and its row is rebound so the holder shows the
        // loading indicator; the selection is then left to onDownloadFont.
        if (!hasLoaded) {
            family.tryDownload();
            notifyItemChanged(position);
            pendingFamily = family;
            return;
        }
        // A tap on a loaded family cancels any earlier pending one, so that family's later
        // download no longer selects it.
        pendingFamily = null;

        if (listener != null) {
            listener.onFontSelected(family);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFont(FontDownloadEvent e) {
        // target is cast to TextFamily, and events without a target are ignored.
        TextFamily family = (TextFamily) e.target;
        if (family == null) {
            return;
        }
        // When the state is not SUCCESS nothing happens and pendingFamily stays set.
        if (family.downloadState == DownloadState.SUCCESS) {
            // Compared by identity, so the event must carry the same TextFamily instance that
            // families holds.
            if (pendingFamily == family) {
                pendingFamily = null;
                if (listener != null) {
                    listener.onFontSelected(family);
                }
            }
        }
    }

    void updateItemLayout(FontItemViewHolder holder, int position) {
        // This is the same layout rule as the custom font grid. With 3 columns and 8 families the
        // last row index is (8 - 1) / 3 = 2, so positions 6 and 7 get spacing12 at the bottom.
        int rowIndex = position / columnCount;
        ViewGroup.MarginLayoutParams itemLp =
                (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        itemLp.width = itemWidth;
        itemLp.height = itemHeight;
        itemLp.topMargin = rowIndex == 0 ? spacing6 : spacing14;
        itemLp.bottomMargin = rowIndex == (getItemCount() - 1) / columnCount ? spacing12 : 0;
        itemLp.leftMargin = spacing14 / 2;
        itemLp.rightMargin = spacing14 / 2;
    }

    static class FontItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextFamily family;
        ImageView downloadIcon;
        AVLoadingIndicatorView loadingView;
        Bitmap thumbnail;

        public FontItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            loadingView = itemView.findViewById(R.id.avi);
            // Registered at creation so that download events reach a holder even before it is
            // attached; the attach and detach callbacks below keep this in step with the window.
            EventBus.getDefault().register(this);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    registerOnce(FontItemViewHolder.this);
                    // A download may have finished while the holder was detached and unsubscribed,
                    // so the indicator is refreshed on every attach.
                    updateLoadingState();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(FontItemViewHolder.this);
                }
            });

        }

        private void recycleThumbnail() {
            if (thumbnail != null) {
                // Frees the pixel memory at once; setting the field to null makes a second call do
                // nothing.
                thumbnail.recycle();
                thumbnail = null;
            }
        }

        private void updateLoadingState() {
            if (family == null){
                return;
            }

            // There are three states: loading shows the spinner, not loaded shows the download
            // icon, and loaded shows neither.
            if (family.isLoading()){
                loadingView.show();
                downloadIcon.setVisibility(View.INVISIBLE);
            }else if (!family.hasLoaded()){
                loadingView.hide();
                downloadIcon.setVisibility(View.VISIBLE);
            }else{
                loadingView.hide();
                downloadIcon.setVisibility(View.INVISIBLE);
            }

        }

        public void setThumbnail(Bitmap thumbnail) {
            // The holder owns its bitmap, so the previous one is recycled before the ImageView
            // switches to the new one.
            recycleThumbnail();
            this.thumbnail = thumbnail;
            imageView.setImageBitmap(thumbnail);
        }

        public void setSelected(Boolean selected) {
            itemView.setSelected(selected);
        }

        public void bind(TextFamily family) {
            // The asset thumbnail is decoded only when a different TextFamily instance is bound;
            // rebinding the same one just refreshes the indicator.
            if (this.family != family) {
                this.family = family;
                Bitmap thumbnail = AssetBitmapUtils.loadAssetBitmap("dynamic_assets/thumbnail/font/" + family.family + ".png");
                setThumbnail(thumbnail);
            }
            updateLoadingState();
        }

        /**
         * Recycles the thumbnail if the holder is collected while it still owns one.
         */
        @Override
        protected void finalize() throws Throwable {
            recycleThumbnail();
            super.finalize();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDownloadFont(FontDownloadEvent e) {
            Downloadable family = (TextFamily) e.target;
            if (family == null) {
                return;
            }
            // Only a successful download of this holder's own family, compared by identity,
            // refreshes its indicator.
            if (family.downloadState == DownloadState.SUCCESS) {
                if (this.family == family) {
                    updateLoadingState();
                }
            }
        }
    }

}
