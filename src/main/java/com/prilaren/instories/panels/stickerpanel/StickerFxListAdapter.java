/*
 * A row of string-named effect tabs, each half the screen wide, with one tab highlighted. A tap
 * stores the tapped position, passes it and its name to the listener, and redraws every tab.
 * setPos moves the highlight without calling the listener.
 */
package com.prilaren.instories.panels.stickerpanel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class StickerFxListAdapter extends RecyclerView.Adapter<StickerFxListAdapter.CategoryListViewHolder> implements View.OnClickListener {


    private Context context;
    private List<String> datas;
    /**
     * This starts at 0, so the first tab is highlighted before any tap or setPos call.
     */
    private int selectPos;

    private CategoryItemClickListener itemClickListener;

    public StickerFxListAdapter(Context context, List<String> datas, CategoryItemClickListener itemClickListener) {
        this.context = context;
        this.datas = datas;
        this.itemClickListener = itemClickListener;
    }

    private void selectSticker(int pos) {
        if (itemClickListener == null) {
            return;
        }

        // The listener receives the raw string from the list, not the localised title shown on
        // screen.
        itemClickListener.onItemClick(pos, datas.get(pos));

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        String packageName = datas.get(position);
        // The position is kept in the tag because one click listener serves every tab.
        holder.itemView.setTag(position);
        holder.setData(packageName, position);
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectPos = pos;
        selectSticker(pos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StickerFxListAdapter.CategoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_editpanel_category_view, parent, false);
        // Only the width is set, so on a 1080 px screen each tab is 540 px and two fill the row.
        view.getLayoutParams().width=DisplayUtils.getScreenWidth()/2;
        view.setOnClickListener(this);
        return new StickerFxListAdapter.CategoryListViewHolder(view);
    }

    public class CategoryListViewHolder extends RecyclerView.ViewHolder {
        View splitView;
        TextView title;

        public CategoryListViewHolder(View view) {
            super(view);
            splitView = view.findViewById(R.id.split_view);
            title = view.findViewById(R.id.list_title);
        }

        public void setData(String sticker,int pos) {
            // The lowercased name is looked up as a string resource. An id of 0 means no such
            // resource exists, so the raw name is shown instead.
            int id = context.getResources().getIdentifier(sticker.toLowerCase(), "string", context.getPackageName());
            if(id==0){
                title.setText(sticker);
            }else{
                String str = context.getResources().getString(id);
                title.setText(str);
            }
            if(pos==0){
                splitView.setVisibility(View.INVISIBLE);
            }else{
                splitView.setVisibility(View.VISIBLE);
            }
            // Here the selection is marked by colour alone (black versus light grey), with no
            // bold.
            if (selectPos == pos){
                title.setTextColor(Color.BLACK);
            }else{
                title.setTextColor(0xffcccccc);
            }

        }
    }

    /**
     * Unlike a tap, this does not call the listener.
     */
    public void setPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }


    /**
     * 每个item的点击监听接口
     */
    public interface CategoryItemClickListener {
        void onItemClick(int pos,String name);
    }

}
