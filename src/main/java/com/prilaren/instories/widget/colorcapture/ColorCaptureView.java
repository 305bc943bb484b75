/*
 * A FrameLayout that lets the user sample four swatch colors from a photo. setImage or a preset
 * item decodes the picture off the main thread, shows it center-cropped in ivContent through
 * ivContentMatrix and fills four preset chips from the picture's extracted colors. Dragging pans
 * and pinching zooms that matrix; after each step the bitmap pixel under the view's center is read
 * into circleStrokeView and, while absorption is on, into the selected swatch. bitmap,
 * ivContentMatrix, contentWidth/contentHeight and currentPosition are shared by the touch,
 * sampling and click paths, and Callback hands photo picking and saving to the host.
 */
package com.prilaren.instories.widget.colorcapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ViewColorCaptureBinding;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.PaletteExtractor;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ColorCaptureView extends FrameLayout implements View.OnClickListener {
    /**
     * Corner radius in pixels; COLOR_PALETTE_RADIUS repeats it for the x and y radius of all four
     * corners, as RoundRectShape expects.
     */
    private static final int RADIUS = DisplayUtils.dpToPx(6);
    private static final float[] COLOR_PALETTE_RADIUS = {
            RADIUS, RADIUS, RADIUS, RADIUS,
            RADIUS, RADIUS, RADIUS, RADIUS
    };
    /**
     * Opaque white for each swatch; its length fixes the swatch count and updateAddToPaletteState
     * compares against it to tell whether a swatch was changed.
     */
    private static final int[] DEFAULT_COLORS = {
            0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF
    };

    private Context mContext;

    /**
     * One drawable per swatch, index-aligned with colorViewList, colorTextViewList and
     * colorBorderViewList; its paint color is the swatch's value, read by getColor and getColors.
     */
    List<ShapeDrawable> shapeDrawableList = new ArrayList<>();
    /**
     * Index 0 to 3 of the selected swatch, the one that sampled or preset colors are written to.
     */
    private int currentPosition;

    private List<View> colorViewList = new ArrayList<>();
    private List<View> colorBorderViewList = new ArrayList<>();
    private List<TextView> colorTextViewList = new ArrayList<>();
    private List<View> presetViewList = new ArrayList<>();

    private ViewColorCaptureBinding binding;

    /**
     * Size of ivContent captured when an image is loaded; the pan bounds and the sampled center
     * point are derived from it.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Set only once a bitmap has been decoded and shown, so a non-empty value means an image is on
     * screen.
     */
    private String imagePath;
    private Bitmap bitmap;
    private Matrix ivContentMatrix;
    private boolean doubleFinger;
    /**
     * Raw screen coordinates of the last single-finger position, used for panning deltas.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * View-local coordinates of the two fingers at the previous pinch step.
     */
    private float lastY1;
    private float lastX2;
    private float lastY2;
    private float lastX1;
    /**
     * Scratch objects reused on every touch event so sampling and clamping allocate nothing.
     */
    private float[] center = new float[2];
    private Matrix tempMatrix = new Matrix();
    private float[] temp = new float[9];

    private Callback callback;

    public ColorCaptureView(Context context) {
        this(context, null);
    }

    public ColorCaptureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCaptureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    /**
     * The absorption toggle's selected state is the switch that lets the sampled center color
     * overwrite the current swatch.
     */
    private boolean canUpdateCircleColorToColorView() {
        return binding.ivRightColorAbsorption.isSelected();
    }

    private void init() {
        // Inflates and attaches the layout; the init steps below depend on the binding being set
        // first.
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.view_color_capture,
                this, true);


        initColorPalette();
        initIvContent();
        initColorCapturePreset();

        binding.llAdd.setOnClickListener(this);
        binding.ivTakePhoto.setOnClickListener(this);
        binding.ivSelectPhoto.setOnClickListener(this);
        binding.ivRightTakePhoto.setOnClickListener(this);

        binding.ivRightSelectPhoto.setOnClickListener(this);
        binding.ivRightColorAbsorption.setOnClickListener(this);
    }

    private void initColorCapturePreset() {
        // Posted so the preset view has been measured; its first laid-out height becomes the
        // collapsed height.
        binding.presetView.post(() -> {
            presetMinHeight = binding.presetView.getHeight();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.presetView.getLayoutParams();
            // -1 clears the top constraint so the view is pinned to the parent's bottom with a
            // fixed height instead of being stretched between anchors.
            layoutParams.topToBottom = -1;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.height = presetMinHeight;
            binding.presetView.setLayoutParams(layoutParams);

            binding.presetView.setCallback(new ColorCapturePresetView.Callback() {
                @Override
                public int maxHeight() {
                    // The preset panel may grow up to this view's full height.
                    return getHeight();
                }

                @Override
                public int minHeight() {
                    return presetMinHeight;
                }

                @Override
                public void onItemClick(ColorCapture colorCapture) {
                    if (colorCapture != null) {
                        File colorCaptureFile = ResManager.getInstance().getColorCaptureFile(colorCapture.imagePath);

                        List<String> colors = colorCapture.colors;
                        if (colors != null) {
                            // Copies at most as many colors as there are swatches;
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse.
                            for (int i = 0; i < colorCapture.colors.size() && i < shapeDrawableList.size(); i++) {
                                setColorViewColor(i, Color.parseColor(colors.get(i)));
                            }
                        }

                        // Loaded without preset colors, so the colors just copied from the item
                        // stay in the swatches.
                        setPresetImage(colorCaptureFile.getPath());
                    }
                }
            });
        });
    }

    int presetMinHeight;

    private void initColorPalette() {

        // One shape is shared by the four drawables, while each drawable keeps its own paint and
        // so its own color.
        RoundRectShape roundRectShape = new RoundRectShape(COLOR_PALETTE_RADIUS, null, null);
        for (int i = 0; i < DEFAULT_COLORS.length; i++) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(DEFAULT_COLORS[i]);
            shapeDrawableList.add(shapeDrawable);
        }

        colorViewList.add(binding.vColor1);
        colorViewList.add(binding.vColor2);
        colorViewList.add(binding.vColor3);
        colorViewList.add(binding.vColor4);

        colorTextViewList.add(binding.tvColor1);
        colorTextViewList.add(binding.tvColor2);
        colorTextViewList.add(binding.tvColor3);
        colorTextViewList.add(binding.tvColor4);

        for (int i = 0; i < colorViewList.size(); i++) {
            View v = colorViewList.get(i);
            v.setBackground(shapeDrawableList.get(i));
            v.setOnClickListener(this);

            String hexStringWithHash = ColorUtils.toHexStringWithHash(shapeDrawableList.get(i).getPaint().getColor());
            colorTextViewList.get(i).setText(hexStringWithHash);
        }

        colorBorderViewList.add(binding.vColorBorder1);
        colorBorderViewList.add(binding.vColorBorder2);
        colorBorderViewList.add(binding.vColorBorder3);
        colorBorderViewList.add(binding.vColorBorder4);

        // Posted so the border width is known; each mark's width is a fixed fraction of it and its
        // height a fixed multiple of that width.
        binding.vColorBorder1.post(() -> {
            float borderWidth = binding.vColorBorder1.getWidth() * 0.15068494f;
            float btRightHeight = 1.5454545f * borderWidth;
            for (View view: new View[]{
                    binding.ivColorMark1, binding.ivColorMark2, binding.ivColorMark3, binding.ivColorMark4
            }) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = (int) borderWidth;
                layoutParams.height = (int) btRightHeight;
                view.setLayoutParams(layoutParams);
            }
        });

        presetViewList.add(binding.vPreset1);
        presetViewList.add(binding.vPreset2);
        presetViewList.add(binding.vPreset3);
        presetViewList.add(binding.vPreset4);
        for (View view: presetViewList) {
            view.setOnClickListener(this);
        }
        // Forced because currentPosition already starts at 0, which would otherwise take the
        // re-tap branch and skip showing the first border.
        selectColorView(0, true);
    }

    /**
     * Returns false with no bitmap, so touches pass through until an image is loaded.
     */
    private OnTouchListener ivContentTouchListener = (v, event) -> {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A new gesture clears doubleFinger and stops parents such as scrolling containers
            // from stealing the drag.
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                doubleFinger = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // No break: after recording both fingers it falls into the move branch, where the
            // distances are equal, so zoomImage applies a scale of 1 and only re-clamps.
            case MotionEvent.ACTION_POINTER_DOWN:
                doubleFinger = true;
                lastX1 = event.getX(0);
                lastY1 = event.getY(0);
                lastX2 = event.getX(1);
                lastY2 = event.getY(1);
            case MotionEvent.ACTION_MOVE:

                // doubleFinger stays true until the next ACTION_DOWN, so lifting one finger does
                // not pan from a stale lastRawX/lastRawY and make the image jump.
                if (event.getPointerCount() == 1 && !doubleFinger) {
                    moveImage(event);
                    updateCircleStrokeViewColor();
                } else if (event.getPointerCount() > 1) {
                    zoomImage(event);
                    updateCircleStrokeViewColor();
                }
                break;
        }
        return true;
    };

    private void initIvContent() {
        ivContentMatrix = new Matrix();
        binding.ivContent.setScaleType(ImageView.ScaleType.MATRIX);
        binding.ivContent.setImageMatrix(ivContentMatrix);

        binding.ivContent.setOnTouchListener(ivContentTouchListener);
    }

    /**
     * Pans by the raw finger delta, clamped so the view center always stays over the bitmap.
     * Example: contentWidth 600, bitmap 1000 wide at scale 0.6 is 600 px on screen, so translate-x
     * stays in -299 to 300.
     */
    private void moveImage(MotionEvent event) {
        float dx = event.getRawX() - lastRawX;
        float dy = event.getRawY() - lastRawY;

        getParent().requestDisallowInterceptTouchEvent(true);

        ivContentMatrix.getValues(temp);
        // The bitmap's left edge may not move right of the view center.
        if (temp[Matrix.MTRANS_X] + dx > contentWidth / 2f) {//左边界
            dx = contentWidth / 2f - temp[Matrix.MTRANS_X];
        } else if (temp[Matrix.MTRANS_X] + dx <
                -(bitmap.getWidth() * temp[Matrix.MSCALE_X] - 1 - contentWidth / 2f)) {//右边界
            // Its last pixel column may not move left of the view center.
            dx = -temp[Matrix.MTRANS_X] - (bitmap.getWidth() * temp[Matrix.MSCALE_X] - 1 - contentWidth / 2f);
        }

        if (temp[Matrix.MTRANS_Y] + dy > contentHeight / 2f) {//上边界
            dy = contentHeight / 2f - temp[Matrix.MTRANS_Y];
        } else if (temp[Matrix.MTRANS_Y] + dy <
                -(bitmap.getHeight() * temp[Matrix.MSCALE_Y] - 1 - contentHeight / 2f)) {//下边界
            dy = -temp[Matrix.MTRANS_Y] - (bitmap.getHeight() * temp[Matrix.MSCALE_Y] - 1 - contentHeight / 2f);
        }
        // The clamps assume the matrix holds only scale and translation, which is all this class
        // ever applies.
        ivContentMatrix.postTranslate(dx, dy);
        binding.ivContent.setImageMatrix(ivContentMatrix);

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
    }

    /**
     * Re-tapping the selected swatch without isForce only calls onCustomSingleColor; otherwise the
     * border shows on the chosen swatch alone and the new swatch takes the sampled color if
     * absorption is on.
     */
    private void selectColorView(int position, boolean isForce) {
        if (currentPosition == position && !isForce) {
            if (callback != null) {
                callback.onCustomSingleColor();
            }
            return;
        }

        for (int i = 0; i < 4; i++) {
            View v = colorBorderViewList.get(i);
            v.setVisibility(i == position ? VISIBLE : INVISIBLE);
        }

        currentPosition = position;
        updateCircleStrokeViewColor();
    }

    /**
     * Paint changes do not redraw the view on their own, hence invalidate; the hex label and Add
     * state are refreshed with each change.
     */
    final void setColorViewColor(int position, int color) {
        ShapeDrawable shapeDrawable = shapeDrawableList.get(position);
        shapeDrawable.getPaint().setColor(color);
        colorViewList.get(position).invalidate();

        String hexStringWithHash = ColorUtils.toHexStringWithHash(color);
        colorTextViewList.get(position).setText(hexStringWithHash);

        updateAddToPaletteState();
    }

    /**
     * Scales so the bitmap covers the whole view and centers it. Example: 600x800 view and
     * 1200x800 bitmap: 1.5 exceeds 0.75, so the scale is 800/800 = 1 and translate is (-300, 0),
     * cropping 300 px on each side.
     */
    private void setContentBitmapCenterCrop() {
        ivContentMatrix.reset();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((w * 1f / h) > (contentWidth * 1f / contentHeight) ) {
            float scale = contentHeight * 1f / h;
            ivContentMatrix.postScale(scale, scale);
            ivContentMatrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
        } else {
            float scale = contentWidth * 1f / w;
            ivContentMatrix.postScale(scale, scale);
            ivContentMatrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
        }
        binding.ivContent.setImageMatrix(ivContentMatrix);
    }

    /**
     * An empty path does nothing. The post waits for ivContent to be laid out so its size is
     * nonzero before it is used to decode and clamp.
     */
    private void setImageToContent(String imagePath, boolean isWithPresetColor) {
        if (!TextUtils.isEmpty(imagePath)) {
            binding.ivContent.post(() -> {
                contentWidth = binding.ivContent.getWidth();
                contentHeight = binding.ivContent.getHeight();
                ThreadUtils.runOnBackground(() -> {
                    // Decoded to fit the content size; on decode or rotation failure the method
                    // returns and the previous image stays.
                    bitmap = BitmapUtils.decodeFileFit(imagePath, contentWidth, contentHeight);
                    if (bitmap == null) {
                        return;
                    }
                    int degree = BitmapUtils.getExifRotation(imagePath);
                    if (degree != 0) {
                        bitmap = BitmapUtils.rotateBitmap(degree, bitmap);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    ThreadUtils.runOnMain(() -> {
                        ColorCaptureView.this.imagePath = imagePath;
                        binding.ivContent.setImageBitmap(bitmap);
                        setContentBitmapCenterCrop();
                        // Absorption is turned off for a new image so its center pixel does not
                        // overwrite a swatch straight away.
                        showClRightOperation();

                        if (binding.ivRightColorAbsorption.isSelected()) {
                            binding.ivRightColorAbsorption.setSelected(false);
                            binding.flAbsorption.setVisibility(INVISIBLE);
                        }

                        updateAddToPaletteState();
                    });

//                    大颜色桶
                    List<Integer> colors = PaletteExtractor.extractColorsByHsvBucket(bitmap);
                    ThreadUtils.runOnMain(() -> {
                        // An empty result leaves the chips unchanged. Fewer than four colors
                        // repeat the last one, e.g. [A, B] gives A, B, B, B.
                        if (!colors.isEmpty()) {
                            presetViewList.get(0).setBackgroundColor(colors.get(0));
                            Integer color2 = colors.get(0);
                            if (colors.size() > 1) {
                                color2 = colors.get(1);
                            }
                            presetViewList.get(1).setBackgroundColor(color2);
                            Integer color3 = color2;
                            if (colors.size() > 2) {
                                color3 = colors.get(2);
                            }
                            presetViewList.get(2).setBackgroundColor(color3);
                            Integer color4 = color3;
                            if (colors.size() > 3) {
                                color4 = colors.get(3);
                            }
                            presetViewList.get(3).setBackgroundColor(color4);

                            // Only setImage passes true, copying chip i into swatch i.
                            if (isWithPresetColor) {
                                for (int i = 0; i < 4; i++) {
                                    setPresetToColorView(i, i);
                                }
                            }
                        }
                    });
                });
            });
        }
    }

    final void setPresetImage(String imagePath) {
        setImageToContent(imagePath, false);
    }

    /**
     * The chip's background must be a ColorDrawable, which setBackgroundColor gives it, or the
     * cast fails.
     */
    private void setPresetToColorView(int preset, int color) {
        int colorSet = ((ColorDrawable) presetViewList.get(preset).getBackground()).getColor();
        setColorViewColor(color, colorSet);
    }

    /**
     * Runs its body only while the left panel is visible, so the panels swap and the views shift
     * left by 27 dp once, not on every load.
     */
    private void showClRightOperation() {
        if (binding.clLeftOperation.getVisibility() == VISIBLE) {
            binding.clLeftOperation.setVisibility(INVISIBLE);
            binding.clRightOperation.setVisibility(VISIBLE);
            binding.circleStrokeView.setStrokeWidth(DisplayUtils.dpToPx(4));

            float xOffset = -DisplayUtils.dpToPx(27);
            binding.ivContent.setX(binding.ivContent.getX() + xOffset);
            binding.clRightOperation.setX(binding.clRightOperation.getX() + xOffset);
            binding.llColors.setX(binding.llColors.getX() + xOffset);
            binding.flAbsorption.setX(binding.flAbsorption.getX() + xOffset);
        }
    }

    /**
     * Lights Add only when an image is shown and at least one swatch differs from its default
     * white; the event is logged only when it turns on.
     */
    private void updateAddToPaletteState() {
        if (!TextUtils.isEmpty(imagePath)) {
            for (int i = 0; i < DEFAULT_COLORS.length; i++) {
                if (shapeDrawableList.get(i).getPaint().getColor() != DEFAULT_COLORS[i]) {
                    if (!binding.llAdd.isSelected()) {
                        Analytics.logEditPageEvent("调色板_create_【Add】按钮亮起");
                        binding.llAdd.setSelected(true);
                    }
                    return;
                }
            }
        }
        binding.llAdd.setSelected(false);
    }

    /**
     * Maps the view center through the inverse matrix into bitmap pixels. Example: scale 0.5,
     * translate (-100, 0), 600x800 view: (300, 400) maps to (800, 800). Indexes are clamped to the
     * bitmap; a non-invertible matrix skips sampling.
     */
    private void updateCircleStrokeViewColor() {
        if (bitmap != null) {
            center[0] = contentWidth / 2f;
            center[1] = contentHeight / 2f;
            tempMatrix.set(ivContentMatrix);
            if (tempMatrix.invert(tempMatrix)) {
                tempMatrix.mapPoints(center);
                int xIndex = Math.min(Math.max(0, (int) center[0]), bitmap.getWidth() - 1);
                int yIndex = Math.min(Math.max(0, (int) center[1]), bitmap.getHeight() - 1);
                int pixel = bitmap.getPixel(xIndex, yIndex);
                binding.circleStrokeView.setStrokeColor(pixel);
                if (canUpdateCircleColorToColorView()) {
                    setColorViewColor(currentPosition, pixel);
                }
            }
        }
    }

    /**
     * Scales by the ratio of current to previous finger spacing around their midpoint, e.g.
     * spacing 200 to 300 zooms 1.5x, then applies the same center-over-bitmap clamp as moveImage.
     */
    private void zoomImage(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        float originDistance = GeometryUtils.distanceBetweenCoords(lastX1, lastY1, lastX2, lastY2);
        float currentDistance = GeometryUtils.distanceBetweenCoords(x1, y1, x2, y2);
        float scale = currentDistance / originDistance;

        ivContentMatrix.postScale(scale, scale, (x1 + x2) / 2f, (y1 + y2) / 2f);

        ivContentMatrix.getValues(temp);
        float dx = 0;
        float dy = 0;
        if (temp[Matrix.MTRANS_X] + 0 > contentWidth / 2f) {//左边界
            dx = contentWidth / 2f - temp[Matrix.MTRANS_X];
        } else if (temp[Matrix.MTRANS_X] + 0 <
                -(bitmap.getWidth() * temp[Matrix.MSCALE_X] - 1 - contentWidth / 2f)) {//右边界
            dx = -temp[Matrix.MTRANS_X] - (bitmap.getWidth() * temp[Matrix.MSCALE_X] - 1 - contentWidth / 2f);
        }

        if (temp[Matrix.MTRANS_Y] + 0 > contentHeight / 2f) {//上边界
            dy = contentHeight / 2f - temp[Matrix.MTRANS_Y];
        } else if (temp[Matrix.MTRANS_Y] + 0 <
                -(bitmap.getHeight() * temp[Matrix.MSCALE_Y] - 1 - contentHeight / 2f)) {//下边界
            dy = -temp[Matrix.MTRANS_Y] - (bitmap.getHeight() * temp[Matrix.MSCALE_Y] - 1 - contentHeight / 2f);
        }
        ivContentMatrix.postTranslate(dx, dy);
        binding.ivContent.setImageMatrix(ivContentMatrix);

        // Stores the fingers so the next step scales relative to this one, not to the gesture
        // start.
        lastX1 = x1;
        lastY1 = y1;
        lastX2 = x2;
        lastY2 = y2;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swatch taps pick the target swatch; a second tap on the selected one goes to
            // onCustomSingleColor.
            case R.id.v_color_1:
                selectColorView(0, false);
                break;
            case R.id.v_color_2:
                selectColorView(1, false);
                break;
            case R.id.v_color_3:
                selectColorView(2, false);
                break;
            case R.id.v_color_4:
                selectColorView(3, false);
                break;
            case R.id.iv_select_photo:
            case R.id.iv_right_select_photo:
                if (callback != null) {
                    callback.onSelectPhoto();
                }
                break;
            case R.id.iv_take_photo:
            case R.id.iv_right_take_photo:
                if (callback != null) {
                    callback.onTackPhoto();
                }
                break;
            case R.id.ll_add:
                // Add forwards only when lit; otherwise, including when no callback is set, a
                // toast is shown.
                if (binding.llAdd.isSelected() && callback != null) {
                    Analytics.logEditPageEvent("调色板_create_【Add】按钮亮起点击");
                    callback.onAddToPalette();
                } else {
                    ToastUtils.showToast("Please upload a picture to create palette firstly.");
                }
                break;
            case R.id.iv_right_color_absorption:
                if (binding.ivRightColorAbsorption.isSelected()) {
                    binding.ivRightColorAbsorption.setSelected(false);
                    binding.flAbsorption.setVisibility(INVISIBLE);
                } else {
                    // Samples right away so the selected swatch takes the current center color
                    // without waiting for a touch.
                    binding.ivRightColorAbsorption.setSelected(true);
                    binding.flAbsorption.setVisibility(VISIBLE);
                    updateCircleStrokeViewColor();
                }
                break;
            // A preset chip's color goes into the selected swatch.
            case R.id.v_preset_1:
                setPresetToColorView(0, currentPosition);
                break;
            case R.id.v_preset_2:
                setPresetToColorView(1, currentPosition);
                break;
            case R.id.v_preset_3:
                setPresetToColorView(2, currentPosition);
                break;
            case R.id.v_preset_4:
                setPresetToColorView(3, currentPosition);
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Public entry point: loads the image and also copies its extracted colors into all four
     * swatches.
     */
    public void setImage(String imagePath) {
        setImageToContent(imagePath, true);
    }

    public int getColor() {
        return shapeDrawableList.get(currentPosition).getPaint().getColor();
    }

    public void setColor(int color) {
        setColorViewColor(currentPosition, color);
    }

    /**
     * Hex strings of the four swatches, in swatch order.
     */
    public List<String> getColors() {
        List<String> colors = new ArrayList<>();
        for (ShapeDrawable shapeDrawable : shapeDrawableList) {
            colors.add(ColorUtils.toHexStringWithHash(shapeDrawable.getPaint().getColor()));
        }
        return colors;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Host hooks for saving, taking or picking a photo, and re-tapping the selected swatch.
     */
    public interface Callback {
        void onAddToPalette();
        void onTackPhoto();
        void onSelectPhoto();
        void onCustomSingleColor();
    }
}
