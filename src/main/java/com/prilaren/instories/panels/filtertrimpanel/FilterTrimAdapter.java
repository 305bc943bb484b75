/*
 * Backs a horizontal list of adjustment tools, with one row for each entry in the parallel name
 * and icon arrays given at construction. Each bound row stores its position as the view tag. The
 * shared click handler reads that tag back and reports the tapped index through the item callback.
 * Once a FilterParam is set, each row compares that tool's value with the defaults of a freshly
 * built FilterParam. An unchanged tool shows its icon; a changed tool shows a numeric level from
 * MediaRectUtils. Setting a new FilterParam rebinds every row.
 */
package com.prilaren.instories.panels.filtertrimpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterParam;
import com.prilaren.instories.util.MediaRectUtils;

public class FilterTrimAdapter extends RecyclerView.Adapter<FilterTrimAdapter.FilterTrimViewHolder> implements View.OnClickListener
{
    /**
     * names and icons are parallel: index i of each describes the same row, and icons must be at
     * least as long as names, because the item count comes from names alone.
     */
    private String[] names;
    private int[] icons;
    private Context context;
    private FilterTrimItemCallback callback;
    /**
     * Values currently displayed; null until setFilterParam is called, and while null every row
     * shows its icon.
     */
    private FilterParam filterParam;
    /**
     * Supplies the default value of each tool; a tool counts as unchanged when its value is within
     * tolerance of the matching field here.
     */
    private FilterParam defaulFilterParam = new FilterParam();

    public FilterTrimAdapter(Context context, String[] names, int[] icons, FilterTrimItemCallback callback) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.callback = callback;
    }

    @Override
    @NonNull
    public FilterTrimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // The adapter itself is the single listener for every row, and the row that was hit is
        // recovered from the view tag set during binding.
        view.setOnClickListener(this);
        return new FilterTrimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterTrimViewHolder holder, int position) {
        // Rows are recycled, so the tag is rewritten on each bind; this keeps onClick reporting
        // the current position rather than the one the view was first bound to.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    // The view type doubles as the layout resource to inflate.
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_filter_trim_func_view;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void onClick(View v) {
        // The tag was boxed from an int in onBindViewHolder, so this cast unboxes it.
        int pos = (int) v.getTag();
        if (callback != null){
            callback.onFilterTrimItemClick(pos);
        }
    }

    class FilterTrimViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView filterName;
        private TextView filterLevle;

        public FilterTrimViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.function_icon);
            filterName = itemView.findViewById(R.id.function_name);
            filterLevle = itemView.findViewById(R.id.filter_level);
        }

        public void setData(int pos){
            icon.setBackground(context.getResources().getDrawable(icons[pos]));
            // Looks up a string resource named after the lower-cased tool name, so "Exposure"
            // becomes "exposure"; getIdentifier returns 0 when no such resource exists, and the
            // raw name is shown instead.
            int resId = context.getResources().getIdentifier(names[pos].toLowerCase(), "string",
                    context.getPackageName());
            if (resId == 0){
                filterName.setText(names[pos]);
            }else {
                String filterString = context.getResources().getString(resId);
                filterName.setText(filterString);
            }

            int level = getProgress(names[pos]);

            // A negative level means no param is set, the tool sits at its default, or the name
            // matched no case; the icon is shown then, and otherwise the level text takes its
            // place.
            if (level < 0){
                filterLevle.setVisibility(View.INVISIBLE);
                icon.setVisibility(View.VISIBLE);
            }else{
                icon.setVisibility(View.INVISIBLE);
                filterLevle.setVisibility(View.VISIBLE);
                filterLevle.setText(level+"");
            }
        }
    }

    /**
     * Returns -1 when filterParam is null, when the name matches no case, or when the tool's value
     * is close enough to its default; otherwise returns the percentage MediaRectUtils derives from
     * the name and the raw value.
     */
    private int getProgress(String filterName){
        if (filterParam == null){return -1;}
        switch (filterName){
            case FilterTrimPanel.EXPOSURE:
                if (isFloatEqual(filterParam.exposureVlaue, defaulFilterParam.exposureVlaue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.exposureVlaue);
            case FilterTrimPanel.CONTRAST:
                if(isFloatEqual(filterParam.contrastValue, defaulFilterParam.contrastValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.contrastValue);
            case FilterTrimPanel.SATURATION:
                if(isFloatEqual(filterParam.saturationValue, defaulFilterParam.saturationValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.saturationValue);
            case FilterTrimPanel.SEWEN:
                // Temperature uses a much wider tolerance: a value within 15 of its default, such
                // as the default plus 10, still counts as unchanged and shows the icon.
                if(isSewenFloatEqual(filterParam.seWenValue, defaulFilterParam.seWenValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.seWenValue);
            case FilterTrimPanel.SEDIAO:
                if(isFloatEqual(filterParam.seDiaoValue, defaulFilterParam.seDiaoValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.seDiaoValue);
            case FilterTrimPanel.VIGNETTE:
                if(isFloatEqual(filterParam.vignetteValue, defaulFilterParam.vignetteValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.vignetteValue);
            case FilterTrimPanel.GAOGUANG:
                if(isFloatEqual(filterParam.gaoGuangValue, defaulFilterParam.gaoGuangValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.gaoGuangValue);
            case FilterTrimPanel.YINYING:
                if(isFloatEqual(filterParam.yinYingValue, defaulFilterParam.yinYingValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.yinYingValue);
            case FilterTrimPanel.FENWEI:
                if(isFloatEqual(filterParam.fenWeiValue, defaulFilterParam.fenWeiValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.fenWeiValue);
            case FilterTrimPanel.LIANGDU:
                if(isFloatEqual(filterParam.liangDuValue, defaulFilterParam.liangDuValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.liangDuValue);
            case FilterTrimPanel.KELI:
                if(isFloatEqual(filterParam.keliValue, defaulFilterParam.keliValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.keliValue);
            case FilterTrimPanel.RUIDU:
                // Sharpness counts as changed only once it differs from its default by 0.01 or
                // more.
                if(isRuiduFloatEqual(filterParam.ruiDuValue, defaulFilterParam.ruiDuValue)){
                    return -1;
                }
                return MediaRectUtils.filterValueToPercent(filterName, filterParam.ruiDuValue);
            default:
                return -1;
        }
    }

    private boolean isFloatEqual(float v1, float v2){
        // Used by every tool except temperature and sharpness: differences below 0.0001 count as
        // equal, so a value brought back to its default through float arithmetic still shows as
        // unchanged.
        return Math.abs(v1 - v2) < 0.0001f;
    }

    private boolean isRuiduFloatEqual(float v1, float v2){
        return Math.abs(v1 - v2) < 0.01f;
    }

    private boolean isSewenFloatEqual(float v1, float v2){
        return Math.abs(v1 - v2) < 15f;
    }

    public void setFilterParam(FilterParam filterParam) {
        // The adapter keeps this reference, so later in-place changes to the same object appear
        // after the next notifyDataSetChanged.
        this.filterParam = filterParam;
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter position of a tapped row; turning it back into a tool name is up to the
     * implementer.
     */
    public interface FilterTrimItemCallback{
        void onFilterTrimItemClick(int pos);
    }
}
