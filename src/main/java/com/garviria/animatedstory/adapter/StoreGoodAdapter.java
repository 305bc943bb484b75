/*
 * Displays purchasable goods as rows with a banner image, title and price button. Each row shows
 * "Unlocked" and disables the button when VipManager reports the goods unlocked; otherwise it
 * shows a price read from preferences under the goods' SKU. Item views share the adapter as click
 * listener and carry their position as a tag.
 */
package com.garviria.animatedstory.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.util.billing.Goods;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.ContextHolder;

import app.cache.VipManager;
import app.util.AppPrefs;

import java.util.List;

public class StoreGoodAdapter extends RecyclerView.Adapter<StoreGoodAdapter.STViewHolder> implements View.OnClickListener{

    private static final String TAG = "StoreGoodAdapter";

    private Activity activity;

    private List<Goods> goods;

    public StoreGoodAdapter(Activity activity, List<Goods> goods) {
        this.goods = goods;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(STViewHolder holder, int position) {
        Goods good = goods.get(position);
        holder.itemView.setTag(position);
        holder.bind(good, position);
    }

    @Override
    public STViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the item_store_good layout id, inflated with the application context.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        STViewHolder holder = new STViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // goods has no null check here, so the list must be non-null.
        return goods.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_store_good;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
    }

    public class STViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView price;

        public STViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_good);
            title = view.findViewById(R.id.tv_good);
            price = view.findViewById(R.id.tv_price);
        }

        public void bind(Goods good, int position) {
            // The banner comes from an asset named after the lowercased alias, e.g. alias "Pack"
            // loads store/banner_animated_pack.webp.
            String uri = "file:///android_asset/store/banner_animated_" + good.alias.toLowerCase() + ".webp";
            Glide.with(ContextHolder.context).load(uri).into(image);
            title.setText(good.title);
            if (VipManager.getInstance().isGoodsUnlocked(good)) {//已购买
                price.setText("Unlocked");
                price.setEnabled(false);
            } else {//没购买
                // Re-enabling is needed because a recycled holder may come from an unlocked row
                // that was disabled.
                price.setEnabled(true);
                // A price stored under the SKU key takes precedence; good.price is shown only when
                // none is stored.
                price.setText(AppPrefs.preferences().getString(good.sku, good.price));
                price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

}
