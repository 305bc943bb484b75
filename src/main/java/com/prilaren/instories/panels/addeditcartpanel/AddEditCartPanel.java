/*
 * Inflates an empty bottom panel into a given RelativeLayout root, pins it to the bottom of its
 * parent at full width and 225 dp high, and registers itself as the panel's click listener; the
 * callback interface and the click handler hold no behaviour yet.
 */
package com.prilaren.instories.panels.addeditcartpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class AddEditCartPanel implements View.OnClickListener {
    public interface AddEditCardCallback {

    }

    private Context context;
    private RelativeLayout panelView;
    private AddEditCardCallback callback;

    public AddEditCartPanel(Context context, RelativeLayout rootView, AddEditCardCallback callback) {
        this.context = context;
        this.callback = callback;

        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_add_edit_card_view, null, false);
        rootView.addView(panelView);
        // The cast works because addView without explicit params lets the RelativeLayout root
        // supply its own LayoutParams type.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(225);
        panelView.setLayoutParams(lp);

        panelView.setOnClickListener(this);

        
    }

    @Override
    public void onClick(View v) {

    }
}
