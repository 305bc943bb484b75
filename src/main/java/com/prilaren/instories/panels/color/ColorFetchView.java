/*
 * Shows a bitmap fitted to its aspect ratio and lets the user drag a round thumb over it to sample
 * pixel colors. The constructor inflates the panel, binds its views, sizes the panel, adds the
 * image and the thumb, then posts a first sample at the image center. Each drag step goes through
 * fetch, which clamps the point, reads the pixel, moves the thumb, recolors the preview circles
 * through setColor and reports the color to the Callback. The cancel and done buttons only forward
 * to that Callback.
 */
package com.prilaren.instories.panels.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.instories.R;
import com.welmerel.hgy.view.CircleStrokeView;
import com.welmerel.hgy.view.CircleView;

import app.util.FitUtils;
import com.prilaren.instories.util.DisplayUtils;

@SuppressLint("ViewConstructor")
public class ColorFetchView extends LinearLayout {

    @BindView(R.id.image_container) FrameLayout imageContainer;
    @BindView(R.id.panel) ViewGroup panel;
    @BindView(R.id.circle_stroke_view) CircleStrokeView strokeView;
    @BindView(R.id.circle_view) CircleView circleView;
    private CircleStrokeView thumbStrokeView;
    private FrameLayout thumbView;
    /**
     * Previous raw finger position, so each move is applied as a delta from it.
     */
    private PointF lastPoint = new PointF();
    /**
     * Last clamped sampling point given to fetch; drags move it by the finger's delta, so the
     * thumb does not jump to where the finger lands.
     */
    private PointF touchPoint = new PointF();


    Callback callback;
    private ImageView imageView;
    Bitmap bitmap;

    @SuppressLint("ClickableViewAccessibility")
    public ColorFetchView(@NonNull Context context, int panelHeight, @NonNull Bitmap bitmap) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.panel_color_fetch, this);
        ButterKnife.bind(this);

        // Consumes every touch that reaches this view itself, so touches on empty parts of the
        // panel do not fall through to views behind it.
        setOnTouchListener((v, event) -> true);

        LayoutParams panelLp = (LayoutParams) panel.getLayoutParams();
        panelLp.height = panelHeight;
        panel.setLayoutParams(panelLp);

        this.bitmap = bitmap;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        imageContainer.addView(imageView);
        // Posted so the container has its laid-out size; the image view is then sized to the
        // largest centered rect with the bitmap's aspect ratio, which keeps the mapping from view
        // to bitmap in fetch linear on both axes.
        imageContainer.post(() -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            Rect r = new Rect();
            imageContainer.getDrawingRect(r);

            // shrinks the container rect to the bitmap's aspect ratio
            FitUtils.FitRect fit = FitUtils.fitRect(r.width(), r.height(), bitmap.getWidth() / (float) bitmap.getHeight());
            // The fit offsets are relative to the container rect, so they are added to its left
            // and top; the float sizes are truncated to whole pixels.
            r.set(r.left + (int) fit.x, r.top + (int) fit.y, r.left + (int) (fit.x + fit.width), r.top + (int) (fit.y + fit.height));
            lp.width = r.width();
            lp.height = r.height();
            lp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lp);
        });
        this.imageView = imageView;

        // The thumb is added to the container after the image, so it draws on top of it.
        initThumb();

        // If the image still has no size when this runs, fetch only records the point and the
        // thumb stays hidden.
        post(() -> fetch(imageView.getX() + imageView.getWidth() / 2.0f, imageView.getY() + imageView.getHeight() / 2.0f));
        // Example: touchPoint (100, 200), finger down at (50, 50), moved to (60, 45) gives
        // fetch(110, 195), and lastPoint becomes (60, 45) for the next step; ACTION_DOWN samples
        // nothing.
        imageContainer.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastPoint.set(motionEvent.getX(), motionEvent.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float vX = motionEvent.getX() - lastPoint.x;
                    float vY = motionEvent.getY() - lastPoint.y;
                    fetch(touchPoint.x + vX, touchPoint.y + vY);
                    lastPoint.set(motionEvent.getX(), motionEvent.getY());
                    break;
            }
            return true;
        });
    }

    private void fetch(float x, float y) {
        // Clamped to this view's own size, and touchPoint stores the clamped value, so the next
        // drag starts from inside these bounds.
        x = Math.min(Math.max(x, 0), getWidth());
        y = Math.min(Math.max(y, 0), getHeight());
        String message = "fetch: " + x + " " + y + " " + getWidth() + " " + getHeight();
        touchPoint.set(x, y);
        if (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
            return;
        }
        // light grey used when the point lies outside the image
        int yVal = -1644826;
        // Example: image at x 20 with width 200 and point x 120 gives transX 0.5; for a
        // 401-pixel-wide bitmap the column is (int) (0.5 * 400) = 200, and scaling by width minus
        // one puts transX 1 on the last column.
        float transX = (x - imageView.getX()) / imageView.getWidth();
        float transY = (y - imageView.getY()) / imageView.getHeight();
        if (transX >= 0 && transX <= 1 && transY >= 0 && transY <= 1) {
            // Any exception from getPixel is swallowed, leaving the fallback color.
            try {
                yVal = bitmap.getPixel((int) (transX * (bitmap.getWidth() - 1)), (int) (transY * (bitmap.getHeight() - 1)));
            } catch (Exception ignore) {}
        }
        // Centers the thumb on the point; it first becomes visible on the first sample made after
        // the image has a size.
        thumbView.setVisibility(View.VISIBLE);
        thumbView.setX(x - thumbView.getWidth() / 2.0f);
        thumbView.setY(y - thumbView.getHeight() / 2.0f);
        // The fallback color goes to setColor and the callback like a sampled one, so points
        // outside the image report it too.
        setColor(yVal);
        if (callback != null) {
            callback.onColorChanged(yVal);
        }
    }

    @OnClick(R.id.cancel_btn)
    void onCancelBtnClick() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @OnClick(R.id.done_btn)
    void onDoneBtnClick() {
        if (callback != null) {
            callback.onDone();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Recolors the two preview circles in the panel and the thumb's ring; it does not notify the
     * callback.
     */
    public void setColor(int color) {
        strokeView.setStrokeColor(color);
        circleView.setFillColor(color);
        thumbStrokeView.setStrokeColor(color);
    }

    /**
     * Receives every color from fetch and the cancel and done button clicks; each call is skipped
     * while no callback is set.
     */
    public interface Callback {
        void onColorChanged(int color);

        void onDone();

        void onCancel();
    }


    /**
     * Builds the 61dp thumb from a 10dp center icon, a full-size fill circle with a fixed
     * translucent color, and a full-size 4dp ring that setColor recolors, added in that order so
     * later ones draw over earlier ones. It stays INVISIBLE until fetch places it.
     */
    private void initThumb() {
        FrameLayout thumb = new FrameLayout(getContext());
        thumb.setVisibility(View.INVISIBLE);
        int wh = DisplayUtils.dp2px(61);
        imageContainer.addView(thumb, new ViewGroup.LayoutParams(wh, wh));
        thumbView = thumb;

        ImageView thumbIcon = new ImageView(getContext());
        thumbIcon.setImageResource(R.drawable.icon_colour_center);

        wh = DisplayUtils.dp2px(10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh);
        lp.gravity = Gravity.CENTER;
        thumb.addView(thumbIcon,lp);

        CircleView circleView = new CircleView(getContext());
        circleView.setFillColor(0x66ffffff);
        thumb.addView(circleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        CircleStrokeView circleStrokeView = new CircleStrokeView(getContext());
        circleStrokeView.setStrokeWidth(DisplayUtils.dp2px(4));
        thumb.addView(circleStrokeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        thumbStrokeView = circleStrokeView;
    }
}
