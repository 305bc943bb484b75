/*
 * Grid adapter over the fonts held by TemplateManager, showing each font's asset thumbnail, a
 * selection mark and a download spinner. One shared click listener reads the row position from the
 * view tag set at bind time. It checks the font file's download state through ResManager, queues a
 * download when the state is FAIL, and tells the callback whether the font is usable now.
 * selectPos is the shared state: onClick and setSelectFontname write it and every bind reads it,
 * so each write is followed by a full notifyDataSetChanged.
 */
package com.prilaren.instories.panels.fontlistpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

public class TextFontListAdapter extends RecyclerView.Adapter<TextFontListAdapter.TextFontViewHolder> implements View.OnClickListener {


    public interface TextFontItemCallback {
        void onItemSelect(String fontName, boolean succ);
    }

    private Context context;

    /**
     * Position of the marked cell in the font list; it defaults to 0, so the first font is marked
     * until another is chosen.
     */
    private int selectPos;
    private TextFontItemCallback callback;

    public TextFontListAdapter(Context context, TextFontItemCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return TemplateManager.getInstance().getFontList().size();
    }

    /**
     * Returns the layout id itself so onCreateViewHolder can inflate viewType directly; all rows
     * share this one type.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_font_view;
    }

    @Override
    public void onBindViewHolder(@NonNull TextFontViewHolder holder, int position) {
        String fontname = TemplateManager.getInstance().getFontList().get(position);
        // The tag carries the position to onClick, which has no other way to learn which row was
        // tapped.
        holder.itemView.setTag(position);
        holder.setData(fontname, position);
    }

    @Override
    public void onClick(View v) {
        selectPos = (int) v.getTag();
        // succ stays true for SUCCESS and any other state that is neither ING nor FAIL; ING and
        // FAIL both report false.
        boolean succ = true;
        String fontName = TemplateManager.getInstance().getFontList().get(selectPos);
        if (callback != null) {
            DownloadTask2 task = new DownloadTask2("font/", FontManager.getInstance().getFontFileName(fontName));
            DownloadState state = ResManager.getInstance().downloadWidget(task);
            if (state != DownloadState.ING) {
                if (state == DownloadState.FAIL) {
                    succ = false;

                    // On FAIL the download is queued and the tapped cell shows its spinner right
                    // away, ahead of the full rebind below.
                    ResManager.getInstance().enqueueFile(task);
                    v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);

                }

            } else {
                succ = false;
            }
            callback.onItemSelect(fontName, succ);
        }

        // Rebinds all rows so the mark moves to selectPos; selectPos changes even when no callback
        // is set.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TextFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(viewType, parent, false);
        // Four cells per screen width to match the grid's span of 4; for example, a 1080px-wide
        // screen gives 270px cells.
        itemView.getLayoutParams().width = DisplayUtils.getScreenWidth() / 4;
        itemView.setOnClickListener(this);
        return new TextFontViewHolder(itemView);
    }


    class TextFontViewHolder extends RecyclerView.ViewHolder {
        private ImageView textView;
        private ImageView selectFlag;
        private ProgressBar downloadLoading;
        private ImageView downloadFlag;

        public TextFontViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
            selectFlag = itemView.findViewById(R.id.select_flag);
            downloadLoading = itemView.findViewById(R.id.downloading_progress);
            downloadFlag = itemView.findViewById(R.id.filter_download_flag);
        }

        public void setData(String fontName, int pos) {
            // Without a dot, pipes are stripped, so "A|B" becomes "AB.png"; with a dot the
            // extension is swapped instead and pipes remain, so "A|B.ttf" becomes "A|B.png".
            String fontname = fontName.replace("|", "") + ".png";
            if (fontName.contains(".")) {
                fontname = fontName.substring(0, fontName.lastIndexOf(".")) + ".png";
            }

            fontname = "file:///android_asset/fontthumb/" + fontname;
            Glide.with(context).load(fontname).into(textView);

            if (selectPos == pos) {
                selectFlag.setVisibility(View.VISIBLE);
            } else {
                selectFlag.setVisibility(View.INVISIBLE);
            }


            // The state is queried again on every bind; only ING shows the spinner, and every
            // branch hides the download flag.
            DownloadTask2 task = new DownloadTask2("font/", FontManager.getInstance().getFontFileName(fontName));
            DownloadState state = ResManager.getInstance().downloadWidget(task);
            if (state == DownloadState.SUCCESS) {
                downloadFlag.setVisibility(View.INVISIBLE);
                downloadLoading.setVisibility(View.INVISIBLE);
            } else if (state == DownloadState.ING) {
                downloadFlag.setVisibility(View.INVISIBLE);
                downloadLoading.setVisibility(View.VISIBLE);
            } else {
                downloadFlag.setVisibility(View.INVISIBLE);
                downloadLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSelectFontname(String selectFontname) {
        // Starts at -1 so the first increment yields 0; if no name matches, selectPos keeps its
        // previous value but rows still rebind.
        int index = -1;
        for (String fontName : TemplateManager.getInstance().getFontList()) {
            index++;
            if (fontName.equals(selectFontname)) {
                selectPos = index;
                break;
            }
        }

        notifyDataSetChanged();
    }
}
