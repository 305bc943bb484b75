/*
 * Shows the text colours held by TemplateManager as a grid of swatches and reports the tapped
 * colour string through TextFontItemCallback. Each entry is either the keyword colorful, shown
 * through a separate image, or an RRGGBB hex string painted onto the cell's shape drawable.
 * Clicks, setSelectColor and setData share selectPos, which marks the highlighted cell, and each
 * change rebinds all cells.
 */
package com.prilaren.instories.panels.textpanel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.TemplateManager;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder> implements View.OnClickListener {

    private Context context;
    private TextFontItemCallback callback;
    /**
     * -1 means no cell is highlighted.
     */
    private int selectPos = -1;


    public TextColorAdapter(Context ctx, TextFontItemCallback callback) {
        this.callback = callback;
        context = ctx;
    }

    public void clearSelect() {
        selectPos = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return TemplateManager.getInstance().getTextColors().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type and is inflated directly in onCreateViewHolder.
        return R.layout.item_text_color_view2;
    }

    @Override
    public void onBindViewHolder(@NonNull TextColorViewHolder holder, int position) {

        String color = TemplateManager.getInstance().getTextColors().get(position);

        holder.itemView.setTag(position);
        holder.setData(color, position);
    }

    @Override
    public void onClick(View v) {
        // The tag comes from onBindViewHolder on the root view, which is also where the listener
        // is attached.
        int position = (int) v.getTag();
        selectPos = position;
        String  color = TemplateManager.getInstance().getTextColors().get(position);
        if(callback != null) {
            // The callback receives the raw list string, including the colorful keyword.
            callback.onItemSelect(color);
        }
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public TextColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(viewType, parent, false);
        root.setOnClickListener(this);
        return new TextColorViewHolder(root);
    }

    class TextColorViewHolder extends RecyclerView.ViewHolder {
        private View colorView;
        private ImageView selectFlag;
        private ImageView colorImage;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_view);
            selectFlag = itemView.findViewById(R.id.select_flag);
            colorImage = itemView.findViewById(R.id.color_image);
        }

        public void setData(String color, int position) {
            if(color.equalsIgnoreCase("colorful")){
                colorImage.setVisibility(View.VISIBLE);
            } else {
                colorImage.setVisibility(View.INVISIBLE);
                GradientDrawable colorDrawable = (GradientDrawable) colorView.getBackground();
                // Subtracting 16777216 fills the alpha byte with FF: FF0000 is 16711680, and minus
                // 16777216 gives -65536, which is 0xFFFF0000.
                colorDrawable.setColor(Integer.valueOf(color, 16) - 16777216);
            }

            if (selectPos == position) {
                selectFlag.setVisibility(View.VISIBLE);
            } else {
                selectFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Finds the index of the entry whose ARGB value, built as in setData, equals color. Colorful
     * entries are skipped but still counted in i, so i stays a list index. With no match,
     * selectPos falls back to 0. For example, -65536 matches an FF0000 entry.
     */
    public void setSelectColor(int color) {
        selectPos = 0;
        int i = 0;
        for(String s : TemplateManager.getInstance().getTextColors()){
            if(s.equalsIgnoreCase("colorful")){
                i++;
                continue;
            }
            int stringcolor = Integer.valueOf(s, 16) - 16777216;
            if(stringcolor == color) {
                selectPos = i;
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * Gets the colour string exactly as it is stored in the TemplateManager list.
     */
    public interface TextFontItemCallback {
        void onItemSelect(String color);
    }
}
