/*
 * Shows template covers for a list of template ids in a RecyclerView, with an optional header view
 * at the top and an optional "see all" footer at the end. The constructor and setTemplateIds build
 * `thumbnails` to run in step with `templateIds`, with one download task per id. Binding reads
 * entries from that list and swaps them out as the cover changes. `selectedIndexes` records which
 * color mirror each item has picked: the mirror list writes it, and cover loading and the cover
 * click read it. When a header is set, every template position is one higher than its index in
 * `templateIds`. `notifyData` sends a payload, so only `updateCover` runs for that item.
 * `setHeaderView` raises no change notification of its own.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorPaletteColor;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.TemplateMetadata;
import com.prilaren.instories.configmodel.TemplateMirror;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowMediaNumTemplateAdapter extends RecyclerView.Adapter<ShowMediaNumTemplateAdapter.ViewHolder> {

    /**
     * Negative values cannot clash with the layout resource id that getItemViewType returns for
     * template items.
     */
    private static final int TYPE_HEADER = -1, TYPE_FOOTER = -2;

    private Context context;
    private List<Integer> templateIds;
    private View headerView;
    private View footerView;
    private boolean hasHeader;
    private boolean hasFooter;

    private OnTemplateClickListener listener;
    private List<CoverItem> thumbnails;
    /**
     * Maps a data index (header offset already removed) to the chosen entry in that item's mirror
     * list, where 0 is the default cover; SparseIntArray.get returns 0 for missing keys, so an
     * item with no selection reads as the default.
     */
    private SparseIntArray selectedIndexes = new SparseIntArray();

    public ShowMediaNumTemplateAdapter(Context context, List<Integer> templateIds,
                                       OnTemplateClickListener listener, boolean hasFooter) {
        this.context = context;
        this.templateIds = templateIds;
        this.listener = listener;
        this.hasFooter = hasFooter;

        // With null ids, thumbnails stays null, but getItemCount then returns 0, so nothing is
        // bound that would read it.
        if (this.templateIds != null) {
            thumbnails = new ArrayList<>();
            for (int id : this.templateIds) {
                // Dynamic groups use their own folder and file prefix: for id 42 a static group
                // gets "listcover_instories/listcover_thumbnail_42.jpg" and a dynamic one gets
                // "dynamic_listcover_instories/dynamic_listcover_thumbnail_42.jpg".
                TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(id);
                if (group.isDynamic) {
                    String fileName = String.format("dynamic_listcover_thumbnail_%s.jpg", id);
                    CoverItem item = new DownloadTask2("dynamic_listcover_instories/", fileName);
                    thumbnails.add(item);
                } else {
                    String fileName = String.format("listcover_thumbnail_%s.jpg", id);
                    CoverItem item = new DownloadTask2("listcover_instories/", fileName);
                    thumbnails.add(item);
                }
            }
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public int getItemCount() {
        // With 10 ids: header and footer give 12 rows, only one of them gives 11, neither gives
        // 10; null ids give 0 even when a header or footer is set.
        if (hasHeader && hasFooter) {
            return templateIds != null ? templateIds.size() + 2 : 0;
        } else if (!hasHeader && !hasFooter) {
            return templateIds != null ? templateIds.size() : 0;
        } else {
            return templateIds != null ? templateIds.size() + 1 : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always sits in the last row: with 10 ids it is at 11 when a header exists and
        // at 10 without one.
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        } else if ((hasFooter && hasHeader && position == templateIds.size() + 1)
                || (hasFooter && !hasHeader && position == templateIds.size())) {
            return TYPE_FOOTER;
        } else {
            // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
            // it directly.
            return R.layout.item_show_media_num_tempalte;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Header and footer holders have no cover views, so they must return before setData is
        // reached.
        int pos = position;
        if (hasFooter) {
            if (hasHeader && pos == templateIds.size() + 1) {
                return;
            } else if (!hasHeader && pos == templateIds.size()) {
                return;
            }
        }

        if (hasHeader) {
            if (pos == 0) {
                return;
            } else {
                // Removes the header offset so pos indexes templateIds and thumbnails; for
                // example, adapter position 3 with a header becomes index 2.
                pos--;
            }
        }

        holder.itemView.setTag(pos);
        holder.setData(pos);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full rebind. Any payload (notifyData sends 0) only refreshes the
        // cover image, and leaves the mirror list and click listeners as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int pos = position;
            if (hasFooter) {
                if (hasHeader && pos == templateIds.size() + 1) {
                    return;
                } else if (!hasHeader && pos == templateIds.size()) {
                    return;
                }
            }

            if (hasHeader) {
                if (pos == 0) {
                    return;
                } else {
                    pos--;
                }
            }
            holder.updateCover(pos);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Every header holder wraps the single view passed to setHeaderView.
            return new ViewHolder(headerView, TYPE_HEADER);
        } else if (viewType == TYPE_FOOTER) {
            // A new footer is inflated for each holder, and footerView keeps only the most recent
            // one.
            footerView = LayoutInflater.from(context).inflate(R.layout.see_all_adapter_footer_view, parent,
                    false);
            footerView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFooterClick();
                }
            });
            return new ViewHolder(footerView, TYPE_FOOTER);
        } else {
            View view = LayoutInflater.from(context).inflate(viewType, parent, false);

            View contentIv = view.findViewById(R.id.iv_content);
            // Two columns fill the screen minus 30dp, rounded by adding 0.5 before truncating. If
            // the screen is 1080px and 30dp is 90px, the width is 495 and the height is 495 /
            // 0.5601173 ≈ 883.7, which rounds to 884.
            contentIv.getLayoutParams().width = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0f)) / 2 + 0.5f);
            contentIv.getLayoutParams().height = (int) ((contentIv.getLayoutParams().width / 0.5601173f) + 0.5f);

            //VIP Label
            RelativeLayout.LayoutParams vipLP = (RelativeLayout.LayoutParams) view.findViewById(R.id.iv_vip_icon).getLayoutParams();
            // Places the VIP badge 38dp above the bottom edge of the cover.
            vipLP.topMargin = contentIv.getLayoutParams().height - DisplayUtils.dpToPx(38.0f);

            return new ViewHolder(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid, this stretches the footer row across all spans; the check compares
        // the holder's layout position with the footer position used in getItemViewType.
        if (hasFooter) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                    && holder.getLayoutPosition() == (hasHeader ? templateIds.size() + 1 : templateIds.size())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * Rebuilds thumbnails the same way the constructor does. Selections are cleared because their
     * keys are positions, which may now belong to other templates.
     */
    public void setTemplateIds(List<Integer> templateIds) {
        this.templateIds = templateIds;
        if (this.templateIds != null) {
            thumbnails = new ArrayList<>();
            for (int id : this.templateIds) {
                TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(id);
                if (group.isDynamic) {
                    String fileName = String.format("dynamic_listcover_thumbnail_%s.jpg", id);
                    CoverItem item = new DownloadTask2("dynamic_listcover_instories/", fileName);
                    thumbnails.add(item);
                } else {
                    String fileName = String.format("listcover_thumbnail_%s.jpg", id);
                    CoverItem item = new DownloadTask2("listcover_instories/", fileName);
                    thumbnails.add(item);
                }
            }
        }
        selectedIndexes.clear();
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and view; the item count and every position shift grow by one the next
     * time the RecyclerView asks.
     */
    public void setHeaderView(View headerView) {
        hasHeader = true;
        this.headerView = headerView;
    }

    /**
     * Ids not in the list are ignored. The non-empty payload 0 routes to the payload branch of
     * onBindViewHolder, so only updateCover runs.
     */
    public void notifyData(int changedTemplateId) {
        int index = templateIds.indexOf(changedTemplateId);
        if (index < 0)
            return;
        if (hasHeader) {
            notifyItemChanged(index + 1, 0);
        } else {
            notifyItemChanged(index, 0);
        }
    }


    /**
     * Serves both template rows and header/footer rows, and only template rows have their child
     * views looked up.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private ImageView vipIcon;
        private ImageView dynamicIcon;
        public RecyclerView mirrorList;
        private TextView idText;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_content);
            vipIcon = itemView.findViewById(R.id.iv_vip_icon);
            dynamicIcon = itemView.findViewById(R.id.iv_dynamic_icon);
            mirrorList = itemView.findViewById(R.id.rv_template_mirrors);
            idText = itemView.findViewById(R.id.tv_template_id);
        }

        /**
         * Used for header and footer views; the cover fields stay null, so setData and updateCover
         * must never run on these holders.
         */
        public ViewHolder(View contentView, int pos) {
            super(contentView);
        }

        /**
         * For a dynamic template with no mirror chosen, this prefers the animated webp. When that
         * file is ready, it replaces the thumbnail entry and hides the dynamic badge; otherwise it
         * falls back to the static thumbnail if that is ready. All other templates show the
         * current thumbnail entry, or clear the cover and queue its download.
         */
        public void updateCover(int position) {
            DownloadTask2 item = (DownloadTask2) thumbnails.get(position);
            DownloadState stateNow = ResManager.getInstance().downloadWidget(item);

            int templateId = templateIds.get(position);
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(templateId);
            if (group.isDynamic && selectedIndexes.indexOfKey(position) < 0) {
                String fileName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", templateId);
                DownloadTask2 task = new DownloadTask2("dynamic_listcover_instories/", fileName);
                DownloadState state = ResManager.getInstance().downloadWidget(task);
                if (state == DownloadState.SUCCESS) {
                    File f = ResManager.getInstance().getWidgetFile(task.fileName);
                    Glide.with(context).load(f.getPath()).into(coverView);
                    // Replaces the entry at this position, so later binds start from the webp
                    // task.
                    thumbnails.remove(thumbnails.get(position));
                    thumbnails.add(position, task);
                    dynamicIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (stateNow == DownloadState.SUCCESS) {
                        File f = ResManager.getInstance().getWidgetFile(item.fileName);
                        Glide.with(context).load(f.getPath()).into(coverView);
                    }
                    dynamicIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (stateNow == DownloadState.SUCCESS) {
                    File f = ResManager.getInstance().getWidgetFile(item.fileName);
                    Glide.with(context).load(f.getPath()).into(coverView);
                } else {
                    coverView.setImageBitmap(null);
                    ResManager.getInstance().enqueueFile(item);
                }
            }
        }


        /**
         * Fills a template row with its badges, its color-mirror picker and its cover, then wires
         * the cover click. position is the data index, not the adapter position.
         */
        public void setData(int position) {
            int templateId = templateIds.get(position);
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(templateId);

            if (group.isDynamic) {
                dynamicIcon.setVisibility(View.VISIBLE);
            } else {
                dynamicIcon.setVisibility(View.INVISIBLE);
            }

            if (DataManager.getInstance().shouldShowGroupPaywall(templateId)) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.INVISIBLE);
            }


            // Each mirror is matched to palette entries by colorId, in mirror order. A mirror with
            // no matching palette color adds nothing, and a color id repeated in the palette adds
            // more than one entry.
            TemplateMetadata metadata = TemplateManager.getInstance().getTemplateMetadata(templateIds.get(position));

            List<ColorPaletteColor> datas = new ArrayList<>();
            if (metadata.templateMirrors != null && metadata.templateMirrors.size() > 0) {
                List<ColorPaletteColor> colorPalettes = TemplateManager.getInstance().getColorPalettes();
                for (TemplateMirror templateMirror : metadata.templateMirrors) {
                    for (ColorPaletteColor colorPalette : colorPalettes) {
                        if (templateMirror.colorId == colorPalette.colorId)
                            datas.add(colorPalette);
                    }
                }
                // first entry stands for the default cover without a color variant
                datas.add(0, null);
                TemplateMirrroAdapter adapter = new TemplateMirrroAdapter(context);
                adapter.setColorPalettes(datas);
                // pos indexes datas, where 0 is the null default. The default reloads
                // "listcover_thumbnail_<templateId>.jpg"; a color such as colorId 7 on template 42
                // loads "listcover_thumbnail_7_42.jpg". Either way the new task takes over this
                // item's slot in thumbnails.
                adapter.setOnItemClickListener(pos -> {
                    selectedIndexes.put(position, pos);
                    ColorPaletteColor colorPalette = datas.get(pos);
                    if (colorPalette == null) {
                        String fileName = String.format("listcover_thumbnail_%s.jpg", templateId);
                        DownloadTask2 item = new DownloadTask2("listcover_instories/", fileName);
                        DownloadState state = ResManager.getInstance().downloadWidget(item);
                        if (state == DownloadState.SUCCESS) {
                            File f = ResManager.getInstance().getWidgetFile(item.fileName);
                            Glide.with(context).load(f.getPath()).into(coverView);
                        } else {
                            coverView.setImageBitmap(null);
                            ResManager.getInstance().enqueueFile(item);
                        }
                        thumbnails.remove(thumbnails.get(position));
                        thumbnails.add(position, item);
                    } else {
                        DownloadTask2 oldItem = (DownloadTask2) thumbnails.get(position);
                        String fileName = String.format("listcover_thumbnail_%s_%s.jpg", colorPalette.colorId, templateIds.get(position));
                        DownloadTask2 item = new DownloadTask2("listcover_instories/", fileName);
                        DownloadState state = ResManager.getInstance().downloadWidget(item);
                        if (state == DownloadState.SUCCESS) {
                            File f = ResManager.getInstance().getWidgetFile(item.fileName);
                            Glide.with(context).load(f.getPath()).into(coverView);
                        } else {
                            coverView.setImageBitmap(null);
                            ResManager.getInstance().enqueueFile(item);
                        }
                        // Looks up the old task by identity rather than trusting position to still
                        // match, then puts the new task in its slot.
                        int indexOf = thumbnails.indexOf(oldItem);
                        thumbnails.remove(oldItem);
                        thumbnails.add(indexOf, item);
                    }
                });
                // An item with no recorded choice gets 0, so the default entry shows as selected.
                adapter.setSelect(selectedIndexes.get(position));
                mirrorList.setAdapter(adapter);
                // Every bind creates a new mirror adapter and layout manager, so the picker always
                // reflects the current selectedIndexes.
                mirrorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                mirrorList.setVisibility(View.VISIBLE);
            } else {
                mirrorList.setVisibility(View.GONE);
            }

            // Works like updateCover, except that this path also queues the webp when it is not
            // ready, and clears the cover and queues the static thumbnail when neither file is
            // ready.
            DownloadTask2 item = (DownloadTask2) thumbnails.get(position);
            DownloadState stateNow = ResManager.getInstance().downloadWidget(item);

            if (group.isDynamic && selectedIndexes.indexOfKey(position) < 0) {
                String fileName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", templateId);
                DownloadTask2 task = new DownloadTask2("dynamic_listcover_instories/", fileName);
                DownloadState state = ResManager.getInstance().downloadWidget(task);
                if (state == DownloadState.SUCCESS) {
                    File f = ResManager.getInstance().getWidgetFile(task.fileName);
                    Glide.with(context).load(f.getPath()).into(coverView);
                    thumbnails.remove(thumbnails.get(position));
                    thumbnails.add(position, task);
                    dynamicIcon.setVisibility(View.INVISIBLE);
                } else {
                    ResManager.getInstance().enqueueFile(task);
                    if (stateNow == DownloadState.SUCCESS) {
                        File f = ResManager.getInstance().getWidgetFile(item.fileName);
                        Glide.with(context).load(f.getPath()).into(coverView);
                    } else {
                        coverView.setImageBitmap(null);
                        ResManager.getInstance().enqueueFile(item);
                    }
                    dynamicIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (stateNow == DownloadState.SUCCESS) {
                    File f = ResManager.getInstance().getWidgetFile(item.fileName);
                    Glide.with(context).load(f.getPath()).into(coverView);
                } else {
                    coverView.setImageBitmap(null);
                    ResManager.getInstance().enqueueFile(item);
                }
            }


            // Reports the colorId of the selected mirror, or 0 for the default entry or when there
            // are no mirrors: with an empty datas list, 0 > 0 is false, so the palette stays null.
            coverView.setOnClickListener(v -> {
                if (listener != null) {
                    ColorPaletteColor colorPalette = null;
                    if (datas.size() > selectedIndexes.get(position)) {
                        colorPalette = datas.get(selectedIndexes.get(position));
                    }
                    listener.onTemplateClick(group, templateId, colorPalette == null ? 0 :
                            colorPalette.colorId, position);
                }
            });
        }

    }

    /**
     * The position passed to onTemplateClick is the data index, without the header offset.
     */
    public interface OnTemplateClickListener {
        void onTemplateClick(TemplateGroup group, int templateId, long templateColorId, int position);

        void onFooterClick();
    }
}
