/*
 * Builds a card in code: a shadow image and, centred over it, a white vertical panel holding an 80
 * dp add button above a "Choose Template" label. Callers construct it, then call init with the
 * panel and shadow sizes in pixels and a callback. No children exist until init runs, and a tap on
 * the add button reports through the callback.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class EditAddView extends RelativeLayout {

    /**
     * Set only by init. If it is null, taps on the add button do nothing.
     */
    private EditAddViewCallback callback;
    private Context context;
    /**
     * Pixel sizes supplied to init. The panel and the shadow are each centred in this layout, so a
     * shadow larger than the panel shows as a border around it.
     */
    private int editViewW, editViewH, shadowW, shadowH;

    public EditAddView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the sizes before building children because initContentView reads them. Calling init
     * twice adds a second set of children on top of the first.
     */
    public void init(int editViewW, int editViewH, int shadowW, int shadowH, EditAddViewCallback callback) {
        this.editViewW = editViewW;
        this.editViewH = editViewH;
        this.shadowW = shadowW;
        this.shadowH = shadowH;
        this.callback = callback;
        initContentView();
    }
    private void initContentView() {
        // Added first so it sits beneath the white panel in drawing order.
        ImageView shadowIv = new ImageView(context);
        LayoutParams shadowLP = new LayoutParams(shadowW, shadowH);
        shadowLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        shadowIv.setLayoutParams(shadowLP);
        shadowIv.setBackground(getResources().getDrawable(R.drawable.template_shadow));
        addView(shadowIv);

        LinearLayout editLl = new LinearLayout(context);
        LayoutParams llLP = new LayoutParams(editViewW, editViewH);
        llLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        editLl.setLayoutParams(llLP);
        editLl.setBackgroundColor(Color.WHITE);
        editLl.setGravity(Gravity.CENTER);
        editLl.setOrientation(LinearLayout.VERTICAL);
        addView(editLl);

        ImageView addIv = new ImageView(context);
        addIv.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(80.0F), DisplayUtils.dpToPx(80.0F)));
        addIv.setImageDrawable(context.getResources().getDrawable(R.drawable.my_story_btn_add));
        addIv.setOnClickListener(new
                                         OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (callback != null) {
                                                     callback.onAdd();
                                                 }
                                             }
                                         }
        );
        editLl.addView(addIv);

        TextView addTv = new CustomFontTextView(context);
        addTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addTv.setTextSize(16);
        addTv.setTextColor(Color.BLACK);
        addTv.setText("Choose Template");
        editLl.addView(addTv);
    }

    public interface EditAddViewCallback {
        void onAdd();
    }
}
