/*
 * Builds a bottom-docked font picker inside a given RelativeLayout and slides it in and out with
 * translation animations. The constructor inflates the panel, wires its done button and a 4-column
 * grid backed by TextFontListAdapter. The adapter reports taps back through onItemSelect, and the
 * panel forwards them to its own callback. show marks a font as selected and brings the panel up.
 * isHide reflects only the flag set by show and hide, not how far the animation has run.
 */
package com.prilaren.instories.panels.fontlistpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class FontListPanel implements TextFontListAdapter.TextFontItemCallback {


    public interface FontListPanelCallback {
        void onFontListPanelSelect(String fontName, boolean isChange);

        void onFontListPanelDone();
    }


    private FontListPanelCallback callback;
    private RelativeLayout panelView;
    private Context context;
    /**
     * Starts false whatever the panel's position, so isHide reports true until show is first
     * called.
     */
    private boolean isShow;

    private ImageView doneBtn;
    private RecyclerView fontList;
    private TextFontListAdapter adapter;


    public FontListPanel(Context context, RelativeLayout rootView, FontListPanelCallback callback) {
        this.context = context;
        this.callback = callback;

        // Inflated without a parent so that addView below supplies RelativeLayout params, which
        // the cast on the next line depends on.
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_text_font_list_view, null, false);
        rootView.addView(panelView);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The fixed 210dp height matches the start offset used in show, so the slide-in begins
        // fully below the bottom edge.
        layoutParam.height = DisplayUtils.dpToPx(210.0F);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelView.setLayoutParams(layoutParam);

        doneBtn = panelView.findViewById(R.id.done_btn);
        fontList = panelView.findViewById(R.id.font_list);

        panelView.findViewById(R.id.mask_view).setOnClickListener(v -> {
            //拦截点击事件
        });

        doneBtn.setOnClickListener(v -> {
            // Hides first and then notifies, so the callback already sees isHide as true.
            hide();
            if (callback != null) callback.onFontListPanelDone();
        });

        initFontList();
    }

    private void initFontList() {
        adapter = new TextFontListAdapter(context, this);
        fontList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        fontList.setLayoutManager(layoutManager);
        fontList.setAdapter(adapter);
    }

    /**
     * Slides down by the panel's measured height; isShow flips at once, before the 300 ms
     * animation finishes.
     */
    public void hide() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight());
        animator.setDuration(300);
        animator.start();
    }

    public boolean isHide() {
        return !isShow;
    }

    @Override
    public void onItemSelect(String fontName, boolean succ) {
        if (callback != null) callback.onFontListPanelSelect(fontName, succ);
    }

    /**
     * Marks selectFont in the adapter before sliding up from 210dp below to the resting position
     * at 0.
     */
    public void show(String selectFont) {
        isShow = true;
        adapter.setSelectFontname( selectFont );
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DisplayUtils.dpToPx(210.0F), 0);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Rebinds every row so each cell queries its font's download state again.
     */
    public void updateDownloadFontUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
