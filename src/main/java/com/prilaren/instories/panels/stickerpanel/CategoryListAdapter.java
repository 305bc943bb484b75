/*
 * Lists sticker category titles, one row per StickerGroup, with one row highlighted. A tap reads
 * the row position from the view's tag, stores it as the selection, reports it to the listener and
 * redraws every row. setPos moves the highlight from code without calling the listener.
 */
package com.prilaren.instories.panels.stickerpanel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.StickerGroup;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryListViewHolder> implements View.OnClickListener {


    private Context context;
    private List<StickerGroup> datas;
    /**
     * This starts at 0, so the first category is highlighted before any tap or setPos call.
     */
    private int selectPos;

    private CategoryItemClickListener itemClickListener;

    public CategoryListAdapter(Context context, List<StickerGroup> datas,CategoryItemClickListener itemClickListener) {
        this.context = context;
        this.datas = datas;
        this.itemClickListener = itemClickListener;
    }

    private void selectSticker(int pos) {
        if (itemClickListener == null) {
            return;
        }

        itemClickListener.onStickerCategoryItemClick(pos);

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListViewHolder holder, int position) {
        StickerGroup packageName = datas.get(position);
        // The position goes into the tag because one click listener serves every row and has no
        // other way to tell them apart.
        holder.itemView.setTag(position);
        holder.setData(packageName, position);
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectPos = pos;
        selectSticker(pos);
        // A full refresh clears the old highlight as well as drawing the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryListAdapter.CategoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_editpanel_category_view, parent, false);
        view.setOnClickListener(this);
        return new CategoryListAdapter.CategoryListViewHolder(view);
    }

    public class CategoryListViewHolder extends RecyclerView.ViewHolder {
        View splitView;
        TextView title;

        public CategoryListViewHolder(View view) {
            super(view);
            splitView = view.findViewById(R.id.split_view);
            title = view.findViewById(R.id.list_title);
        }

        public void setData(StickerGroup sticker,int pos) {
            // Looks for a string resource named after the lowercased category, so "Love" looks up
            // "love". getIdentifier returns 0 when no such resource exists, and then the raw
            // category name is shown.
            int id = context.getResources().getIdentifier(sticker.categoryName.toLowerCase(), "string", context.getPackageName());
            if(id==0){
                title.setText(sticker.categoryName);
            }else{
                String str = context.getResources().getString(id);
                title.setText(str);
            }

            // Only the first row hides its divider.
            if(pos==0){
                splitView.setVisibility(View.INVISIBLE);
            }else{
                splitView.setVisibility(View.VISIBLE);
            }
            TextPaint paint = title.getPaint();
            // The selected title is drawn fake-bold and black, and every other title is plain
            // light grey.
            if (selectPos == pos){
                if(paint!=null){
                    paint.setFakeBoldText(true);
                }
                title.setTextColor(Color.BLACK);
            }else{
                if(paint!=null){
                    paint.setFakeBoldText(false);
                }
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
        void onStickerCategoryItemClick(int pos);
    }

}
