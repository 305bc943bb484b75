/*
 * Lists store products in a RecyclerView: a fixed "pro" row always sits at position 0, and one row
 * per store follows. `setDatas` copies the stores and builds `coverFiles` in step with them,
 * holding one "pro_video/" thumbnail download task at the same index as each store. Every row uses
 * the adapter itself as its click listener, and `onClick` reads the adapter position that
 * `onBindViewHolder` stores as the view's tag.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Keeps the list passed to setDatas, while stores holds its own copy of the entries.
     */
    private List<Store> sourceStores;
    private List<Store> stores;
    private List<CoverItem> coverFiles;
    private Context context;
    private OnStoreClickListener clickListener;

    public StoreAdapter(Context context, List<Store> stores) {
        this.context = context;
        coverFiles = new ArrayList<>();

        // Must exist before setDatas runs, because setDatas clears it rather than replacing it.
        this.stores = new ArrayList<>();
        setDatas(stores);
    }

    public List<CoverItem> getCoverFiles() {
        return coverFiles;
    }

    public void setClickListener(OnStoreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Adds one for the pro row, so an empty store list still shows that row; stores is never
        // reassigned, so the null branch does not occur after construction.
        return stores != null ? stores.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // As in the other adapters, the layout id serves as the view type.
        return (position == 0) ? R.layout.item_store_pro_view : R.layout.item_store_view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);

        if (position > 0) {
            Store store = stores.get(position - 1);
            StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            storeViewHolder.bind(store, position - 1);
        }
    }

    @Override
    public void onClick(View view) {
        // Position 0 is the pro row and always reports onlySub as false. onItemClick gets the
        // adapter position, while onPreviewClick gets the store index, which is one lower.
        int pos = (int) view.getTag();
        if (clickListener != null) {
            clickListener.onItemClick(pos, pos > 0 ? stores.get(pos - 1).isOnlySub : false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);

        if (viewType == R.layout.item_store_view) {
            // The row height keeps a 750:420 ratio over the screen width minus 40dp: with 1080px
            // and 40dp = 120px, 960 * 420 / 750 = 537.6, which truncates to 537.
            view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0f)) * 420 / 750f);

            return new StoreViewHolder(view);
        } else {
            view.getLayoutParams().width = DisplayUtils.getScreenWidth();
            // The pro row spans the full screen width, and its height is a 629:290 ratio over the
            // width minus 32dp, plus 10dp.
            view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(32.0f)) * 290 / 629f) + DisplayUtils.dpToPx(10.0f);
            return new ProViewHolder(view);
        }
    }

    /**
     * datas must not be null, because the loop iterates it directly. No change notification is
     * raised here.
     */
    public void setDatas(List<Store> datas) {
        sourceStores = datas;

        stores.clear();
        for (Store store : datas) {
            stores.add(store);
        }

        coverFiles.clear();
        for (Store store : stores) {
            CoverItem item = new DownloadTask2("pro_video/", store.thumbnail);
            coverFiles.add(item);
        }
    }

    class ProViewHolder extends RecyclerView.ViewHolder {

        public ProViewHolder(View itemView) {
            super(itemView);
        }
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nameText;
        private TextView priceText;
        private TextView previewButton;
        private ImageView unlockedFlag;

        public StoreViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            nameText = itemView.findViewById(R.id.product_name);
            priceText = itemView.findViewById(R.id.price_text);
            previewButton = itemView.findViewById(R.id.preview_btn);
            unlockedFlag = itemView.findViewById(R.id.unlocked_flag);
        }

        public void bind(Store store, int position) {
            // Strips " Cover" from the display name only; the checks below still use the full
            // name.
            String name = store.name.replace(" Cover", "");
            nameText.setText(name);

            // The price label has three cases, checked in order: an owned VIP product shows the
            // unlocked flag, then subscription-only stores, and otherwise the store price with
            // "$1.99" passed as the fallback.
            if (DataManager.getInstance().isVipProduct(store.purchaseId)) {
                priceText.setText(R.string.unlock_5);
                unlockedFlag.setVisibility(View.VISIBLE);
            } else if(store.isOnlySub){
                priceText.setText(R.string.only_for_pro_user);
                unlockedFlag.setVisibility(View.INVISIBLE);
            } else {
                String price = DataManager.getInstance().getPrice(store.purchaseId, "$1.99");
                priceText.setText(context.getString(R.string.buy_for) + " " + price);
                unlockedFlag.setVisibility(View.INVISIBLE);
            }

            // Filter and Font Fx rows get no preview button, and the others send the store index
            // to onPreviewClick.
            if (store.name.equalsIgnoreCase("filter") || store.name.equalsIgnoreCase("Font Fx")) {
                previewButton.setVisibility(View.INVISIBLE);
            } else {
                previewButton.setVisibility(View.VISIBLE);
                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPreviewClick(position);
                        }
                    }
                });
            }

            // Cover products hide the preview button entirely. Other rows set the button again
            // because holders are recycled and may still carry a previous row's GONE state.
            if (store.name.contains(" Cover")) {
                previewButton.setVisibility(View.GONE);
            } else if (!(store.name.equalsIgnoreCase("filter") || store.name.equalsIgnoreCase("Font Fx"))) {
                previewButton.setVisibility(View.VISIBLE);
            }


            // Guards against a store index that has no cover task.
            if (position >= coverFiles.size())
                return;

            DownloadTask2 item = (DownloadTask2) coverFiles.get(position);

            // The cover stays hidden until its file is downloaded; if the file is not ready, the
            // task is queued and the image appears only on a later bind.
            coverImage.setVisibility(View.INVISIBLE);
            if (ResManager.getInstance().downloadWidget(item) == DownloadState.SUCCESS) {
                coverImage.setVisibility(View.VISIBLE);
                File f = ResManager.getInstance().getWidgetFile(item.fileName);
                Glide.with(context).load(f.getPath()).into(coverImage);
            } else {
                ResManager.getInstance().enqueueFile(item);
            }
        }
    }

    public interface OnStoreClickListener {
        void onPreviewClick(int position);

        void onItemClick(int position, boolean onlySub);
    }
}
