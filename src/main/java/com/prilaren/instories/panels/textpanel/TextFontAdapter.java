/*
 * Shows one thumbnail cell for each font name in TemplateManager's font list and tracks which cell
 * is marked as selected. Binding loads the thumbnail from the app assets and asks ResManager for
 * the download state of the font file to decide whether to show a spinner. A click looks up the
 * font, starts a download if the file is missing, and reports the font to the callback along with
 * whether it can be used now. selectPos is shared by clicks, setSelectFontname and binding, and
 * each change to it is followed by a full notifyDataSetChanged so every cell redraws its mark.
 */
package com.prilaren.instories.panels.textpanel;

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

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.TextFontViewHolder> implements View.OnClickListener {
    private Context context;
    private TextFontItemCallback callback;
    /**
     * Position in the font list of the marked cell. It starts at 0, so the first font shows as
     * selected until a click or setSelectFontname changes it; -1 marks no cell.
     */
    private int selectPos;

    public TextFontAdapter(Context context, TextFontItemCallback callback) {
        this.callback = callback;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // The adapter keeps no copy of the data: the count and every lookup read TemplateManager's
        // list directly.
        return TemplateManager.getInstance().getFontList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // One layout id serves as the only view type, and onCreateViewHolder inflates it directly.
        return R.layout.item_text_font_view;
    }

    @Override
    public void onBindViewHolder(@NonNull TextFontViewHolder holder, int position) {
        String fontName = TemplateManager.getInstance().getFontList().get(position);
        // The tag is how a clicked view is traced back to its position; onClick reads it.
        holder.itemView.setTag(position);
        holder.setData(fontName, position);


    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        selectPos = position;
        String font = TemplateManager.getInstance().getFontList().get(position);
        // The callback gets available=true only when the state is neither in progress nor failed,
        // for example when the file is already downloaded.
        if (callback != null) {
            boolean fontAvailable = true;
            // Built the same way as in setData, so both ask ResManager about the same file.
            DownloadTask2 task = new DownloadTask2("font/", FontManager.getInstance().getFontFileName(font));
            DownloadState state = ResManager.getInstance().downloadWidget(task);

            if (state == DownloadState.ING) {
                fontAvailable = false;
            } else if (state == DownloadState.FAIL) {
                //开始下载
                ResManager.getInstance().enqueueFile(task);

                // Shows the spinner on the clicked cell at once, before the rebind below redraws
                // from the download state.
                v.findViewById(R.id.downloading_progress).setVisibility(View.VISIBLE);
                v.findViewById(R.id.filter_download_flag).setVisibility(View.INVISIBLE);
                fontAvailable = false;
            }
            callback.onItemSelect(font, fontAvailable);
        }

        // Rebinds every cell so the old selection mark is hidden and the new one is shown.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public TextFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(context).inflate(viewType, parent, false);
        // One listener, this adapter, serves every cell and tells them apart by the position tag.
        inflate.setOnClickListener(this);
        return new TextFontViewHolder(inflate);
    }


    /**
     * 设置选中文字
     */
    public void setSelectFontname(String fontPath) {
        // Matches by exact string equality. A name that is not in the list sets -1, so no cell
        // shows the mark.
        boolean contain = false;
        int index = -1;
        for (String f : TemplateManager.getInstance().getFontList()) {
            ++index;
            if (f.equals(fontPath)) {
                selectPos = index;
                contain = true;
                break;
            }
        }
        if (!contain) {
            selectPos = -1;
        }
        notifyDataSetChanged();
    }


    class TextFontViewHolder extends RecyclerView.ViewHolder {
        private ImageView textView;
        private ImageView downloadFlag;
        private ImageView selectFlag;
        private ProgressBar downloadLoading;

        public TextFontViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text_view);
            selectFlag = view.findViewById(R.id.select_flag);
            downloadLoading = view.findViewById(R.id.downloading_progress);
            downloadFlag = view.findViewById(R.id.filter_download_flag);
        }

        //设置选中
        public void setData(String fontPath, int position) {
            // Thumbnail name: when the path has a dot, the extension is replaced with .png, so
            // "Serif.ttf" gives "Serif.png". Without a dot, bar characters are removed first, so
            // "A|B" gives "AB.png". Bars are removed only in the branch without a dot.
            String name = fontPath.replace("|", "");
            String thumbnail_dirs = "fontthumb/";
            String assetPath = "file:///android_asset/" + thumbnail_dirs;
            String thumbName;
            if (fontPath.contains("."))
                thumbName = fontPath.substring(0, fontPath.lastIndexOf(".")) + ".png";
            else
                thumbName = name + ".png";
            Glide.with(context).load(assetPath + (thumbName))
                    .into(textView);

            if (selectPos == position) {
                selectFlag.setVisibility(View.VISIBLE);
            } else {
                selectFlag.setVisibility(View.INVISIBLE);
            }

            //设置下载状态
            DownloadTask2 task = new DownloadTask2("font/", FontManager.getInstance().getFontFileName(fontPath));
            DownloadState state = ResManager.getInstance().downloadWidget(task);


            // Only the in-progress state shows the spinner; the download flag stays hidden in all
            // three branches.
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

    public interface TextFontItemCallback {
        void onItemSelect(String font, boolean available);
    }
}
