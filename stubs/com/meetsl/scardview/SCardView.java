// Stand-in for SCardView (com.meetsl.scardview): a card container; children are clipped to
// rounded corners over a white card background.
package com.meetsl.scardview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class SCardView extends FrameLayout {

    private float radius;

    public SCardView(Context context) {
        this(context, null);
    }

    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed 8dp radius; card attributes in attrs go unread, unlike SCardView, which applies
        // them.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFFFFFFF);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
