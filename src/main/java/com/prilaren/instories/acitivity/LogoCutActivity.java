/*
 * Lets the user crop an image file into a logo. The image named by the "imagePath" extra is
 * decoded in the background to fit a 9:16 content box. It is shown through one shared Matrix that
 * drag, pinch, the graduated scale's rotate and flip, and reset all change. A LogoCutBorderView
 * marks the crop box: image-sized in original mode, otherwise a square or circle. Confirm captures
 * the container off the main thread, cuts out the box, saves it as a PNG, records it in a
 * recent-logos JSON list and returns RESULT_OK; back returns RESULT_CANCELED.
 */
package com.prilaren.instories.acitivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.BitmapCapture;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.GraduatedScaleView;
import com.prilaren.instories.widget.LogoCutBorderView;

import java.util.ArrayList;
import java.util.List;

public class LogoCutActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static final String FROM_LOGO_UPLOAD_TYPE = "FROM_LOGO_UPLOAD";
    public static final String FROM_LOGO_MAKE_TYPE = "From_LOGO_MAKE";

    private static final String TAG = "LogoCutActivity";
    /**
     * Width-to-height ratio of the content box, 9:16. It is also the threshold that decides in
     * centerImage which side of the bitmap is fitted.
     */
    private static final float ASPECT_RATIO = 0.5625f;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_reset)
    ImageView ivReset;
    @BindView(R.id.iv_confirm)
    ImageView ivConfirm;
    @BindView(R.id.iv_original)
    ImageView ivOriginal;
    @BindView(R.id.iv_square)
    ImageView ivSquare;
    @BindView(R.id.iv_round)
    ImageView ivRound;
    @BindView(R.id.tv_original)
    TextView tvOriginal;
    @BindView(R.id.tv_square)
    TextView tvSquare;
    @BindView(R.id.tv_round)
    TextView tvRound;
    @BindView(R.id.fl_content_container)
    FrameLayout flContentContainer;
    @BindView(R.id.fl_border_container)
    FrameLayout flBorderContainer;
    @BindView(R.id.fl_graduated_scale_container)
    FrameLayout flGraduatedScaleContainer;
    @BindView(R.id.rl_original)
    RelativeLayout rlOriginal;
    @BindView(R.id.rl_square)
    RelativeLayout rlSquare;
    @BindView(R.id.rl_round)
    RelativeLayout rlRound;
    private ImageView imageView;
    /**
     * Content box size in pixels, set once in setupViews and used for decoding, centering and the
     * square and circle crop boxes.
     */
    private int contentWidth;
    private int contentHeight;
    private GraduatedScaleView scaleView;
    private Bitmap bitmap;
    /**
     * The one matrix behind every image transform. Each gesture posts onto it, so changes
     * accumulate until centerImage or resetMatrix clears it.
     */
    private Matrix matrix;
    /**
     * Set only after the border view exists, so confirm is ignored before cropBitmap could use it.
     */
    private boolean imageLoaded;
    /**
     * Offset and scale chosen by the last centerImage call; resetMatrix restores them.
     */
    private float translateX;
    private float translateY;
    private float baseScale;
    /**
     * Volatile because the confirm job clears it on a background thread while back handling reads
     * it on the main thread.
     */
    private volatile boolean processing;
    private LogoCutBorderView borderView;

    // touch handler
    private float lastRawX;
    /**
     * lastRawX and lastRawY hold the last raw screen position of a one-finger drag; each move
     * translates by the difference and then stores the new position.
     */
    private float lastRawY;
    /**
     * Set when a second finger lands and cleared only by the next ACTION_DOWN, so lifting one
     * finger of a pinch does not turn into a drag from a stale position.
     */
    private boolean pinching;
    /**
     * Previous positions of the first two pointers, in container coordinates, used to compute the
     * pinch ratio.
     */
    private float touchX0;
    private float touchY0;
    private float touchX1;
    private float touchY1;

    private String imagePath;
    /**
     * Time of the latest click, ignored ones included, for the 200 ms debounce in onClick.
     */
    private long lastClickTime;
    private String fromType;

    private Bitmap cropBitmap() {
        // The content container is captured at scale 1, so the crop works in the container's pixel
        // space; a failed capture makes the method return null.
        Bitmap currentBitmap = BitmapCapture.captureView(flContentContainer, 1);
        if (currentBitmap == null) {
            return null;
        }
        RectF innerBoxRect = borderView.getInnerBoxRect();
        // The result has the inner box's size; a 900x900 box gives a 900x900 bitmap.
        Bitmap result = Bitmap.createBitmap(
                (int) innerBoxRect.width(),
                (int) innerBoxRect.height(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(result);
        // In circle mode a white disc is drawn first, and SRC_IN keeps the captured pixels only
        // where the disc is, leaving the corners transparent.
        if (borderView.getBorderMode() == LogoCutBorderView.BorderMode.CIRCLE) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(innerBoxRect.width() / 2F,
                    innerBoxRect.height() / 2F,
                    innerBoxRect.width() / 2F,
                    paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        Matrix transM = new Matrix();
        // Shifts the capture so the box-sized region at the center of the image view lands at the
        // result's origin. With a 900x1600 view and a 900x900 box, x is (int)(0 + 0.5) = 0 and y
        // is (int)-(350 + 0.5) = -350.
        transM.postTranslate((int) (-(imageView.getWidth() - innerBoxRect.width()) / 2F + 0.5F),
                (int) -((imageView.getHeight() - innerBoxRect.height()) / 2F + 0.5F));
        canvas.drawBitmap(currentBitmap, transM, paint);
        return result;
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void readIntentExtras() {
        // Both extras are read before setupViews, which decodes the file at imagePath.
        imagePath = getIntent().getStringExtra("imagePath");
        fromType = getIntent().getStringExtra("fromType");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        ivBack.setOnClickListener(this);
        ivReset.setOnClickListener(this);
        ivConfirm.setOnClickListener(this);
        rlOriginal.setOnClickListener(this);
        rlSquare.setOnClickListener(this);
        rlRound.setOnClickListener(this);

        flContentContainer.setOnTouchListener(this);

        // A screen narrower than 9:16 fits the box to its width, otherwise to its height, after
        // subtracting fixed dp and pixel margins. For example, a 1080x2340 screen has a ratio near
        // 0.46, so the width is 1080 minus dpToPx(40) minus 40 and the height is that width /
        // 0.5625.
        float ratio = DisplayUtils.getScreenWidth() / (float) DisplayUtils.getRealScreenHeight();
        if (ratio < ASPECT_RATIO) {
            contentWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40) - 40;
            contentHeight = (int) (contentWidth / ASPECT_RATIO);
        } else {
            contentHeight = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(194) - 40;
            contentWidth = (int) (contentHeight * ASPECT_RATIO);
        }
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        containerLayoutParams.gravity = Gravity.CENTER;
        flContentContainer.setLayoutParams(containerLayoutParams);

        imageView = new ImageView(this);
        // The image view shares the container's size, so its center is the box center used as
        // pivot for rotate and flip.
        imageView.setLayoutParams(containerLayoutParams);
        flContentContainer.addView(imageView);
        matrix = new Matrix();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Decoding runs off the main thread, sampled toward the content size. Every view change
        // after it is posted back to the main thread, and a null result closes the screen.
        ThreadUtils.runInBackground(() -> {
            this.bitmap = BitmapUtils.decodeSampledBitmap(imagePath, contentWidth, contentHeight);

            ThreadUtils.runOnMainThread(() -> {
                if (this.bitmap == null) {
                    finish();
                    return;
                }
                imageView.setImageBitmap(this.bitmap);
                centerImage();

                // The border view is created only after decoding, with its inner box at the
                // bitmap's size, and is stacked over the image in its own container.
                borderView = new LogoCutBorderView(this);
                borderView.setBorderMode(LogoCutBorderView.BorderMode.RECTANGLE);
                borderView.setInnerBox(bitmap.getWidth(), bitmap.getHeight());
                borderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                flBorderContainer.addView(borderView);

                selectOriginalMode();

                // Marked last, after the border view and mode are set, so confirm cannot run on a
                // half-built screen.
                imageLoaded = true;
            });
        });

        scaleView = new GraduatedScaleView(this);
        scaleView.setCallback(new GraduatedScaleView.Callback() {
            // Last absolute degree seen. The matrix already holds that rotation, so only the
            // difference is applied: moving to 10 and then to 15 rotates by 10 and then by 5.
            private float lastDegree;

            @Override
            public void onDegreeChange(float degree) {
                // After back or confirm recycles the bitmap, scale callbacks are ignored.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                float toModifyDegree = degree - lastDegree;
                lastDegree = degree;
                matrix.postRotate(toModifyDegree, imageView.getWidth() / 2F, imageView.getHeight() / 2F);
                imageView.setImageMatrix(matrix);
                imageView.invalidate();
            }

            @Override
            public void onFlipClick() {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // Mirrors horizontally around the view center; a second flip restores the image.
                matrix.postScale(-1F, 1F, imageView.getWidth() / 2F, imageView.getHeight() / 2F);
                imageView.setImageMatrix(matrix);
                imageView.invalidate();
            }

            @Override
            public void onRotationClick() {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // Adds a quarter turn around the view center on top of any slider rotation.
                matrix.postRotate(90, imageView.getWidth() / 2F, imageView.getHeight() / 2F);
                imageView.setImageMatrix(matrix);
                imageView.invalidate();
            }
        });
        flGraduatedScaleContainer.addView(scaleView);
    }

    /**
     * Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void resetMatrix() {
        // Rebuilds the matrix from the scale and offset of the last centerImage call, dropping
        // drag, pinch, rotation and flip.
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate(translateX, translateY);
        matrix.postRotate(0);
    }

    private void selectOriginalMode() {
        ivOriginal.setSelected(true);
        tvOriginal.setSelected(true);
        ivSquare.setSelected(false);
        tvSquare.setSelected(false);
        ivRound.setSelected(false);
        tvRound.setSelected(false);

        // Resets the rotation slider; the square and round modes leave it as it is.
        if (scaleView != null) {
            scaleView.reset();
        }

        if (borderView != null) {
            borderView.setBorderMode(LogoCutBorderView.BorderMode.RECTANGLE);
            if (bitmap != null) {
                // Original mode sizes the box to the decoded bitmap and re-centers the image,
                // discarding any drag and pinch.
                borderView.setInnerBox(bitmap.getWidth(), bitmap.getHeight());
                centerImage();
            }
        }
    }

    private void selectRoundMode() {
        ivOriginal.setSelected(false);
        tvOriginal.setSelected(false);
        ivSquare.setSelected(false);
        tvSquare.setSelected(false);
        ivRound.setSelected(true);
        tvRound.setSelected(true);

        if (borderView != null) {
            borderView.setBorderMode(LogoCutBorderView.BorderMode.CIRCLE);
            // Square and round boxes use the shorter content side and leave the image where it is.
            // Round differs only in the CIRCLE mode, which cropBitmap masks.
            int size = Math.min(contentWidth, contentHeight);
            borderView.setInnerBox(size, size);
        }
    }

    private void selectSquareMode() {
        ivOriginal.setSelected(false);
        tvOriginal.setSelected(false);
        ivSquare.setSelected(true);
        tvSquare.setSelected(true);
        ivRound.setSelected(false);
        tvRound.setSelected(false);

        if (borderView != null) {
            borderView.setBorderMode(LogoCutBorderView.BorderMode.RECTANGLE);
            int size = Math.min(contentWidth, contentHeight);
            borderView.setInnerBox(size, size);
        }
    }

    private void fitMatrixToBitmap() {
        matrix.reset();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w * 1F / h > ASPECT_RATIO) {
            float scale = h * 1F / contentHeight;
            matrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
            matrix.postScale(scale, scale);
        } else {
            float scale = contentWidth * 1F / w;
            matrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
            matrix.postScale(scale, scale);
        }
        imageView.setImageMatrix(matrix);
    }

    private void centerImage() {
        // Fits the whole bitmap inside the content box and centers it. A bitmap wider than 9:16 is
        // fitted to the width: 1000x1000 in a 900x1600 box gives scale 0.9, a 900x900 image and
        // offsets (0, 350). Narrower bitmaps are fitted to the height.
        matrix.reset();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w * 1F / h > ASPECT_RATIO) {
            float scale = contentWidth * 1F / w;
            matrix.postScale(scale, scale);
            matrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
            translateX = (contentWidth - w * scale) / 2;
            translateY = (contentHeight - h * scale) / 2;
            baseScale = scale;
        } else {
            float scale = contentHeight * 1F / h;
            matrix.postScale(scale, scale);
            matrix.postTranslate((contentWidth - w * scale) / 2, (contentHeight - h * scale) / 2);
            translateX = (contentWidth - w * scale) / 2;
            translateY = (contentHeight - h * scale) / 2;
            baseScale = scale;
        }
        imageView.setImageMatrix(matrix);
    }

    private void saveLogoBitmap(Bitmap resultBitmap) {
        // The timestamp keeps file names distinct between saves.
        String fileName = "logo_image_" + System.currentTimeMillis() + ".png";
        boolean saveSuccess = FileUtil.saveBitmapPng(resultBitmap, StoragePaths2.getInstance().getLogoDir() + fileName);

        // A failed PNG write leaves the recent list untouched.
        if (!saveSuccess) return;

        // 写入json
        String filePath = StoragePaths2.getInstance().getLogoDir() + "recentUsedLogo.json";
        String logMessage = "writeResultBitmapToFile: " + filePath;
        // The list file is created if absent before it is read; when parsing yields null, a new
        // list is started.
        FileUtil.ensureFileExists(filePath);
        String jsonContent = FileUtil.readFileAsString(filePath);
        List<String> recentLogoList = JSON.parseArray(jsonContent, String.class);
        if (recentLogoList == null) {
            recentLogoList = new ArrayList<>();
        }
        // The list is kept newest first and trimmed to three: adding d to [a, b, c] gives [d, a,
        // b, c], then [d, a, b].
        recentLogoList.add(0, fileName);
        while (recentLogoList.size() > 3) {
            recentLogoList.remove(recentLogoList.size() - 1);
        }
        jsonContent = JSON.toJSONString(recentLogoList);
        FileUtil.writeStringToFile(jsonContent, filePath);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the crop job runs.
        if (processing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 200 ms of the previous click are dropped, and every click resets the
        // timer, so taps at 0, 150 and 300 ms handle only the first.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (elapsedTime < 200) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
                if (processing) {
                    return;
                }
                // Cancel recycles the source bitmap and returns the input path with
                // RESULT_CANCELED.
                recycleBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.iv_reset:
                // Reset restores centerImage's fit but keeps the current crop mode and box.
                scaleView.reset();
                resetMatrix();
                imageView.setImageMatrix(matrix);
                break;
            case R.id.iv_confirm:
                // Confirm is ignored until loading finishes; processing then blocks back until the
                // job ends.
                if (!imageLoaded) {
                    return;
                }
                processing = true;
                // The analytics event depends on fromType; any other value logs nothing.
                if (FROM_LOGO_UPLOAD_TYPE.equals(fromType)) {
                    Analytics.logEditPageEvent("Logo_Upload_裁剪页_完成");
                } else if (FROM_LOGO_MAKE_TYPE.equals(fromType)) {
                    Analytics.logEditPageEvent("Logo_Make_裁剪页_完成");
                }
                ThreadUtils.runInBackground(() -> {
                    // Crop, save and recycle run in the background. The saved file name is not
                    // returned; the result carries the original imagePath.
                    Bitmap resultBitmap = cropBitmap();
                    saveLogoBitmap(resultBitmap);
                    recycleBitmap(bitmap);
                    recycleBitmap(resultBitmap);
                    processing = false;
                    Intent intent2 = new Intent();
                    intent2.putExtra("imagePath", imagePath);
                    setResult(RESULT_OK, intent2);
                    finish();
                });
                break;
            case R.id.rl_original:
                selectOriginalMode();
                break;
            case R.id.rl_square:
                selectSquareMode();
                break;
            case R.id.rl_round:
                selectRoundMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_cut);
        ButterKnife.bind(this);
        readIntentExtras();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures are consumed but ignored while no usable bitmap exists.
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        if (v.getId() == R.id.fl_content_container) {
            switch (event.getActionMasked()) {
                // A new gesture clears the pinch state and starts the drag from the touch
                // position.
                case MotionEvent.ACTION_DOWN:
                    pinching = false;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinching = true;
                    // Records both pointers. Falling through to the move case then gives a
                    // distance ratio of 1, so the image does not jump.
                    touchX0 = event.getX(0);
                    touchY0 = event.getY(0);
                    touchX1 = event.getX(1);
                    touchY1 = event.getY(1);
                    // fall through: handled like a move right away
                case MotionEvent.ACTION_MOVE:
                    // Drag uses raw screen coordinates, so the offset does not depend on the
                    // view's own position.
                    if (event.getPointerCount() == 1 && !pinching) {
                        // 单手指拖拽
                        float rawDX = event.getRawX() - lastRawX;
                        float rawDY = event.getRawY() - lastRawY;
                        matrix.postTranslate(rawDX, rawDY);
                        imageView.setImageMatrix(matrix);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    } else if (event.getPointerCount() > 1) {
                        // 多点缩放图片
                        float nowX0 = event.getX(0);
                        float nowY0 = event.getY(0);
                        float nowX1 = event.getX(1);
                        float nowY1 = event.getY(1);
                        float previousDistance = GeometryUtils.distance(touchX0, touchY0, touchX1, touchY1);
                        float currentDistance = GeometryUtils.distance(nowX0, nowY0, nowX1, nowY1);
                        // The ratio of current to previous pointer spacing is applied around the
                        // midpoint: a spacing that goes from 200 to 300 scales by 1.5 about the
                        // point between the fingers.
                        float scale = currentDistance / previousDistance;
                        float cX = (nowX0 + nowX1) / 2;
                        float cY = (nowY0 + nowY1) / 2;
                        matrix.postScale(scale, scale, cX, cY);
                        imageView.setImageMatrix(matrix);
                        touchX0 = nowX0;
                        touchY0 = nowY0;
                        touchX1 = nowX1;
                        touchY1 = nowY1;
                    }
                    break;
                default:
                    break;
            }
            // Returning true keeps the container receiving the rest of the gesture.
            return true;
        }
        return false;
    }
}
