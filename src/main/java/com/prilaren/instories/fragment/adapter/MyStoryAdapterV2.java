/*
 * Shows the user's works and folders as grid cells and keeps a selection set for a manage mode
 * that a long press turns on. Folder rows show a name and the combined size of their two sub-work
 * lists; plain works show a lock badge when their template is locked. Taps and long presses read
 * the row position from the view tag written in onBindViewHolder, toggle selectedUnits, and report
 * to an optional OnItemClickListenerV2. A long press also sets editMode and posts
 * ChangeToManageModeEvent on the default EventBus, so other components can switch into manage
 * mode.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.event.ChangeToManageModeEvent;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyStoryAdapterV2 extends RecyclerView.Adapter<MyStoryAdapterV2.WorkViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<UserWorkUnit> units;
    //选中的用户作品
    private List<UserWorkUnit> selectedUnits = new ArrayList<>();
    //编辑模式
    private boolean editMode = false;
    private OnItemClickListenerV2 listener;
    /**
     * Built once in the constructor and reused by every bind. It bypasses Glide's disk and memory
     * caches, so each bind reloads the cover from its source.
     */
    private RequestOptions requestOptions;


    public MyStoryAdapterV2(Context context, List<UserWorkUnit> units) {
        this.context = context;
        this.units = units;
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
    }

    public List<UserWorkUnit> getSelectedUnits() {
        return selectedUnits;
    }

    public boolean isEditMode() {
        return editMode;
    }

    class WorkViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;

        private LinearLayout dirNameView;
        private TextView dirName;
        private ImageView renameButton;
        private TextView fileCount;

        private ImageView emptyCoverImage;


        public WorkViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);

            dirNameView = itemView.findViewById(R.id.dir_name_view);
            dirName = itemView.findViewById(R.id.dir_name);
            renameButton = itemView.findViewById(R.id.rename_btn);
            fileCount = itemView.findViewById(R.id.file_count);

            emptyCoverImage = itemView.findViewById(R.id.empty_cover_image);

        }

        /**
         * Sets every indicator on each bind, because holders are recycled between positions.
         */
        public void setData(int position) {
            if(position >= units.size()){
                return;
            }
            UserWorkUnit unit = units.get(position);

            // A null or empty cover shows the placeholder and skips Glide. coverImage is hidden so
            // that a recycled holder's old picture does not show through.
            if (TextUtils.isEmpty(unit.cover)) {
                emptyCoverImage.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.INVISIBLE);
            } else {
                emptyCoverImage.setVisibility(View.INVISIBLE);

                coverImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(unit.cover)
                        .apply(requestOptions).into(coverImage);
            }

            // The rename button is hidden on every bind, whatever the row type.
            renameButton.setVisibility(View.GONE);

            if (unit.isDir) {
                dirNameView.setVisibility(View.VISIBLE);
                dirName.setText(unit.dirName);
                lockFlag.setVisibility(View.INVISIBLE);

                fileCount.setVisibility(View.VISIBLE);
                // Each sub-list counts as empty when it is null; for example, 3 sub-works and 2
                // highlight works show 5.
                int count = 0;
                if (unit.subWorks != null) {
                    count += unit.subWorks.size();
                }
                if (unit.subHighlightWorks != null) {
                    count += unit.subHighlightWorks.size();
                }
                // Concatenating with "" turns the int into text; an int passed alone to setText
                // would be read as a string resource id.
                fileCount.setText(count + "");
            } else {
                fileCount.setVisibility(View.INVISIBLE);
                dirNameView.setVisibility(View.INVISIBLE);
                // Only plain works get the lock badge; folder rows hide it above.
                boolean isVip = DataManager.getInstance().isLockedTemplate(unit.templateId);
                lockFlag.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);
            }

            // 编辑态下的删除样式
            if (editMode && selectedUnits.contains(unit)) {
                // Matched with List.contains, so UserWorkUnit equality decides which cells show
                // the mask.
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }

        }

    }


    public interface OnItemClickListenerV2 {
        void onItemClick(int position, boolean editMode);
    }


    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_mystory_view_v2;
    }

    @Override
    public void onBindViewHolder(@NonNull MyStoryAdapterV2.WorkViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public MyStoryAdapterV2.WorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        // With a 1080 px screen where dpToPx(20) is 60 and dpToPx(30) is 90, the width is (1080 -
        // 60) / 2 = 510. The height is (1080 - 90) / 2 = 495, then 495 * 333 = 164835, divided by
        // 181f gives 910.7, which is truncated to 910. The halving is integer division, done
        // before the float step.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2 * 333 / 181f);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new WorkViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListenerV2 listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Clearing the selection issues no notify here, so the caller must refresh the rows for
        // their masks to disappear.
        if (!editMode) {
            selectedUnits.clear();
        }
    }


    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        if (editMode) {
            UserWorkUnit child = units.get(pos);
            if (selectedUnits.contains(child)) {
                selectedUnits.remove(child);
            } else {
                selectedUnits.add(units.get(pos));
            }
            notifyItemChanged(pos);
        }
        // The listener is optional here; tapping without one still toggles the selection.
        if (listener != null)
            listener.onItemClick(pos, editMode);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the press unconsumed, so Android delivers the normal click on
        // release and onClick does the toggling.
        if (editMode) {
            return false;
        }
        // Manage mode is switched on directly, and the pressed item is toggled into the selection.
        // No notify call is made here, so its mask is drawn at the row's next bind.
        editMode = true;

        int pos = (int) v.getTag();
        UserWorkUnit child = units.get(pos);
        if (selectedUnits.contains(child)) {
            selectedUnits.remove(child);
        } else {
            selectedUnits.add(units.get(pos));
        }
        if (listener != null)
            listener.onItemClick(pos, true);
        // Fired on each long press that enters manage mode, after the listener has been called.
        EventBus.getDefault().post(new ChangeToManageModeEvent());
        // Returning true tells the view the long press was consumed, so no click follows.
        return true;
    }

}
