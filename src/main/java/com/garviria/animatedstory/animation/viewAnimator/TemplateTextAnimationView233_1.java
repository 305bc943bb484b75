/*
 * Sweeps a bitmap across the glyphs of a TextStickView. The bitmap is drawn in SRC_IN mode inside
 * an offscreen layer, so it shows only where text was drawn. The constructor finds the text view,
 * installs a custom draw callback and loads the mask from bundled assets or, failing that, from a
 * downloaded file. Once the view has been laid out, the mask is parked off to the left. onUpdate
 * writes transformX from playTime and the draw callback reads it to shift the mask, which gives
 * two left-to-right sweeps.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;

import app.cache.ResourceDownloader;

public class TemplateTextAnimationView233_1 extends ViewAnimator {

    private TextStickView textStickView;

    private Bitmap maskBitmap;
    private Paint paint;
    private RectF rectF;
    private float transformX;

    public TemplateTextAnimationView233_1(View view, long startTime, float baseTime) {
        super(view, null, startTime, baseTime);

        // The animated view may be an OKStickerView wrapper or the TextStickView itself, and the
        // text view is the one that receives the custom draw.
        if (view instanceof OKStickerView) {
            TextStickView textStickView = ((OKStickerView) view).getContentView();
            this.textStickView = textStickView;
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
            this.textStickView = textStickView;
        }

        TextStickView.SimpleCustomeTextDraw textDraw = new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The layer limits the SRC_IN composite to the pixels the text view just drew;
                // restoreToCount below merges the layer back and also undoes the translate.
                int saveLayer = canvas.saveLayer(0, 0, TemplateTextAnimationView233_1.this.textStickView.getWidth(), TemplateTextAnimationView233_1.this.textStickView.getHeight(), null);
                textStickView.draw(canvas);
                if (TemplateTextAnimationView233_1.this.maskBitmap != null) {
                    // At transformX = -maskWidth the bitmap lies wholly left of x = 0, and at
                    // +maskWidth it starts one mask width to the right.
                    canvas.translate(transformX, 0);
                    rectF.set(0,0, TemplateTextAnimationView233_1.this.textStickView.getWidth(), TemplateTextAnimationView233_1.this.textStickView.getHeight());
                    canvas.drawBitmap(maskBitmap, 0, 0, paint);
                }
                canvas.restoreToCount(saveLayer);

                textStickView.setOnSuperDraw(false);
            }
        };


        if (this.textStickView != null) {
            this.textStickView.setCustomeTextDraw(textDraw);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        try {
            // Opening and closing the asset only tests that it is bundled; a missing asset throws,
            // and the catch loads the same file name from the downloader's storage instead.
            MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + "23301.png").close();
            maskBitmap = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + "23301.png");
        } catch (Exception e /* not found */) {
            File file = ResourceDownloader.getInstance().getAirbnbFile("23301.png");
            maskBitmap = EncryptShaderUtil.instance.getImageFromFullPath(file.getPath());
        }
        rectF = new RectF();
        // Deferred through the view's message queue, this sets the starting off-left offset and
        // requests a redraw.
        this.textStickView.post(() -> {
            transformX = -maskBitmap.getWidth();
            textStickView.invalidate();
        });
    }


    @Override
    protected void onUpdate() {
        // Before 1,500,000 the mask stays hidden, and each sweep lasts 1,250,000. For example,
        // playTime 2,125,000 gives progress 0.5, the middle of the first sweep. Between 2,750,000
        // and 3,750,000, and after 5,000,000, the else branch holds the mask at +maskWidth.
        if (playTime < 1_500_000){
            transformX = -maskBitmap.getWidth();
        } else if (playTime >= 1_500_000 && playTime < 2_750_000){
            transformX = easeInOutSine(-maskBitmap.getWidth() , maskBitmap.getWidth(), (playTime - 1_500_000) / 1_250_000f);
        } else if (playTime >= 3_750_000 && playTime <= 5_000_000){
            transformX = easeInOutSine(-maskBitmap.getWidth() , maskBitmap.getWidth(), (playTime - 3_750_000) / 1_250_000f);
        } else {
            transformX = maskBitmap.getWidth();
        }
    }

    @Override
    public void resetInitial() {
        transformX = -maskBitmap.getWidth();
    }
}
