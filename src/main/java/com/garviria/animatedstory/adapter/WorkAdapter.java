/*
 * Shows saved work files as a two-column grid of 9:16 cover thumbnails, with an edit mode in which
 * taps toggle a multi-selection instead of opening a work. Binding loads the cover by an id parsed
 * from the file name. On a background thread it also parses the file's JSON into a Project to
 * decide whether to show a VIP badge. The integer payloads PAYLOAD_SELECT and PAYLOAD_VIP let
 * setEditMode and refreshVipBadges refresh just the selection flag or badge on every row without
 * reloading thumbnails.
 */
package com.garviria.animatedstory.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.instories.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.FileUtils;

import app.cache.ConfigManager;
import app.cache.VipManager;
import com.prilaren.instories.util.DisplayUtils;
import app.util.ThreadUtil;
import app.work.WorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.WorkViewHolder> {

    public static final int PAYLOAD_SELECT = 0;
    public static final int PAYLOAD_VIP = 1;

    private boolean editMode = false;
    /**
     * The list passed in is kept, not copied, and setWorks later clears and refills it, so the
     * caller's list changes with it.
     */
    private List<File> works;
    /**
     * Files chosen in edit mode. The list is cleared whenever setEditMode runs, and
     * getSelectedFiles returns this same list object.
     */
    private List<File> selectedFiles;
    private WorkActionListener listener;
    private Gson gson;

    public WorkAdapter(List<File> works, WorkActionListener l) {
        this.works = works;
        listener = l;
        selectedFiles = new ArrayList<>();
        // Fields whose names contain "bitmap", and classes whose names contain "Bitmap" or
        // "DownloadState", are skipped, so they are never filled when a Project is parsed.
        gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        return fieldAttributes.getName().contains("bitmap");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return aClass.getName().contains("Bitmap")
                                | aClass.getName().contains("DownloadState");
                    }
                }).create();
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public interface WorkActionListener {
        void onItemClick(File file, Project project);
        void onSelectionChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull WorkViewHolder holder, int position) {
        File file = works.get(position);
        // The file tag lets bind's background callback detect that the holder was recycled, and
        // gives onClick its file.
        holder.itemView.setTag(file);
        holder.bind(file, position);
    }

    @Override
    public int getItemCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_work;
    }

    @Override
    public void onBindViewHolder(WorkViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is inspected, and a non-Integer payload changes nothing.
            if (payloads.get(0) instanceof Integer) {
                File file = works.get(position);

                if ((int) payloads.get(0) == PAYLOAD_SELECT) {
                    if (editMode) {
                        if (selectedFiles.contains(file)) {
                            holder.selectFlag.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectFlag.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectFlag.setVisibility(View.GONE);
                    }
                } else if ((int) payloads.get(0) == PAYLOAD_VIP) {
                    // This uses the Project that bind cached. Until the background read finishes,
                    // or when the project has no group, the badge stays hidden.
                    if (holder.project == null || TextUtils.isEmpty(holder.project.group)) {
                        holder.vipBadge.setVisibility(View.GONE);
                    } else {
                        // The badge shows only when the project's group is among ConfigManager's
                        // tags and VipManager has not unlocked that group.
                        boolean needShowVip = ConfigManager.getInstance().getTags().contains(holder.project.group) &&
                                !VipManager.getInstance().isGoodsUnlockedById(holder.project.group);
                        if (needShowVip) {
                            holder.vipBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.vipBadge.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public WorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext)
                .inflate(viewType, parent, false);

        int screenW = DisplayUtils.getScreenWidth();
        // On a 1080 px screen at density 3, 70 dp is 210 px, giving items (1080 - 210) / 2 = 435
        // px wide and 435 * 16 / 9 = 773 px tall.
        int itemSize = (screenW - DisplayUtils.dpToPx(70.0f)) / 2;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = (int) (itemSize * 16.0f / 9.0f);
        view.setLayoutParams(layoutParams);

        return new WorkViewHolder(view);
    }

    /* ---------- WorkViewHolder ---------- */

    public class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailView;
        private ImageView selectFlag;
        private ImageView vipBadge;
        private long lastClickTime;
        private Project project;
        private File currentFile;

        public WorkViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.iv_content);
            selectFlag = itemView.findViewById(R.id.iv_select);
            vipBadge = itemView.findViewById(R.id.iv_vip);
            itemView.setOnClickListener(this);
        }

        public void bind(File file, int position) {
            // Clearing the project and badge first stops a recycled holder from showing the
            // previous row's badge while the new file is read.
            this.project = null;
            vipBadge.setVisibility(View.GONE);
            ThreadUtil.runInBackground(() -> {
                String string = FileUtils.readFileToString(file.getPath());
                Project project = gson.fromJson(string, Project.class);
                ThreadUtil.runOnMainThread(() -> {
                    // By the time the read finishes, the holder may be bound to another file, so
                    // results for a file that no longer matches the tag are dropped.
                    if (!file.equals(itemView.getTag())) {
                        return;
                    }
                    if (project == null || TextUtils.isEmpty(project.group)) {
                        vipBadge.setVisibility(View.GONE);
                    } else {
                        this.project = project;
                        boolean needShowVip = ConfigManager.getInstance().getTags().contains(project.group) &&
                                !VipManager.getInstance().isGoodsUnlockedById(project.group);
                        if (needShowVip) {
                            vipBadge.setVisibility(View.VISIBLE);
                        } else {
                            vipBadge.setVisibility(View.GONE);
                        }
                    }
                });
            });

            String name = file.getName();
            // The id is the part of the name before the first dot, so "42.json" gives 42. A name
            // that does not parse leaves id 0, and the cover for 0 is requested.
            String[] split = name.split("\\.");
            long id = 0;
            try {
                id = Long.parseLong(split[0]);
            } catch (Exception e) {
            }
            currentFile = WorkManager.getInstance().getCoverFile(id);
            Uri uri = Uri.fromFile(currentFile);
            // ImageView ignores a URI equal to the one it already shows, so clearing first makes
            // it reload the cover file.
            thumbnailView.setImageURI(null);
            thumbnailView.setImageURI(uri);

            if (editMode) {
                if (selectedFiles.contains(file)) {
                    selectFlag.setVisibility(View.VISIBLE);
                } else {
                    selectFlag.setVisibility(View.GONE);
                }
            } else {
                selectFlag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A 2-second debounce applies to every click on this holder, edit-mode toggles
            // included. Taps at 0 ms and 1500 ms act only once.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 2000) {
                return;
            } else {
                lastClickTime = now;
            }
            File file = (File) v.getTag();

            if (editMode) {
                if (selectedFiles.contains(file)) {
                    selectedFiles.remove(file);
                    selectFlag.setVisibility(View.GONE);
                } else {
                    selectedFiles.add(file);
                    selectFlag.setVisibility(View.VISIBLE);
                }
                if (null != listener) {
                    listener.onSelectionChanged();
                }
            } else {
                if (null != listener) {
                    // project is null unless the background read has finished with a non-empty
                    // group.
                    listener.onItemClick(file, project);
                }
            }
        }

    }

    /**
     * The selection is cleared both when entering and when leaving edit mode. Every row then gets
     * a PAYLOAD_SELECT refresh of its flag only.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedFiles.clear();
        if (works != null && works.size() > 0) {
            for (int i = 0; i < works.size(); i++) {
                notifyItemChanged(i, PAYLOAD_SELECT);

            }
        }
    }

    /**
     * The first call adopts the given list. Later calls copy its contents into the list already
     * held, and a null or empty argument leaves it empty.
     */
    public void setWorks(List<File> works) {
        if (this.works == null) {
            this.works = works;
        } else {
            this.works.clear();
            if (works != null && works.size() > 0) {
                this.works.addAll(works);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Re-evaluates every badge from each holder's cached Project, for example after VIP unlocks
     * change.
     */
    public void refreshVipBadges() {
        if (works != null && works.size() > 0) {
            for (int i = 0; i < works.size(); i++) {
                notifyItemChanged(i, PAYLOAD_VIP);
            }
        }
    }

}
