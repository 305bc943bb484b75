/*
 * Binds two parallel lists, drawable resource ids and titles, into pages that show an icon with a
 * caption; position i uses icons[i] and titles[i].
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

import java.util.List;

public class ProShowAdapter extends RecyclerView.Adapter<ProShowAdapter.ProShowViewHolder> {
    private Context context;
    private List<Integer> icons;
    private List<String> titles;

    public ProShowAdapter(Context context, List<Integer> icons, List<String> titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public void onBindViewHolder(@NonNull ProShowViewHolder holder, int position) {
        // icons holds drawable resource ids, which are passed straight to setImageResource.
        holder.icon.setImageResource(icons.get(position));
        holder.title.setText(titles.get(position));
    }

    @NonNull
    @Override
    public ProShowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pro_show_viewpager_item, parent, false);
        return new ProShowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count follows icons alone, so titles must hold at least as many entries, or binding
        // the extra positions throws.
        return icons == null ? 0 : icons.size();
    }

    static class ProShowViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ProShowViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_content);
            title = itemView.findViewById(R.id.tv_content);
        }
    }
}
