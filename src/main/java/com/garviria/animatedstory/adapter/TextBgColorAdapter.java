/*
 * Shows the background color palette, which has two fixed entries followed by the ConfigManager
 * color list. Position 0 means no background, and position 1 opens a custom color picker.
 * Positions from 2 upward map to colors.get(position - 2). selectedIndex drives the check mark. It
 * is set by selectColor from outside and by onClick from taps, and both trigger a full rebind.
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

import java.util.List;

public class TextBgColorAdapter extends RecyclerView.Adapter<TextBgColorAdapter.ColorViewHolder> implements View.OnClickListener {
    private TextColorAdapter.ColorSelectListener listener;
    private Context context;

    /**
     * Uses the same position scheme as the adapter, where 0 is none, 1 is the picker, and 2 and
     * above are palette colors.
     */
    private int selectedIndex;

    public TextBgColorAdapter(Context context, TextColorAdapter.ColorSelectListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull TextBgColorAdapter.ColorViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (position == 0) {
            holder.setData(null, position);
        } else if (position == 1) {
            holder.setData(null, position);
        } else {
            String color = ConfigManager.getInstance().getColors().get(position - 2);
            holder.setData(color, position);
        }
    }

    @NonNull
    @Override
    public TextBgColorAdapter.ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new TextBgColorAdapter.ColorViewHolder(view);
    }

    public void selectColor(String color) {
        if (color != null) {
            // A non-null color that is not in the palette maps to slot 1, the picker. For example,
            // with colors ["#ffffff", "#ff0000"], selectColor("#ff0000") gives 3, "#123456" gives
            // 1 and null gives 0. The comparison is exact, so case must match.
            selectedIndex = 1;
            int index = 2;
            for (String getcolor : ConfigManager.getInstance().getColors()) {
                if (color != null && color.equals(getcolor)) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        } else {
            selectedIndex = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds 2 for the "none" and "picker" slots that come before the palette.
        return ConfigManager.getInstance().getColors().size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_color_view2;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Set even for position 1, although that row never shows the check mark.
        selectedIndex = position;
        if (position == 0) {
            if (listener != null) {
                // A null color tells the listener that no background is selected.
                listener.onItemSelect(null);
            }
        } else if (position == 1) {
            if (listener != null) {
                // The picker entry returns no color; choosing one is left to the listener.
                listener.onShowColorSelect();
            }
        } else {
            List<String> colors = ConfigManager.getInstance().getColors();
            String color = colors.get(position - 2);
            if (listener != null) {
                listener.onItemSelect(color);
            }
        }

        notifyDataSetChanged();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView colorImage;
        private ImageView selectFlag;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.iv_image);
            selectFlag = itemView.findViewById(R.id.select_flag);

        }

        public void setData(String color, int position) {
            if (position == 0) {
                colorImage.setImageResource(R.drawable.icon_bg_none);
                if (selectedIndex == position) {
                    selectFlag.setVisibility(View.VISIBLE);
                } else {
                    selectFlag.setVisibility(View.INVISIBLE);
                }
            } else if (position == 1) {
                colorImage.setImageResource(R.drawable.icon_color);
                // The picker row's check mark stays hidden even when selectedIndex is 1, for
                // example after selectColor was given a color that is not in the palette.
                selectFlag.setVisibility(View.INVISIBLE);
            } else {
                // Only the exact lowercase string "#ffffff" gets the dedicated white swatch. Other
                // spellings of white go through the tint path.
                if ("#ffffff".equals(color)) {
                    colorImage.setImageBitmap(BitmapUtil.drawableToBitmap(R.drawable.color_white));
                } else {
                    Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
                    try {
                        // A multiply of 0 and an add of the color replace the RGB channels of the
                        // black swatch with the given color. Alpha is left as it is, so the
                        // swatch's shape is kept.
                        drawable.setColorFilter(new LightingColorFilter(0x000000, Color.parseColor(color)));
                        colorImage.setImageDrawable(drawable);
                    } catch (Exception e) {
                        // unparsable color string: the image is left unchanged
                    }
                }

                if (selectedIndex == position) {
                    selectFlag.setVisibility(View.VISIBLE);
                } else {
                    selectFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
