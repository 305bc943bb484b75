/*
 * Loads a stored color capture's image and lets the user edit its four color swatches, either by
 * sampling the pixel under the view's center or by using HSV controls and a hex keypad. The user
 * can pan the image with one finger or pinch it with two. onCreate waits for the image view's
 * size, decodes the bitmap on a background thread, and then sets up swatches, image, presets and
 * listeners on the UI thread. Every edit goes to the swatch at selectedIndex, and the HSV and
 * keypad paths reach it through the hex TextWatcher. Confirm saves the swatches as hex strings
 * through ColorCaptureManager and closes.
 */
package com.prilaren.instories.acitivity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.databinding.ActivityColorCaptureEditBinding;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.ColorUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.PaletteExtractor;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorCaptureEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * mode decides what selectSwatch refreshes: in sample mode it re-reads the center pixel, and
     * in HSV mode it loads the controls from the swatch.
     */
    private static final int MODE_SAMPLE = 0, MODE_HSV = 1;

    private static final int CORNER_RADIUS = DisplayUtils.dpToPx(6.0f);
    /**
     * RoundRectShape takes eight radii, an x and y value for each of the four corners.
     */
    private static final float[] CORNER_RADII = new float[]{CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS};
    /**
     * Its length sets how many swatch drawables initSwatches builds, and that count must match the
     * four views and the fixed 4 used in selectSwatch.
     */
    private static final int[] DEFAULT_COLORS = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};

    /**
     * Raw screen coordinates of the last drag point, reset after every drag step so each delta
     * covers only the newest movement.
     */
    private float downX, downY;

    /**
     * Pointer positions at the previous pinch step; zoomAndPan divides the current finger distance
     * by the distance between these.
     */
    private float pointer0X, pointer0Y, pointer1X, pointer1Y;

    /**
     * Set when a second finger goes down and cleared only by the next ACTION_DOWN, so the finger
     * left after a pinch does not resume dragging from the stale downX/downY.
     */
    private boolean isPinching;

    private ActivityColorCaptureEditBinding binding;
    private ColorCapture colorCapture;
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; fitting, dragging, zooming and sampling all read or
     * change this one matrix.
     */
    private Matrix imageMatrix;
    /**
     * Measured in onCreate before the bitmap is decoded; the decode size, the pan clamps and the
     * sample point all use them.
     */
    private int viewWidth, viewHeight;
    private int selectedIndex;

    /**
     * swatchDrawables, swatchViews and hexTextViews are parallel lists indexed 0..3 by swatch,
     * panelViews holds the selection marker for each index, and presetViews holds the palette
     * colors.
     */
    private List<ShapeDrawable> swatchDrawables = new ArrayList<>();
    private List<View> swatchViews = new ArrayList<>();
    private List<View> panelViews = new ArrayList<>();
    private List<TextView> hexTextViews = new ArrayList<>();
    private List<View> presetViews = new ArrayList<>();

    /**
     * Reused HSV buffer: hue in degrees 0..360, saturation and value 0..1, as Color.HSVToColor
     * expects.
     */
    private float[] hsv = new float[3];
    private int mode = MODE_SAMPLE;

    /**
     * The view center, mapped back into bitmap coordinates on each sample.
     */
    private float[] samplePoint = new float[2];
    private Matrix inverseMatrix = new Matrix();

    /**
     * Buffer for Matrix.getValues: index 0 and 4 are x and y scale, 2 and 5 are x and y
     * translation; the matrix only ever gets scale and translate.
     */
    private float[] matrixValues = new float[9];

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (view, event) -> {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                isPinching = false;
                // Stops a scrolling parent from taking over the gesture while the image is
                // dragged.
                binding.thirdImage.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Records both pointers as the zoom baseline, then falls through, so the first
            // zoomAndPan call sees equal distances and scales by 1.
            case MotionEvent.ACTION_POINTER_DOWN:
                isPinching = true;
                pointer0X = event.getX(0);
                pointer0Y = event.getY(0);
                pointer1X = event.getX(1);
                pointer1Y = event.getY(1);
                // falls through
            case MotionEvent.ACTION_MOVE:
                // A drag happens only if this gesture never had a second finger; with more
                // fingers, only the first two count.
                if (event.getPointerCount() == 1 && !isPinching) {
                    dragImage(event);
                    sampleImageColor();
                } else if (event.getPointerCount() > 1) {
                    zoomAndPan(event);
                    sampleImageColor();
                }
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * Progress is a fraction times 360, so 0.5 gives a hue of 180 degrees. Writing the hex text
     * fires the watcher from bindHexInput, which stores the color in the selected swatch.
     */
    private void updateColorFromHsv() {
        hsv[0] = binding.hsvSeekBar.getProgress() * 360f;
        hsv[1] = binding.hsvLayer.getSaturation();
        hsv[2] = binding.hsvLayer.getValue();
        int newColor = Color.HSVToColor(hsv);
        // The text has no '#'; the watcher pads it and adds one.
        binding.secondText.setText(ColorUtils.toHexStringNoHash(newColor));
    }

    /**
     * The selected state of fourthImage is the eyedropper switch: a sampled pixel is written into
     * a swatch only while it is on.
     */
    private boolean isPickingColor() {
        return binding.fourthImage.isSelected();
    }

    /**
     * Turns the eyedropper off and sets the sample ring's stroke width to 4dp.
     */
    private void resetPickingState() {
        binding.strokeCircle.setStrokeWidth(DisplayUtils.dpToPx(4.0f));
        binding.fourthImage.setSelected(false);
        binding.firstContainer.setVisibility(View.INVISIBLE);
    }

    private void initSwatches() {
        // All drawables share one shape, but each ShapeDrawable has its own paint, so swatch
        // colors stay separate.
        RoundRectShape rectShape = new RoundRectShape(CORNER_RADII, null, null);
        for (int i = 0; i < DEFAULT_COLORS.length; i++) {
            ShapeDrawable drawable = new ShapeDrawable(rectShape);
            drawable.getPaint().setColor(DEFAULT_COLORS[i]);
            swatchDrawables.add(drawable);
        }

        swatchViews.add(binding.sixthDivider);
        swatchViews.add(binding.seventhDivider);
        swatchViews.add(binding.eighthDivider);
        swatchViews.add(binding.ninthDivider);

        hexTextViews.add(binding.thirdText);
        hexTextViews.add(binding.fourthText);
        hexTextViews.add(binding.fifthText);
        hexTextViews.add(binding.sixthText);

        // Binds drawable i to view i and shows its color with a '#' in label i; clicks go to
        // onClick.
        for (int i = 0; i < swatchViews.size(); i++) {
            View view = swatchViews.get(i);
            view.setBackground(swatchDrawables.get(i));
            view.setOnClickListener(this);

            String hex = ColorUtils.toHexStringWithHash(swatchDrawables.get(i).getPaint().getColor());
            hexTextViews.get(i).setText(hex);
        }

        panelViews.add(binding.firstDivider);
        panelViews.add(binding.secondDivider);
        panelViews.add(binding.thirdDivider);
        panelViews.add(binding.fourthDivider);

        presetViews.add(binding.tenthDivider);
        presetViews.add(binding.eleventhDivider);
        presetViews.add(binding.twelfthDivider);
        presetViews.add(binding.thirteenthDivider);

        for (View view : presetViews) {
            view.setOnClickListener(this);
        }

        // Stored colors replace the white defaults by position; each one goes through
        // Color.parseColor, which throws on a string it cannot parse.
        if (colorCapture.colors != null) {
            for (int i = 0; i < colorCapture.colors.size(); i++) {
                setSwatchColor(i, Color.parseColor(colorCapture.colors.get(i)));
            }
        }

        // resetPickingState already ran, so the sample taken here in sample mode only colors the
        // ring and leaves the swatch colors as loaded.
        selectSwatch(0);
    }

    private void bindHexInput() {
        binding.secondText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pads the digits on the left to six and adds '#', so "FF" becomes #0000FF and
                // empty text becomes #000000. This runs on every change, including setText calls
                // from updateColorFromHsv and the keypad.
                StringBuilder stringBuilder = new StringBuilder(s.toString());
                while (stringBuilder.length() < 6) {
                    stringBuilder.insert(0, "0");
                }
                stringBuilder.insert(0, "#");
                int newColor = Color.parseColor(stringBuilder.toString());
                setSwatchColor(selectedIndex, newColor);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs on a background thread. A missing id becomes 0, and the fields stay null on failure so
     * that onCreate can finish. The decode is bounded by the measured view size, so viewWidth and
     * viewHeight must be set first.
     */
    private void loadCaptureData() {
        long cid = getIntent().getLongExtra("colorCaptureId", 0L);
        colorCapture = ColorCaptureManager.getInstance().findCapture(cid);
        if (colorCapture == null) {
            return;
        }
        bitmap = BitmapUtils.decodeFileFit(colorCapture.imagePath, viewWidth, viewHeight);
        if (bitmap == null) {
            return;
        }

        // The EXIF rotation is applied after decoding so the image appears upright.
        int rotation = BitmapUtils.getExifRotation(colorCapture.imagePath);
        if (rotation != 0) {
            bitmap = BitmapUtils.rotateBitmap(rotation, bitmap);
        }
    }

    private void bindHsvControls() {
        // The hue slider always moves the saturation/value layer's hue. Only changes made by the
        // user recompute the color; code that sets these controls calls updateColorFromHsv itself,
        // as syncHsvFromSwatch does.
        binding.hsvSeekBar.setOnChangeListener((seekBar, value, fromUser) -> {
            binding.hsvLayer.setHue(value);
            if (fromUser) {
                updateColorFromHsv();
            }
        });

        binding.hsvLayer.setOnChangeListener((layer, saturation, value, fromUser) -> {
            if (fromUser) {
                updateColorFromHsv();
            }
        });

        binding.hsvLayer.setTouchable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initImageView() {
        imageMatrix = new Matrix();
        // MATRIX scale type is what makes setImageMatrix control the drawing; the image is fitted
        // after the bitmap is set.
        binding.thirdImage.setScaleType(ImageView.ScaleType.MATRIX);
        binding.thirdImage.setImageMatrix(imageMatrix);
        binding.thirdImage.setOnTouchListener(touchListener);
        binding.thirdImage.setImageBitmap(bitmap);
        fitImageToView();
    }

    private void loadPalette() {
        // Extraction runs on the calling thread, which is the UI thread when called from onCreate.
        // Missing colors repeat the last one, so [A, B] fills the presets as A, B, B, B, and an
        // empty result leaves them as they were.
        List<Integer> colors = PaletteExtractor.extractColorsByHsvBucket(bitmap);
        ThreadUtils.runOnUiThread(() -> {
            if (colors.isEmpty()) {
                return;
            }
            presetViews.get(0).setBackgroundColor(colors.get(0));
            int lastColor = colors.size() > 1 ? colors.get(1) : colors.get(0);
            presetViews.get(1).setBackgroundColor(lastColor);
            lastColor = colors.size() > 2 ? colors.get(2) : lastColor;
            presetViews.get(2).setBackgroundColor(lastColor);
            lastColor = colors.size() > 3 ? colors.get(3) : lastColor;
            presetViews.get(3).setBackgroundColor(lastColor);
        });
    }

    private void dragImage(MotionEvent event) {
        // The delta is clamped so the view center always stays over the bitmap. For example, with
        // viewWidth 1000, scale 2 and a bitmap 400 wide, x translation is held between -299 and
        // 500, so a tx of 450 dragged by +100 moves only 50.
        float deltaX = event.getRawX() - downX;
        float deltaY = event.getRawY() - downY;
        // Asked again on each move so the parent keeps out for the whole drag.
        binding.thirdImage.getParent().requestDisallowInterceptTouchEvent(true);

        imageMatrix.getValues(matrixValues);
        if (matrixValues[2] + deltaX > viewWidth / 2f) {
            deltaX = viewWidth / 2f - matrixValues[2];
        } else if (matrixValues[2] + deltaX < -(matrixValues[0] * bitmap.getWidth() - 1f - viewWidth / 2f)) {
            deltaX = -matrixValues[2] - (matrixValues[0] * bitmap.getWidth() - 1f - viewWidth / 2f);
        }

        if (matrixValues[5] + deltaY > viewHeight / 2f) {
            deltaY = viewHeight / 2f - matrixValues[5];
        } else if (matrixValues[5] + deltaY < -(matrixValues[4] * bitmap.getHeight() - 1f - viewHeight / 2f)) {
            deltaY = -matrixValues[5] - (matrixValues[4] * bitmap.getHeight() - 1f - viewHeight / 2f);
        }

        imageMatrix.postTranslate(deltaX, deltaY);
        binding.thirdImage.setImageMatrix(imageMatrix);

        downX = event.getRawX();
        downY = event.getRawY();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_preset_1:
                // A preset click copies that preset's color into the currently selected swatch.
                copyPresetToSwatch(0, selectedIndex);
                break;

            case R.id.v_preset_2:
                copyPresetToSwatch(1, selectedIndex);
                break;

            case R.id.v_preset_3:
                copyPresetToSwatch(2, selectedIndex);
                break;

            case R.id.v_preset_4:
                copyPresetToSwatch(3, selectedIndex);
                break;

            case R.id.v_color_1:
                selectSwatch(0);
                break;

            case R.id.v_color_2:
                selectSwatch(1);
                break;

            case R.id.v_color_3:
                selectSwatch(2);
                break;

            case R.id.v_color_4:
                selectSwatch(3);
                break;

            case R.id.fl_picture:
                showSampleTab();
                break;

            case R.id.fl_swatches:
                showHsvTab();
                break;

            case R.id.fl_hex_bg:
                showHexEditBar();
                break;

            // Cancel and done both just close the keypad; each keystroke has already written the
            // swatch through the hex watcher.
            case R.id.tv_cancel:
                showHexDoneBar();
                break;

            case R.id.tv_done:
                showHexDoneBar();
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_confirm:
                // The hex list is taken on the UI thread, so the background save does not read the
                // drawables.
                List<String> hexColors = getSwatchHexColors();
                ThreadUtils.runInBackground(() -> {
                    ColorCaptureManager.getInstance().updateCaptureColors(colorCapture, hexColors);
                    finish();
                });
                break;

            // Toggles the eyedropper. Turning it on samples at once, so the selected swatch takes
            // the center pixel right away.
            case R.id.iv_right_color_absorption:
                if (binding.fourthImage.isSelected()) {
                    binding.fourthImage.setSelected(false);
                    binding.firstContainer.setVisibility(View.INVISIBLE);
                } else {
                    binding.fourthImage.setSelected(true);
                    binding.firstContainer.setVisibility(View.VISIBLE);
                    sampleImageColor();
                }
                break;

            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
            case R.id.btn_4:
            case R.id.btn_5:
            case R.id.btn_6:
            case R.id.btn_7:
            case R.id.btn_8:
            case R.id.btn_9:
            case R.id.btn_0:
            case R.id.btn_a:
            case R.id.btn_b:
            case R.id.btn_c:
            case R.id.btn_d:
            case R.id.btn_e:
            case R.id.btn_f:
                CharSequence text = binding.secondText.getText();
                int start = binding.secondText.getSelectionStart();
                int end = binding.secondText.getSelectionEnd(); // 包前不包后
                // With a selection, the key replaces it; otherwise it is appended only while there
                // are fewer than six digits, so "12ABCD" ignores further keys until something is
                // selected.
                if (end > start) {
                    text = SpannableStringBuilder.valueOf(text).replace(start, end, ((Button) view).getText());
                } else if (text.length() < 6) {
                    text = SpannableStringBuilder.valueOf(text).append(((Button) view).getText());
                }
                binding.secondText.setText(text);
                break;

            case R.id.btn_delete:
                CharSequence text2 = binding.secondText.getText();
                if (text2.length() > 0) {
                    int start2 = binding.secondText.getSelectionStart();
                    int end2 = binding.secondText.getSelectionEnd(); // 包前不包后
                    // Removes the selection, or else the last character no matter where the cursor
                    // is. Clearing the last digit makes the watcher set #000000.
                    if (end2 > start2) {
                        text2 = SpannableStringBuilder.valueOf(text2).delete(start2, end2);
                    } else {
                        text2 = SpannableStringBuilder.valueOf(text2).subSequence(0, text2.length() - 1);
                    }
                    binding.secondText.setText(text2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows only the marker for index, then refreshes from the current mode: sample mode
     * re-samples, which writes the swatch only if the eyedropper is on, and HSV mode loads the
     * controls from the swatch color.
     */
    private void selectSwatch(int index) {
        for (int i = 0; i < 4; i++) {
            panelViews.get(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }

        selectedIndex = index;
        if (mode == MODE_SAMPLE) {
            sampleImageColor();
        } else if (mode == MODE_HSV) {
            syncHsvFromSwatch();
        }
    }

    private void fitImageToView() {
        imageMatrix.reset();
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        // Scales so the bitmap covers the view and centers it. A 2000x1000 bitmap in a 1000x1000
        // view is wider in aspect, so it gets scale 1 and tx -500, and the view center maps to
        // pixel (1000, 500).
        if (1f * bitmapWidth / bitmapHeight > 1f * viewWidth / viewHeight) {
            final float scale = 1f * viewHeight / bitmapHeight;
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2, (viewHeight - bitmapHeight * scale) / 2);
        } else {
            final float scale = 1f * viewWidth / bitmapWidth;
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2, (viewHeight - bitmapHeight * scale) / 2);
        }
        binding.thirdImage.setImageMatrix(imageMatrix);
    }

    private void copyPresetToSwatch(int presetIndex, int swatchIndex) {
        // The cast relies on the preset background being a ColorDrawable, which setBackgroundColor
        // in loadPalette provides.
        ColorDrawable colorDrawable = (ColorDrawable) presetViews.get(presetIndex).getBackground();
        setSwatchColor(swatchIndex, colorDrawable.getColor());
    }

    private void enableHexSelection() {
        binding.secondText.setTextIsSelectable(true);
        // Selecting all on focus means the next key replaces the whole value.
        binding.secondText.setSelectAllOnFocus(true);
        binding.secondText.requestFocus();
    }

    private void disableHexSelection() {
        binding.secondText.setTextIsSelectable(false);
        binding.secondText.setSelectAllOnFocus(false);
        binding.secondText.requestFocus();
    }

    private void showHexDoneBar() {
        binding.hexPreviewContainer.setVisibility(View.VISIBLE);
        binding.fifthLinear.setVisibility(View.INVISIBLE);
        disableHexSelection();
    }

    private void showHexEditBar() {
        binding.hexPreviewContainer.setVisibility(View.INVISIBLE);
        binding.fifthLinear.setVisibility(View.VISIBLE);
        enableHexSelection();
    }

    /**
     * Turns the eyedropper off like resetPickingState, but leaves the ring's stroke width as it
     * is.
     */
    private void resetHsvPicking() {
        binding.fourthImage.setSelected(false);
        binding.firstContainer.setVisibility(View.INVISIBLE);
    }

    private void sampleImageColor() {
        if (bitmap == null) {
            return;
        }
        // Maps the view center back through the inverted matrix to a bitmap pixel. With the fit
        // example, (500, 500) becomes (1000, 500). Coordinates are truncated and clamped into the
        // bitmap, and a matrix that cannot be inverted skips sampling.
        samplePoint[0] = viewWidth / 2f;
        samplePoint[1] = viewHeight / 2f;
        inverseMatrix.set(imageMatrix);
        if (inverseMatrix.invert(inverseMatrix)) {
            inverseMatrix.mapPoints(samplePoint);
            int x = Math.max(0, (int) samplePoint[0]);
            x = Math.min(x, bitmap.getWidth() - 1);
            int y = Math.max(0, (int) samplePoint[1]);
            y = Math.min(y, bitmap.getHeight() - 1);

            int pixel = bitmap.getPixel(x, y);
            // The ring always shows the pixel under the center; the swatch changes only while the
            // eyedropper is on.
            binding.strokeCircle.setStrokeColor(pixel);

            if (isPickingColor()) {
                setSwatchColor(selectedIndex, pixel);
            }
        }
    }

    private void setSwatchColor(int swatchIndex, int newColor) {
        // Changing the paint does not redraw the view, hence invalidate. secondText is left alone,
        // so calling this from the hex watcher does not loop back.
        swatchDrawables.get(swatchIndex).getPaint().setColor(newColor);
        swatchViews.get(swatchIndex).invalidate();
        String strColor = ColorUtils.toHexStringWithHash(newColor);
        hexTextViews.get(swatchIndex).setText(strColor);
    }

    /**
     * Converts the swatch color to HSV and sets the controls, then updateColorFromHsv writes the
     * hex text. The watcher then stores the color from the controls back into the swatch.
     */
    private void syncHsvFromSwatch() {
        int color = getSelectedColor();
        Color.colorToHSV(color, hsv);
        binding.hsvSeekBar.setProgress(hsv[0] / 360f);
        binding.hsvLayer.setSaturation(hsv[1]);
        binding.hsvLayer.setValue(hsv[2]);
        updateColorFromHsv();
    }

    private void zoomAndPan(MotionEvent event) {
        final float x0 = event.getX(0);
        final float y0 = event.getY(0);
        final float x1 = event.getX(1);
        final float y1 = event.getY(1);

        // The scale is the ratio of finger distances since the last step, applied about their
        // midpoint; fingers moving from 200 to 300 px apart give 1.5.
        float distance0 = GeometryUtils.distanceBetweenCoords(pointer0X, pointer0Y, pointer1X, pointer1Y);
        float distance1 = GeometryUtils.distanceBetweenCoords(x0, y0, x1, y1);
        float scale = distance1 / distance0;

        imageMatrix.postScale(scale, scale, (x0 + x1) / 2f, (y0 + y1) / 2f);

        float tx, ty;

        // The same clamp as dragImage with a zero delta, which shifts the image back so the view
        // center stays over the bitmap after zooming out.
        imageMatrix.getValues(matrixValues);
        if (matrixValues[2] + 0 > viewWidth / 2f) {
            tx = viewWidth / 2f - matrixValues[2];
        } else if (matrixValues[2] + 0 < -(matrixValues[0] * bitmap.getWidth() - 1f - viewWidth / 2f)) {
            tx = -matrixValues[2] - (matrixValues[0] * bitmap.getWidth() - 1f - viewWidth / 2f);
        } else {
            tx = 0;
        }

        if (matrixValues[5] + 0 > viewHeight / 2f) {
            ty = viewHeight / 2f - matrixValues[5];
        } else if (matrixValues[5] + 0 < -(matrixValues[4] * bitmap.getHeight() - 1f - viewHeight / 2f)) {
            ty = -matrixValues[5] - (matrixValues[4] * bitmap.getHeight() - 1f - viewHeight / 2f);
        } else {
            ty = 0;
        }
        imageMatrix.postTranslate(tx, ty);

        binding.thirdImage.setImageMatrix(imageMatrix);

        // Becomes the baseline for the next step's ratio.
        pointer0X = x0;
        pointer0Y = y0;
        pointer1X = x1;
        pointer1Y = y1;
    }

    private void showSampleTab() {
        binding.secondFrame.setSelected(true);
        binding.thirdFrame.setSelected(false);
        binding.fourthContainer.setVisibility(View.VISIBLE);
        binding.sixthContainer.setVisibility(View.INVISIBLE);
        // Setting mode changes what later swatch selections refresh.
        mode = MODE_SAMPLE;
    }

    private void showHsvTab() {
        binding.secondFrame.setSelected(false);
        binding.thirdFrame.setSelected(true);
        binding.fourthContainer.setVisibility(View.INVISIBLE);
        binding.sixthContainer.setVisibility(View.VISIBLE);
        // The eyedropper is turned off before syncing, so later samples cannot overwrite swatches
        // while the HSV controls are in use.
        resetHsvPicking();
        syncHsvFromSwatch();
        mode = MODE_HSV;
    }

    /**
     * Returned in swatch order with a '#' prefix, as saved on confirm.
     */
    public List<String> getSwatchHexColors() {
        List<String> result = new ArrayList<>();
        for (ShapeDrawable drawable : swatchDrawables) {
            result.add(ColorUtils.toHexStringWithHash(drawable.getPaint().getColor()));
        }
        return result;
    }

    public int getSelectedColor() {
        return swatchDrawables.get(selectedIndex).getPaint().getColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_color_capture_edit);
        // post runs after layout, so the image view's width and height are real when read;
        // decoding is then moved off the UI thread.
        binding.thirdImage.post(() -> {
            viewWidth = binding.thirdImage.getWidth();
            viewHeight = binding.thirdImage.getHeight();
            ThreadUtils.runInBackground(() -> {
                loadCaptureData();
                ThreadUtils.runOnUiThread(() -> {
                    // With no capture or no decodable image there is nothing to edit, so the
                    // screen closes.
                    if (colorCapture == null || bitmap == null) {
                        finish();
                        return;
                    }

                    binding.eighthText.setText(colorCapture.name);
                    // Order matters: picking is reset before initSwatches samples, and swatches
                    // exist before any listener can write them.
                    resetPickingState();
                    initSwatches();
                    initImageView();
                    loadPalette();
                    bindHsvControls();
                    bindHexInput();

                    // Every button, tab and keypad key goes to onClick, which dispatches by view
                    // id.
                    binding.firstImage.setOnClickListener(this);
                    binding.secondImage.setOnClickListener(this);
                    binding.secondFrame.setOnClickListener(this);
                    binding.thirdFrame.setOnClickListener(this);
                    binding.fourthImage.setOnClickListener(this);
                    binding.firstFrame.setOnClickListener(this);
                    binding.firstText.setOnClickListener(this);
                    binding.seventhText.setOnClickListener(this);
                    binding.firstButton.setOnClickListener(this);
                    binding.secondButton.setOnClickListener(this);
                    binding.thirdButton.setOnClickListener(this);
                    binding.fourthButton.setOnClickListener(this);
                    binding.fifthButton.setOnClickListener(this);
                    binding.sixthButton.setOnClickListener(this);
                    binding.seventhButton.setOnClickListener(this);
                    binding.eighthButton.setOnClickListener(this);
                    binding.ninthButton.setOnClickListener(this);
                    binding.tenthButton.setOnClickListener(this);
                    binding.eleventhButton.setOnClickListener(this);
                    binding.twelfthButton.setOnClickListener(this);
                    binding.thirteenthButton.setOnClickListener(this);
                    binding.fourteenthButton.setOnClickListener(this);
                    binding.fifteenthButton.setOnClickListener(this);
                    binding.sixteenthButton.setOnClickListener(this);
                    binding.imageButton.setOnClickListener(this);
                    showSampleTab();
                });
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarHelper.refresh(this);
    }
}
