/*
 * Draws its children through a chat-bubble shape. On each frame the children are drawn into an
 * off-screen layer, and a nine-patch bubble drawn with DST_IN keeps only the pixels inside the
 * bubble. The bubble starts at half the screen width by a quarter of its height. setRatio resizes
 * it to a width-to-height ratio and redraws.
 */
package com.prilaren.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilaren.common.R;

public class BubbleMaskFrame extends RelativeLayout {

    //遮罩内气泡
    private BitmapDrawable bubbleDrawable;
    private Bitmap bubbleBitmap;
    private Paint maskPaint;
    private Paint debugPaint;

    // y 为气泡宽度，x 为气泡高度
    public int x, y;
    /**
     * Half the screen width and a quarter of its height, read once from the display metrics in
     * initMask.
     */
    private int maxWidth, maxHeight;

    //在xml中定义时使用
    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initMask(context);
    }

    public BubbleMaskFrame(Context context) {
        super(context);
        initMask(context);
    }

    private void initMask(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);


        maxWidth = dm.widthPixels / 2;
        maxHeight = dm.heightPixels / 4;

        x = maxHeight;
        y = maxWidth;

        // The tag picks the bubble image: 0 gives chat_bubble1, any other number gives
        // chat_bubble2. A missing tag gives chat_bubble1; any other tag that is not a number
        // throws NumberFormatException.
        Object tagValue = getTag();
        int tag = tagValue == null ? 0 : Integer.parseInt((String) tagValue);

        if (tag == 0) {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble1);
        } else {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble2);
        }

        debugPaint = new Paint();
        debugPaint.setColor(Color.RED);

        maskPaint = new Paint();
        // DST_IN keeps what is already in the layer only where the bubble is opaque, scaled by the
        // bubble's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer confines the DST_IN mask to this view's own drawing instead of
        // whatever lies behind it.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        // dispatchDraw()一定要放这个位置。否则先画Mask，再画上dispatchDraw()会覆盖Mask
        super.dispatchDraw(canvas);
        Rect rect = new Rect(0, 0, y, x);
        // The bitmap's nine-patch chunk lets the bubble stretch to the rect without distorting its
        // corners.
        NinePatch ninePatch = new NinePatch(bubbleBitmap, bubbleBitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, rect, maskPaint);
    }


    public void setRatio(double ratio) {
        // A ratio of zero or less is treated as 1.0, a square bubble.
        if (ratio <= 0) {
            ratio = 1.0;
        }

        // Ratio is width over height: a wide bubble takes the full maxWidth and an upright one the
        // full maxHeight. With maxWidth 540 and maxHeight 480, ratio 2 gives 540 wide by 270 high
        // and ratio 0.5 gives 240 wide by 480 high.
        if (ratio > 1.0) {
            y = maxWidth;
            x = (int) (y / ratio);
        } else {
            x = maxHeight;
            y = (int) (x * ratio);
        }

        invalidate();
    }
}
