/*
 * Draws an adjustable tone-curve editor: the width is split into five columns, each showing one
 * level of the selected channel's OKCurvesValue, and a vertical drag over a column raises or
 * lowers that level within 0 to 100. Four curve values are kept, one per OKCurvesColor, and
 * curvesColor picks which one is read, edited, drawn and reported. After each change
 * updateCurvesPath rebuilds the drawn path and the node heights from the value's interpolated
 * points, the view redraws, and the callback receives the edited value. Layout must run first,
 * since column spacing comes from the measured width.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class OKCurvesView extends View {

    private final int   LEVEL_COUNT = 5;
    private final int   NODE_COUNT = 6;
    /**
     * The vertical drag is divided by this to get the level change, so moving the finger up 6.5 px
     * between two move events adds 0.5.
     */
    private final float STRENGTH = 13.f; // move strength, big is slow

    private final int SEGMENT_NONE  = 0;
    private final int SEGMENT_BLACKS  = 1;
    private final int SEGMENT_SHADOWS  = 2;
    private final int SEGMENT_MIDTONES  = 3;
    private final int SEGMENT_HIGHLIGHTS  = 4;
    private final int SEGMENT_WHITES  = 5;
    /**
     * Segment chosen on ACTION_DOWN; values 1 to 5 match the SEGMENT constants, and any other
     * value leaves drags without effect on the levels.
     */
    private int activeSegment;

    private int lineSpacing;
    private int textWidth;
    private int selfWidth;
    private int selfHeight;

    private Paint linePaint;
    private Paint textPaint;
    private Paint curvesPaint;
    private Path curvesPath = new Path();
    /**
     * Current levels of the selected channel as fractions of 1, one per column, shown as labels
     * under the columns.
     */
    private float[] levelsValues = new float[LEVEL_COUNT];
    /**
     * For each of the six column boundaries, the y of the last path point lying up to 10 px left
     * of or on that boundary; nodeYBack holds the same for points up to 10 px right of it, and
     * onDraw averages the two to place the node.
     */
    private float[] nodeYPre = new float[NODE_COUNT];
    private float[] nodeYBack = new float[NODE_COUNT];
    /**
     * Y of the previous touch event; each move is applied as the difference from it.
     */
    private float startY;

    private OKCurvesCallback curvesCallback;

    /**
     * One curve value per channel; getCurrentValue returns the one matching curvesColor, and the
     * setters replace these objects, so later edits go into the caller's instance.
     */
    private OKCurvesValue luminanceCurve = new OKCurvesValue();
    private OKCurvesValue redCurve = new OKCurvesValue();
    private OKCurvesValue greenCurve = new OKCurvesValue();
    private OKCurvesValue blueCurve = new OKCurvesValue();

    private Bitmap allColorNode;
    private Bitmap redColorNode;
    private Bitmap greenColorNode;
    private Bitmap blueColorNode;

    private OKCurvesColor curvesColor = OKCurvesColor.AllColor;

    private boolean isNeedDrawNode = true;

    public OKCurvesView(@NonNull Context context) {
        this(context, null);
    }

    public OKCurvesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OKCurvesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the skip-drawing flag so onDraw runs.
        setWillNotDraw(false);
        initPaints();
        initNodeBitmaps();
    }

    private void initNodeBitmaps() {
        Resources res = getContext().getResources();
        allColorNode = BitmapFactory.decodeResource(res, R.drawable.curve_point_all);
        redColorNode = BitmapFactory.decodeResource(res, R.drawable.curve_point_red);
        greenColorNode = BitmapFactory.decodeResource(res, R.drawable.curve_point_green);
        blueColorNode = BitmapFactory.decodeResource(res, R.drawable.curve_point_blue);
    }

    /**
     * Negates the vertical distance since the previous event, because moving up gives a negative
     * dY: dY = -13 becomes a change of +1. The level of the active segment is clamped to 0..100,
     * the path is rebuilt, and the callback gets the same object that was changed.
     */
    private void changePoints(float ey) {
        float dY = ey - startY;
        // a single move step changes the level by at most 2
        float initialUpdate = Math.min(2.f, (dY * (-1)) / STRENGTH);
        OKCurvesValue currentValue = getCurrentValue();
        // SEGMENT_NONE or an out-of-range segment matches no case, but the path is still rebuilt
        // and the callback still fires.
        switch (activeSegment) {
            case SEGMENT_BLACKS:
                currentValue.blacksLevel = Math.max(0, Math.min(100,currentValue.blacksLevel + initialUpdate));
                break;
            case SEGMENT_SHADOWS:
                currentValue.shadowsLevel = Math.max(0, Math.min(100,currentValue.shadowsLevel + initialUpdate));
                break;
            case SEGMENT_MIDTONES:
                currentValue.midtonesLevel = Math.max(0, Math.min(100,currentValue.midtonesLevel + initialUpdate));
                break;
            case SEGMENT_HIGHLIGHTS:
                currentValue.highlightsLeve = Math.max(0, Math.min(100,currentValue.highlightsLeve + initialUpdate));
                break;
            case SEGMENT_WHITES:
                currentValue.whitesLevel = Math.max(0, Math.min(100,currentValue.whitesLevel + initialUpdate));
                break;
        }

        updateCurvesPath();

        invalidate();
        if (curvesCallback != null) {
            curvesCallback.onOKCurvesPointChanged(curvesColor, getCurrentValue());
        }
    }

    /**
     * Maps the selected channel to its color; AllColor falls to white.
     */
    private int getCurrentCurvesColor() {
        switch (curvesColor) {
            case Red:
                return Color.RED;
            case Green:
                return Color.GREEN;
            case Blue:
                return Color.BLUE;
            default:
                return Color.WHITE;
        }
    }

    /**
     * Falls back to the all-channel bitmap if no case matches.
     */
    private Bitmap getCurrentNodeBitmap() {
        switch (curvesColor) {
            case AllColor:
                return allColorNode;
            case Red:
                return redColorNode;
            case Green:
                return greenColorNode;
            case Blue:
                return blueColorNode;
        }
        return allColorNode;
    }

    private OKCurvesValue getCurrentValue() {
        switch (curvesColor) {
            case AllColor:
                return luminanceCurve;
            case Red:
                return redCurve;
            case Green:
                return greenCurve;
            case Blue:
                return blueCurve;
        }
        return luminanceCurve;
    }

    /**
     * Creates each paint only if absent, so a second call reconfigures the same objects. textWidth
     * measures a four-character label so onDraw can center the labels in their columns.
     */
    private void initPaints() {
        // line stuff
        if (linePaint == null) {
            linePaint = new Paint();
        }
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(1.f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);


        // text stuff
        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(35);
        textPaint.setAntiAlias(true);

        textWidth = (int) textPaint.measureText("0.00");

        if (curvesPaint == null) {
            curvesPaint = new Paint();
        }
        curvesPaint.setColor(Color.WHITE);
        curvesPaint.setStrokeWidth(DisplayUtils.dpToPx(2.f));
        curvesPaint.setStyle(Paint.Style.STROKE);
        curvesPaint.setAntiAlias(true);
    }

    private void selectSegmentWithLoc(float cex, float cey) {
        // With lineSpacing 200, x = 450 gives floor(2.25 + 1) = 3, the midtones
        // segment. Before measurement lineSpacing is 0, so no segment can be selected.
        activeSegment = (int) Math.floor(cex / lineSpacing + 1.f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Separators sit on the inner boundaries; with lineSpacing 200 they fall at x = 200, 400,
        // 600 and 800.
        for (int i = 1; i < LEVEL_COUNT; i++) {// draw 4 lines
            canvas.drawLine(lineSpacing * i, 0, lineSpacing * i, selfHeight, linePaint);
        }
        for (int i = 0; i < LEVEL_COUNT; i++) {// draw 5 texts
            // A level of 50 is stored here as 0.5 and printed as "0.50".
            String level = String.format("%.2f", levelsValues[i]);
            // Shifts the label right by half the column's leftover width to center it, with its
            // baseline 5 px above the bottom edge.
            canvas.drawText(level, i * lineSpacing + (lineSpacing - textWidth) / 2, selfHeight - 5, textPaint);
        }
        canvas.drawPath(curvesPath, curvesPaint);
        if (isNeedDrawNode) {
            for (int i = 0; i < NODE_COUNT; i++) {// draw 6 points
                // Nodes sit on the six column boundaries from x = 0 to x = 5 × lineSpacing. Their
                // y is the mean of the curve heights found just left and right of each boundary,
                // and the bitmap is drawn 18 px left of and above that point.
                canvas.drawBitmap(getCurrentNodeBitmap(), i * lineSpacing - 18, (nodeYBack[i] + nodeYPre[i]) / 2.f - 18, linePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        selfHeight = getMeasuredHeight();
        selfWidth = getMeasuredWidth();
        // Column width is the whole width over five, truncated: a measured width of 1003 gives
        // 200. The path is rebuilt because its points are scaled to this size.
        lineSpacing = (int) ((float) selfWidth/ LEVEL_COUNT);
        updateCurvesPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the start height and picks the column under the finger. Each move then
                // applies only the change since the last event and moves startY forward, so a long
                // drag adds up step by step.
                startY = event.getY();
                selectSegmentWithLoc(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                changePoints(event.getY());
                startY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event keeps move events arriving after a down.
        return true;
    }

    public void setBlueCurve(OKCurvesValue blueCurve) {
        this.blueCurve = blueCurve;
    }

    public void setCurvesCallback(OKCurvesCallback curvesCallback) {
        this.curvesCallback = curvesCallback;
    }

    /**
     * Only stores the channel; labels, path and nodes keep showing the old channel until
     * updateCurvesPath runs and the view redraws.
     */
    public void setCurvesColor(OKCurvesColor curvesColor) {
        this.curvesColor = curvesColor;
    }

    public void setGreenCurve(OKCurvesValue greenCurve) {
        this.greenCurve = greenCurve;
    }

    public void setLuminanceCurve(OKCurvesValue luminanceCurve) {
        this.luminanceCurve = luminanceCurve;
    }

    /**
     * Takes effect on the next draw.
     */
    public void setNeedDrawNode(boolean needDrawNode) {
        isNeedDrawNode = needDrawNode;
    }

    public void setRedCurve(OKCurvesValue redCurve) {
        this.redCurve = redCurve;
    }

    /**
     * Copies the selected channel's five levels into the labels, then walks its interpolated
     * points, scaling them by width and height with y flipped so 1 is the top edge. A null or
     * empty list leaves the old path and nodes in place, and no redraw is requested here. Example:
     * at 1000 × 500, the point (0.205, 0.8) maps to (205, 100); with lineSpacing 200 it lies 5 px
     * right of boundary 1, so nodeYBack[1] becomes 100.
     */
    public void updateCurvesPath() {
        levelsValues[0] = getCurrentValue().blacksLevel/100f;
        levelsValues[1] = getCurrentValue().shadowsLevel/100f;
        levelsValues[2] = getCurrentValue().midtonesLevel/100f;
        levelsValues[3] = getCurrentValue().highlightsLeve/100f;
        levelsValues[4] = getCurrentValue().whitesLevel/100f;
        List<PointF> interPointList = getCurrentValue().getInterPolatePoints();
        if (interPointList != null && !interPointList.isEmpty()) {
            curvesPath.reset();
            for (int i = 0; i < interPointList.size(); i++) {
                PointF pointF = interPointList.get(i);
                float x = pointF.x * selfWidth;
                float y = (1f - pointF.y) * selfHeight;

                for (int j = 0; j < NODE_COUNT; j++) {
                    float tempX = x - lineSpacing * j;
                    // Later points overwrite earlier ones, so the last match in each 10 px window
                    // wins.
                    if (0 < tempX && tempX < 10)
                        nodeYBack[j] = y;
                    if (0 >= tempX && tempX > -10)
                        nodeYPre[j] = y;
                }

                if (i == 0) {
                    curvesPath.moveTo(x, y);
                } else {
                    curvesPath.lineTo(x, y);
                }
            }
        }
    }

    /**
     * Selects which of the four curve values and node bitmaps are used.
     */
    public enum OKCurvesColor {
        AllColor, Red, Green, Blue
    }

    /**
     * Called after each drag step with the selected channel and its edited value object.
     */
    public interface OKCurvesCallback {
        void onOKCurvesPointChanged(OKCurvesColor colorType, OKCurvesValue curvesValue);
    }
}
