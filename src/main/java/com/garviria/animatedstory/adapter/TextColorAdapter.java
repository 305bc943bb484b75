/*
 * Shows a row of colour swatches taken from ConfigManager's colour list, preceded by a fixed entry
 * at position 0 that asks the listener to open a colour picker. Adapter positions are offset by
 * one from the colour list, so position p shows colour p - 1. The adapter handles clicks itself,
 * reading each item's position tag. A click updates selectedIndex, tells the listener and rebinds
 * every item, so only the selected swatch shows its flag.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.cache.ConfigManager;
import app.util.BitmapUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorViewHolder> implements View.OnClickListener {

    private Context context;
    private ColorSelectListener listener;
    /**
     * Adapter position of the selected swatch, using the same offset-by-one numbering. It starts
     * at 0, the picker entry, which never shows a flag.
     */
    private int selectedIndex;

    public TextColorAdapter(Context context, ColorSelectListener listener){
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // The picker entry gets a null colour. The tag stores the position so that onClick can
        // find the item.
        if(position == 0){
            holder.itemView.setTag(position);
            holder.setData(null,position);
        }else{
            String color = ConfigManager.getInstance().getColors().get(position - 1);
            holder.itemView.setTag(position);
            holder.setData(color,position);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new ColorViewHolder(view);
    }

    /**
     * Finds the colour's adapter position by counting from 1 while scanning the list, so the third
     * colour gives 3. A null or unmatched colour leaves selectedIndex unchanged, but every item is
     * still rebound.
     */
    public void selectColor(String color){
        int i = 1;
        for(String clr:ConfigManager.getInstance().getColors()){
            if(color != null && color.equals(clr)){
                selectedIndex = i;
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra item is the picker entry at position 0.
        return ConfigManager.getInstance().getColors().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_color_view2;
    }

    @Override
    public void onClick(View v) {
        int index = (int)v.getTag();
        selectedIndex = index;
        // Choosing index 0 clears the flag from every swatch, because no swatch sits at position
        // 0.
        if(index == 0){
            if(listener != null){
                listener.onShowColorSelect();
            }
        }else{
            String color = ConfigManager.getInstance().getColors().get(index - 1);
            if(listener != null){
                listener.onItemSelect(color);
            }
        }
        notifyDataSetChanged();
    }

    public interface ColorSelectListener{
        void onShowColorSelect();
        void onItemSelect(String color);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView colorImage;
        private ImageView selectFlag;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.iv_image);
            selectFlag = itemView.findViewById(R.id.select_flag);
        }

        public void setData(String color, int position) {
            if(position == 0){
                colorImage.setImageResource(R.drawable.icon_color);
                selectFlag.setVisibility(View.INVISIBLE);
            }else {
                // Only the exact lowercase "#ffffff" gets the dedicated white bitmap; any other
                // spelling goes through the tinting branch.
                if("#ffffff".equals(color)){
                    colorImage.setImageBitmap(BitmapUtil.decodeResource(R.drawable.color_white));
                }else{
                    // A black drawable is tinted with a multiply of 0 and an add of the colour,
                    // which replaces every pixel's RGB with that colour and keeps its alpha.
                    Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
                    // Color.parseColor throws on an unparseable string. In that case the image
                    // view keeps its previous content.
                    try{
                        drawable.setColorFilter(new LightingColorFilter(0, Color.parseColor(color)));
                        colorImage.setImageDrawable(drawable);
                    }catch (Exception e){
                        String message = "setData: " + color;
                    }

                }
                if(selectedIndex == position){
                    selectFlag.setVisibility(View.VISIBLE);
                }else{
                    selectFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


}
