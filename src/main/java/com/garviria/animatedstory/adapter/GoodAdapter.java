/*
 * Feeds a carousel of purchasable goods that scrolls as if endless. The item count is
 * Integer.MAX_VALUE, and each position wraps onto the goods list by modulo, so the list repeats
 * over and over. Each row loads a banner from the app assets, named after the item's alias, and
 * shows a caption.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.util.billing.Goods;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.AppContextHolder;

import java.util.List;

public class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.GoodViewHolder> {
    private List<Goods> goods;
    private Context context;

    public GoodAdapter(Context context, List<Goods> goods) {
        this.goods = goods;
        this.context = context;
    }



    @NonNull
    @Override
    public GoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        return new GoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodViewHolder holder, int position) {
        // Wraps the position onto the list: position 7 with 3 goods binds goods.get(1). With an
        // empty list the modulo throws ArithmeticException, so at least one item is required.
        holder.bind(goods.get(position % goods.size()), position);
    }

    @Override
    public int getItemCount() {
        // The largest int makes scrolling practically endless; the real item comes from the modulo
        // in onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_good;
    }

    public class GoodViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodIv;
        private TextView goodTv;

        public GoodViewHolder(@NonNull View itemView) {
            super(itemView);
            goodIv =  itemView.findViewById(R.id.iv_good);
            goodTv = itemView.findViewById(R.id.tv_good);
        }

        public void bind(Goods goods, int pos) {
            // Builds a path into the APK assets under pro/: an alias of "X" loads
            // pro/pro_banner_X_Animation.jpg.
            String path = "file:///android_asset/pro/pro_banner_"+goods.alias+"_Animation.jpg";
            Glide.with(AppContextHolder.appContext)
                    .load(path)
                    .into(goodIv);
            // The goods with sku "Filters" get a fixed caption instead of its title.
            if ("Filters".equals(goods.sku)) {
                goodTv.setText("100+ Filters");
            } else {
                goodTv.setText(goods.title);
            }

        }
    }
}
