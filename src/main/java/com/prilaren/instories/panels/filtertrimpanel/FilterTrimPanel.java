/*
 * Builds and controls a 127dp panel, placed at the top of a given RelativeLayout, that lists
 * adjustment tools and offers reset, undo and redo buttons. The constructor inflates the panel
 * hidden, wires the buttons to this class's click handler, and fills a horizontal RecyclerView
 * through FilterTrimAdapter from the parallel name and icon arrays. A tap on a tool row is mapped
 * back to the tool name and passed on through FilterTrimCallback, as are the button actions. show
 * and hide toggle the panel and its isShow flag, and the owner pushes undo and redo availability
 * in through updateUndoRedoState.
 */
package com.prilaren.instories.panels.filtertrimpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FilterParam;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.util.DisplayUtils;

import java.util.Arrays;

public class FilterTrimPanel implements View.OnClickListener
{
    public static final String CURVE = "curve";
    public static final String NORMAL = "normal";
    public static final String KELI =  "Grain";
    public static final String RUIDU = "Sharpness";
    /**
     * When true, the last entry of both tool arrays (Sharpness) is left out of the list.
     */
    private boolean noShowRuidu = false;
    public static final String EXPOSURE = "Exposure";
    public static final String CONTRAST = "Contrast";
    public static final String SATURATION = "Saturation";
    public static final String SEWEN = "Temp";
    public static final String SEDIAO = "Tone";
    public static final String VIGNETTE = "Vignette";
    public static final String GAOGUANG = "Highlights";
    public static final String YINYING = "Shadows";
    public static final String FENWEI = "Ambiance";
    public static final String LIANGDU = "Brightness";
    /**
     * The order here sets the on-screen order, and each position must match the icon at the same
     * index in functionIcons; RUIDU stays last so that trimming one element drops it.
     */
    private final String[] functionNames = {EXPOSURE, CONTRAST, FENWEI, KELI, SATURATION, SEWEN, SEDIAO, LIANGDU,
            VIGNETTE, GAOGUANG, YINYING, RUIDU};
    private final int[] functionIcons = {R.drawable.adjust_sub_tab_btn_exposure, R.drawable.adjust_sub_tab_btn_contrast, R.drawable.adjust_sub_tab_btn_amience,
            R.drawable.adjust_sub_tab_btn_granule, R.drawable.adjust_sub_tab_btn_saturation, R.drawable.adjust_sub_tab_btn_temp,
            R.drawable.adjust_sub_tab_btn_tint, R.drawable.adjust_sub_tab_btn_bright, R.drawable.adjust_sub_tab_btn_vignette,
            R.drawable.adjust_sub_tab_btn_highlight, R.drawable.adjust_sub_tab_btn_shadow, R.drawable.adjust_sub_tab_btn_sharpness};
    private Context context;
    private RelativeLayout panelView;
    private ImageView undoBtn;
    private ImageView redoBtn;
    private ImageView resetBtn;
    private RecyclerView functionList;
    private FilterTrimAdapter adapter;
    private FilterTrimCallback callback;
    private FilterParam filterParam;
    private boolean isShow;

    public FilterTrimPanel(Context context, RelativeLayout addView, FilterTrimCallback callback){
        this(context, addView, callback, false);
    }

    /**
     * musicHide only decides whether the Sharpness tool is listed.
     */
    public FilterTrimPanel(Context context, RelativeLayout addView, FilterTrimCallback callback, boolean musicHide) {
        noShowRuidu = musicHide;
        this.context = context;
        this.callback = callback;
        this.filterParam = filterParam;
        // Inflated without a parent and then added to addView, so getLayoutParams returns the
        // RelativeLayout.LayoutParams that the cast below expects.
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_filter_trim, null, false);
        panelView.setVisibility(View.INVISIBLE);
        addView.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(127.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelView.setLayoutParams(params);
        resetBtn = (ImageView) panelView.findViewById(R.id.reset_btn);
        undoBtn = (ImageView) panelView.findViewById(R.id.undo_btn);
        redoBtn = (ImageView) panelView.findViewById(R.id.redo_btn);
        // The mask view gets a listener whose branch does nothing; registering it makes the view
        // clickable, so taps on it are consumed there.
        panelView.findViewById(R.id.mask_view).setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        functionList = (RecyclerView) panelView.findViewById(R.id.trim_func_list);
        initFuncionList();
        // Both history buttons start disabled until the owner reports steps that can be undone or
        // redone.
        updateUndoRedoState(false, false);
    }

    private void initFuncionList() {

        if (noShowRuidu){
            // Arrays.copyOf with length - 1 drops the last name and icon, which leaves 11 rows.
            // The click callback still indexes the full functionNames, and this matches because
            // the shortened array is an exact prefix of it.
            adapter = new FilterTrimAdapter(context, Arrays.copyOf(functionNames, functionNames.length - 1), Arrays.copyOf(functionIcons, functionIcons.length - 1), new FilterTrimAdapter.FilterTrimItemCallback() {
                @Override
                public void onFilterTrimItemClick(int pos) {
                    if (callback != null){callback.onTrimFunctionSelect(functionNames[pos]);}
                }
            });
        }else {
            adapter = new FilterTrimAdapter(context, functionNames, functionIcons, new FilterTrimAdapter.FilterTrimItemCallback() {
                @Override
                public void onFilterTrimItemClick(int pos) {
                    if (callback != null){callback.onTrimFunctionSelect(functionNames[pos]);}
                }
            });
        }
        functionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        functionList.setAdapter(adapter);
    }

    /**
     * Logs an analytics event and hands the new values to the adapter, so each row's level is
     * recomputed; it also clears the translation that hide leaves behind.
     */
    public void show(FilterParam newParam){
        Analytics.logEvent("功能使用_高级调色_高级调色");
        if (adapter != null){
            adapter.setFilterParam(newParam);
        }
        isShow = true;
        panelView.setTranslationY(0);
        panelView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the panel with whatever FilterParam the adapter already holds.
     */
    public void show(){
        isShow = true;
        panelView.setTranslationY(0);
        panelView.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        return isShow;
    }

    public void hide(){
        isShow = false;
        // Slides the panel down by its own height over 300 ms without changing its visibility,
        // which is why both show methods reset translationY.
        ObjectAnimator tranAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight());
        tranAnimator.setDuration(300);
        tranAnimator.start();
    }

    /**
     * Hides at once, with no slide, and leaves translationY unchanged.
     */
    public void hideNoAnim(){
        isShow = false;
        panelView.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebinds every row against the FilterParam object the adapter already holds, which picks up
     * values that were changed in place.
     */
    public void updateLevels() {
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void updateUndoRedoState(boolean canUndo, boolean canRedo) {
        // The selected state is the inverse of availability, so a button that cannot be used is
        // both disabled and selected.
        undoBtn.setSelected(!canUndo);
        redoBtn.setSelected(!canRedo);
        undoBtn.setEnabled(canUndo);
        redoBtn.setEnabled(canRedo);
    }

    @Override
    public void onClick(View v) {
        // Only reset, undo and redo reach the callback; the mask view and any other id fall
        // through with no effect.
        switch ((v.getId())){
            case R.id.reset_btn:
                if (callback != null){callback.onTrimFunctionReset();}
                break;
            case R.id.undo_btn:
                if (callback != null){callback.onUndo();}
                break;
            case R.id.redo_btn:
                if (callback != null){callback.onRedo();}
                break;
            case R.id.mask_view:
            default:
                break;
        }
    }

    /**
     * This class calls onTrimFunctionSelect, onTrimFunctionReset, onUndo and onRedo; it never
     * calls close or done.
     */
    public interface FilterTrimCallback{
        void onTrimFunctionSelect(String functionName);
        void onTrimFunctionReset();
        void onTrimFunctionClose();
        void onTrimFunctionDone();
        void onUndo();
        void onRedo();
    }
}
