/*
 * Draws a rounded swatch split into equal horizontal stripes, one per hex color string, or with no
 * colors rounds the corners of whatever image it shows. Sizes are read in posted runnables after
 * layout: init builds rectF and setColors works out each stripe's height. onDraw picks its branch
 * from whether rectF exists and colors is non-empty.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPaletteItemView extends AppCompatImageView {

    private Context mContext;
    private Paint paint;
    private List<String> colors;
    private int num;
    private RectF rectF;
    private float height;

    private Bitmap roundCornerBitmap;
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public ColorPaletteItemView(Context context) {
        super(context);
        init(context);
    }

    public ColorPaletteItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        colors = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The software layer gives the view its own bitmap, so the SRC_IN and DST_IN modes blend
        // with the view's pixels rather than with what lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Width and height are 0 before layout, so rectF is built in a posted runnable; until it
        // exists onDraw adds nothing to the image view's own drawing.
        post(() -> {
            rectF = new RectF(0,0, getWidth(), getHeight());
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        if (rectF != null && colors != null && !colors.isEmpty()) {
            // The white rounded rect is a mask: SRC_IN stripes keep only the pixels inside it, so
            // the stripes get the 5 dp rounded corners.
            canvas.drawRoundRect(rectF, DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(5.0f), paint);

            paint.setXfermode(srcInXfermode);
            for (int i = 0; i < num; i++) {
                paint.setColor(Color.parseColor(colors.get(i)));
                // Worked: a view 100 high with four colors gives a stripe height of 25, so stripe
                // 2 covers rows 50 to 75.
                canvas.drawRect(0, (int) (i * height), getWidth(), (int) (i * height + height), paint);
            }
            paint.setXfermode(null);
        } else {
            if (rectF != null) {
                // The mask bitmap is built once at the view's size at that moment and reused on
                // later draws.
                if (roundCornerBitmap == null) {
                    roundCornerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas temp = new Canvas(roundCornerBitmap);
                    temp.drawColor(Color.TRANSPARENT);
                    temp.drawRoundRect(rectF, DisplayUtils.dpToPx(5.0f), DisplayUtils.dpToPx(5.0f), paint);
                }
                // DST_IN keeps the image already drawn only where the mask is opaque, cutting its
                // corners round.
                paint.setXfermode(dstInXfermode);
                canvas.drawBitmap(roundCornerBitmap, 0, 0, paint);
                paint.setXfermode(null);
            }
        }
    }

    public void setColors(List<String> colors) {
        if (colors != null && colors.size() != 0) {
            this.colors = colors;
            num = colors.size();
            post(() -> {
                // Stripe height is the laid-out height divided by the color count, posted for the
                // same reason rectF is.
                height = getHeight() * 1.0f / num;
                invalidate();
            });
        }
        // A null or empty list is stored as well, which sends onDraw to the corner-masking branch.
        this.colors = colors;
        invalidate();
    }
}
