/*
 * Paints the view in a solid colour, then erases a rounded rectangle filling its bounds, which
 * leaves only the four corners coloured. Placed over other content, it makes that content look
 * rounded at the corners in the mask colour. Radius and colour come from layout attributes and
 * default to 7 dp and white.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class RoundCornerMaskView extends View {

    private Paint paint;
    private int roundCorner;
    private int color;
    private Context mContext;

    public RoundCornerMaskView(Context context) {
        this(context, null);
    }

    public RoundCornerMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.RoundCornerMaskView);
        // index 1: corner radius, index 0: mask color
        roundCorner =
                (int) typedArray.getDimension(1, DisplayUtils.dpToPx(7));
        color = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {
        // The software layer gives the view its own buffer, so the DST_OUT paint clears this
        // view's fill to transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mContext = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // DST_OUT removes the destination wherever this paint draws, whatever the paint's colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first, then the round rect erases all but the corners. A radius of 0
        // erases the whole fill, leaving nothing visible.
        canvas.drawColor(color);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), roundCorner, roundCorner, paint);
    }
}
