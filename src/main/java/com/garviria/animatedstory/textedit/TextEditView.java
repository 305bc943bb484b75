/*
 * Keeps a TextSticker, a TextInfo model and the preview TextStickView in step while the user edits
 * text. setTextSticker has to run first: it stores the sticker, builds a TextInfo from it and
 * passes that to the TextPanel and to applyTextInfo. Panel edits come back through the panel
 * callback and rerun applyTextInfo, which rebuilds the background view and the ViewAnimator array
 * only when the animation id changes. A global layout listener grows the panel above the soft
 * keyboard and forces a full rebuild once the height animation ends. Text typed into the preview
 * is written straight into the sticker.
 */
package com.garviria.animatedstory.textedit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.animation.viewAnimator.BgColorTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimatorFactory;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.view.BorderView;
import com.garviria.animatedstory.view.RectangleView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextImageBgView;
import com.garviria.animatedstory.view.TextStickView;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.panels.color.ColorPalette;
import com.prilaren.utils.EncryptShaderUtil;

import app.cache.ConfigManager;
import app.cache.EditorState;
import app.cache.ResourceDownloader;
import app.player.ElementStream;
import com.prilaren.instories.util.ColorConverter;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Full-screen text editor overlay. It edits the given TextSticker in place and previews its text
 * animation and its background view. It consumes every touch, and reports only cancel or done
 * through Callback.
 */
public class TextEditView extends ConstraintLayout {
    private static final String TAG = "TextEditView";

    public static final int REQUEST_CODE = 10203;

    @BindView(R.id.cancel_btn)
    ImageButton cancelBtn;
    @BindView(R.id.done_btn)
    ImageButton doneBtn;
    @BindView(R.id.text_panel)
    TextPanel textPanel;
    @BindView(R.id.text_canvas)
    FrameLayout flContain;
    @BindView(R.id.fl_text_bg)
    FrameLayout flTextBg;
    @BindView(R.id.text_animation)
    TextStickView textStickView;

    /**
     * When null, the cancel and done buttons do nothing.
     */
    private Callback callback;
    /**
     * Edited in place and handed back as is by onDoneBtnClick. Most methods read it without a null
     * check, so setTextSticker must set it before any style or animation work runs.
     */
    private TextSticker sticker;
    /**
     * The same instance is given to the TextPanel, so panel edits change this object directly
     * before onTextChanged fires.
     */
    private TextInfo textInfo;
    private ColorPalette.BitmapProvider bitmapProvider;

    /**
     * Replaced inside a posted runnable in updateAnimation, so for a moment after an id change it
     * can still hold the old, nulled slots. Any slot can be null.
     */
    private ViewAnimator[] animators;
    /**
     * The id that was last applied. It lets updateAnimation skip the rebuild when the id has not
     * changed.
     */
    private String currentAnimationId;
    // scale relative to a 1242px-wide design
    private float scale = DisplayUtils.getScreenWidth() / 1242f;

    /**
     * Created on attach and removed on detach. The null check keeps it from being registered
     * twice.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Target panel height in px. The listener only ever raises it, through Math.max, so the panel
     * never shrinks back.
     */
    private int panelHeight = DisplayUtils.dpToPx(57);

    /**
     * Last visibility flag from the panel. Freshly built animators start only when it is true.
     */
    private boolean isPlaying;

    /**
     * Each non-null animator is reset to its initial state before it is stopped, and the preview's
     * play state is cleared first.
     */
    private void stopAnimations() {
        textStickView.setPlayState(false);
        if (animators != null) {
            for (ViewAnimator viewAnimator : animators) {
                if (viewAnimator != null) {
                    viewAnimator.resetInitial();
                    viewAnimator.stopAnimation();
                }
            }
        }
    }

    private void startAnimations() {
        textStickView.setPlayState(true);
        if (animators != null) {
            for (ViewAnimator viewAnimator : animators) {
                if (viewAnimator != null) {
                    viewAnimator.startAnimation();
                }
            }
        }
    }

    /**
     * Passes false, so the animation is rebuilt only when the id differs from currentAnimationId.
     */
    private void reapplyTextInfo() {
        applyTextInfo(false);
    }

    /**
     * Copies every style field from textInfo to the preview. ignoreAnimationId true forces
     * updateAnimation to rebuild even for the same id, which animatePanelHeight relies on.
     */
    private void applyTextInfo(boolean ignoreAnimationId) {
        textStickView.setTypeface(textInfo.fontName);
        textStickView.setTextColor(textInfo.textColor);
        textStickView.setTextSize(textInfo.textSize);
        textStickView.setMyLetterSpacing(textInfo.wordSpacing);
        textStickView.setLineSpace(textInfo.lineSpacing);
        setAlign(textInfo.alignment);
        setBgColor(textInfo.background);
        updateAnimation(textInfo.animationId, ignoreAnimationId);
        // Posted so the background is positioned from the preview's size after the new typeface
        // and text size have been measured.
        textStickView.post(() -> {
            layoutTextBg();
            flContain.requestLayout();
        });
    }

    private void updateAnimation(String animationId, boolean forceUpdate) {
        // animationId must not be null here. textInfoFromSticker falls back to
        // TextInfo.DEFAULT_ANIMATION_ID for that reason.
        if (animationId.equals(currentAnimationId) && !forceUpdate) {
            return;
        }
        // Clears any custom text drawer left by the previous animation before the old animators
        // are released.
        textStickView.setCustomeTextDraw(null);
        textStickView.invalidate();

        // Old animators are reset and released and their slots nulled. The array itself stays
        // until the posted runnable below replaces it.
        if (animators != null && animators.length > 0) {
            for (int i = 0; i < animators.length; i++) {
                if (animators[i] != null) {
                    animators[i].resetInitial();
                    animators[i].releaseView();
                    animators[i] = null;
                }
            }
        }

        currentAnimationId = animationId;

        // Looks the id up in the editor's own config list first. The loop does not break, so when
        // ids repeat the last match wins.
        TextAnimationConfig currentTextAnimation = null;
        if (EditorState.getInstance().getTextAnimationConfigs() != null && EditorState.getInstance().getTextAnimationConfigs().size() > 0) {
            for (int i = 0; i < EditorState.getInstance().getTextAnimationConfigs().size(); i++) {
                TextAnimationConfig config = EditorState.getInstance().getTextAnimationConfigs().get(i);
                if (config != null && currentAnimationId != null && currentAnimationId.equals(config.animationId)) {
                    currentTextAnimation = config;
                }
            }
        }

        if (currentTextAnimation != null) {
            String message = "updateAnimationId1: " + currentTextAnimation.toString();
        }
        // Falls back to the global ConfigManager when the editor list has no match.
        if (currentTextAnimation == null) {
            currentTextAnimation = ConfigManager.getInstance().getTextAnimationConfig(animationId);
            String message = "updateAnimationId2: " + currentTextAnimation;
        }

        // Unknown id: the old animators are already released and currentAnimationId is updated, so
        // a repeat call with the same id returns early at the top.
        if (currentTextAnimation == null) {
            return;
        }
        // Copies fields into the sticker's own config object instead of replacing the reference.
        // showTime is not copied, so the sticker's own value sets the durations below.
        if (sticker.textAnimation == null) {
            sticker.textAnimation = new TextAnimationConfig();
        }
        sticker.textAnimation.animationId = currentTextAnimation.animationId;
        sticker.textAnimation.paramDic = currentTextAnimation.paramDic;
        sticker.textAnimation.animationClass = currentTextAnimation.animationClass;
        sticker.textAnimation.animationGroup = currentTextAnimation.animationGroup;
        sticker.textAnimation.bgType = currentTextAnimation.bgType;
        sticker.textAnimation.isVip = currentTextAnimation.isVip;
        sticker.textAnimation.showText = currentTextAnimation.showText;
        sticker.textAnimation.fontName = currentTextAnimation.fontName;

        flTextBg.removeAllViews();
        TextAnimationConfig textAnimation = sticker.textAnimation;
        ParamDic paramDic = textAnimation.paramDic;
        Context context = getContext();
        TextBgView textBgView = null;
        String path;
        // paramDic picks the background type: a nine-patch image when imageName is set, a
        // BorderView when borderWidth is positive, otherwise a plain RectangleView.
        if (textAnimation.paramDic != null) {
            if (!TextUtils.isEmpty(paramDic.imageName)) {
                TextImageBgView text9ImageView = new TextImageBgView(context);
                textBgView = text9ImageView;
                Bitmap image;
                // Opening and closing the asset only probes that it exists. Any exception,
                // including a missing asset, switches to the downloaded file from
                // ResourceDownloader.
                try {
                    InputStream open = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                    open.close();
                    path = "dynamic_assets/airbnb_loader/" + paramDic.imageName;
                    image = EncryptShaderUtil.instance.getImageFromAsset(path);
                } catch (Exception e) {
                    File file = ResourceDownloader.getInstance().getAirbnbFile(paramDic.imageName);
                    path = file.getPath();
                    image = EncryptShaderUtil.instance.getImageFromFullPath(path);
                }
                text9ImageView.setBitmap(image);
                text9ImageView.setNinePatchBounds(paramDic.ninePatch);
            } else if (paramDic.borderWidth > 0) {
                BorderView borderView = new BorderView(context);
                textBgView = borderView;
                // The width is in design units. For example, borderWidth 6 on a 1080px screen
                // gives 6 × 1080/1242 ≈ 5.2px.
                borderView.setBorderWidth(paramDic.borderWidth * scale);
            } else {
                textBgView = new RectangleView(context);
            }
            textStickView.setTextBgView(textBgView);

            TextBgView finalTextBgView = textBgView;
            // Posted so the preview already has its measured size and position when the background
            // is sized from it.
            textStickView.post(() -> {
                String stickMessage = "run: x:" + textStickView.getX() + " y:" + textStickView.getY() + " w:" + textStickView.getWidth() + " h:" + textStickView.getHeight();
                String containerMessage = "run1: x:" + flContain.getX() + " y:" + flContain.getY() +
                        " w:" + flContain.getWidth() + " h:" + flContain.getHeight();
                String backgroundMessage = "run2: x:" + flTextBg.getX() + " y:" + flTextBg.getY() +
                        " w:" + flTextBg.getWidth() + " h:" + flTextBg.getHeight();

                // Size is a percentage of the preview plus a scaled constant. For example, width
                // 600, percentage 1.0, constant 40 and scale 0.87 give 600 + 34.8 ≈ 634px.
                int width = (int) (textStickView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * scale);
                int height = (int) (textStickView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * scale);
                finalTextBgView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

                // The constraint gives the centre point, so half the size is subtracted to get the
                // left edge. With centerX 0.5 and constant 0 on a 600px preview and a 634px
                // background, x = getX() + 300 − 317 = getX() − 17.
                float x = textStickView.getX() + (textStickView.getWidth() * paramDic.bgConstraints.centerX.percentage + paramDic.bgConstraints.centerX.constant * scale) - width / 2f;
                float y = textStickView.getY() + (textStickView.getHeight() * paramDic.bgConstraints.centerY.percentage + paramDic.bgConstraints.centerY.constant * scale) - height / 2f;

                finalTextBgView.setX(x);
                finalTextBgView.setY(y);

                // Adds its own rotation to the preview's, so the background turns with the text.
                finalTextBgView.setRotation(textStickView.getRotation() + paramDic.rotation);
                if (paramDic.cornerRadius != null) {
                    // The corner radius is a percentage of the shorter side plus a scaled
                    // constant.
                    float realCornerRadius = Math.min(width, height) * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * scale;
                    finalTextBgView.setCornerRadius(realCornerRadius);
                }

                flTextBg.addView(finalTextBgView);
            });
        } else {
            flTextBg.removeAllViews();
        }

        TextBgView finalTextBgView1 = textBgView;
        // Posted after the background runnable, so by the time it runs the new background view
        // exists for BgColorTextAnimation to target.
        textStickView.post(() -> {
            // Counts one slot per group entry plus one for animationClass when that is set. For
            // example, two group entries plus a class give 3 slots, with the class in slot 2.
            int animationSize = 0;
            if (!TextUtils.isEmpty(textAnimation.animationClass)) {
                animationSize++;
            }
            if (textAnimation.animationGroup != null) {
                animationSize += textAnimation.animationGroup.size();
            }

            animators = new ViewAnimator[animationSize];

            if (textAnimation.animationGroup != null && textAnimation.animationGroup.size() > 0) {
                for (int i = 0; i < textAnimation.animationGroup.size(); i++) {
                    ViewAnimator viewAnimator = ViewAnimatorFactory.createAnimator(textStickView, textAnimation.animationGroup.get(i),
                            Float.valueOf(textAnimation.showTime * 1000000).longValue(), scale);
                    animators[i] = viewAnimator;
                }
            }

            if (!TextUtils.isEmpty(textAnimation.animationClass)) {
                ViewAnimator viewAnimator = ViewAnimatorFactory.createAnimator(textStickView, textAnimation.animationClass,
                        Float.valueOf(textAnimation.showTime * 1000000).longValue(), scale);
                // This animator gets its own copy of the group animators, built on the background
                // view instead of the text view. finalTextBgView1 is null when there is no
                // paramDic.
                if (viewAnimator instanceof BgColorTextAnimation) {
                    if (textAnimation.animationGroup != null && textAnimation.animationGroup.size() > 0) {
                        ViewAnimator[] group = new ViewAnimator[textAnimation.animationGroup.size()];
                        for (int i = 0; i < textAnimation.animationGroup.size(); i++) {
                            ViewAnimator viewAnimator1 = ViewAnimatorFactory.createAnimator(finalTextBgView1, textAnimation.animationGroup.get(i),
                                    Float.valueOf(textAnimation.showTime * 1000000).longValue(), scale);
                            group[i] = viewAnimator1;
                        }
                        ((BgColorTextAnimation)viewAnimator).setViewAnimators(group);
                    }
                }

                // If the factory returns null, the last slot stays null and the loops elsewhere
                // skip it.
                if (viewAnimator != null) {
                    animators[animationSize - 1] = viewAnimator;
                }
            }

            // Applied again now that animators exist, because bgType 2 hands the colour to each
            // animator.
            setBgColor(textInfo.background);

            // Starts only when the preview is already in play state and the panel last reported
            // isPlaying.
            if (animators != null && animators.length > 0 && textStickView.getPlayState()) {
                ElementStream.of(animators)
                        .filter(viewAnimator -> viewAnimator != null)
                        .forEach(viewAnimator -> {
                            if (isPlaying) {
                                viewAnimator.startAnimation();
                            }
                        });
            }
        });
    }

    /**
     * Inflates into this view and binds the fields. The touch listener returns true so that no
     * touch reaches the views underneath the overlay.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.textedit_view, this);
        ButterKnife.bind(this);
        setOnTouchListener((v, event) -> true);
        bindTextWatcher();
        bindPanelCallback();
    }

    /**
     * The panel edits textStickView directly. onTextChanged ignores its argument and reapplies the
     * shared textInfo field.
     */
    private void bindPanelCallback() {
        textPanel.setEditText(textStickView);
        textPanel.setCallback(new TextPanel.TextPanelCallback() {
            @Override
            public void onTextChanged(TextInfo textInfo) {
                reapplyTextInfo();
            }

            @Override
            public Bitmap createBitmap() {
                // Without a provider the panel gets null.
                if (bitmapProvider != null) {
                    return bitmapProvider.createBitmap();
                }
                return null;
            }

            @Override
            public void onPanelVisibilityChanged(boolean isPlaying) {
                // Stored so that animators rebuilt later know whether to start.
                TextEditView.this.isPlaying = isPlaying;
                if (isPlaying) {
                    startAnimations();
                } else {
                    stopAnimations();
                }
            }
        });
    }

    /**
     * Animates the panel from its current layout height to panelHeight over 200 ms, setting new
     * layout params on each frame.
     */
    private void animatePanelHeight() {
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) textPanel.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, panelHeight);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // The animated value is boxed, so it is parsed back from its string form.
            layoutParams.height = Integer.parseInt(valueAnimator1.getAnimatedValue().toString());
            textPanel.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(200).start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the panel is at its new height, forces a full rebuild so the background and
                // animators are laid out against the resized preview.
                applyTextInfo(true);
            }
        });
    }

    /**
     * Empty or null gives transparent "#00000000", "FF0000" gives "#FF0000", and any string that
     * already contains '#' anywhere is returned unchanged.
     */
    private String toColorHex(String colorInt) {
        if (TextUtils.isEmpty(colorInt)) {
            return "#00000000";
        }
        if (!colorInt.contains("#")) {
            return "#" + colorInt;
        } else {
            return colorInt;
        }
    }

    /**
     * Builds a fresh TextInfo from the sticker's stored fields so the panel and preview start from
     * the sticker's current state.
     */
    private TextInfo textInfoFromSticker(TextSticker sticker) {
        TextInfo textInfo = new TextInfo();
        textInfo.text = sticker.text;
        TextAnimationConfig textAnimationConfig = sticker.textAnimation;
        textInfo.animationId =  textAnimationConfig != null && textAnimationConfig.animationId != null ? textAnimationConfig.animationId : TextInfo.DEFAULT_ANIMATION_ID;
        String message = "getTextInfoByTextSticker: " + textInfo.animationId;
        textInfo.fontName = sticker.fontName;
        textInfo.textSize = sticker.fontSize;
        textInfo.wordSpacing = sticker.wordSpacing;
        textInfo.lineSpacing = sticker.lineSpacing;
        // Any other alignment string leaves alignment as TextInfo constructs it.
        if ("left".equals(sticker.textAlignmentStr)) {
            textInfo.alignment = TextInfo.TextAlignment.LEFT;
        } else if ("right".equals(sticker.textAlignmentStr)) {
            textInfo.alignment = TextInfo.TextAlignment.RIGHT;
        } else if ("center".equals(sticker.textAlignmentStr)) {
            textInfo.alignment = TextInfo.TextAlignment.CENTER;
        }
        textInfo.textColor = toColorHex(sticker.textColor);
        textInfo.background = toColorHex(sticker.textBgColor);
        // The font family is looked up from the font name so the panel can show the font's family.
        textInfo.fontFamily = ConfigManager.getInstance().findTextFamily(textInfo.fontName);
        return textInfo;
    }

    /**
     * stopAnimations here only clears the play state, because animators is still null during init.
     */
    private void bindTextWatcher() {
        stopAnimations();
        textStickView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the sticker and the model text in step with the preview. Any exception,
                // for instance while textInfo is still null, is swallowed and the update skipped.
                try {
                    sticker.text = s.toString();
                    textInfo.text = s.toString();
                } catch (Exception ignore) {}
                // Posted so the background is resized after the preview has relaid out for the new
                // text.
                post(() -> layoutTextBg());
            }
        });
    }

    /**
     * Maps CENTER to 2, RIGHT to 1, and LEFT and any other value to 0 for the preview.
     */
    private void setAlign(TextInfo.TextAlignment alignment) {
        int align;
        switch (alignment) {
            case CENTER:
                align = 2;
                break;
            case RIGHT:
                align = 1;
                break;
            case LEFT:
            default:
                align = 0;
                break;
        }
        textStickView.setAlign(align);
    }

    /**
     * Without sticker.textAnimation it only stores the colour. bgType 0 only redraws the text view, 1 paints
     * the background view, and 2 clears the background view to 0 and hands the colour to every
     * animator. Other values just store the colour.
     */
    private void setBgColor(String colorInt) {
        int colorValue = ColorConverter.parseColor(colorInt);
        // The raw string is stored even when there is no animation config, so onDone returns the
        // chosen colour.
        sticker.textBgColor = colorInt;
        if (sticker.textAnimation == null) {
            return;
        }
        if (sticker.textAnimation.bgType == 0) {
            textStickView.invalidate();
        } else if (sticker.textAnimation.bgType == 1) {
            if (textStickView.getTextBgView() != null) {
                textStickView.getTextBgView().setColor(colorValue);
                textStickView.invalidate();
            }
        } else if (sticker.textAnimation.bgType == 2) {
            if (textStickView.getTextBgView() != null) {
                textStickView.getTextBgView().setColor(0);
            }
            if (animators != null && animators.length > 0) {
                ElementStream.of(animators)
                        .filter(viewAnimator -> viewAnimator != null)
                        .forEach(viewAnimator -> viewAnimator.setColor(colorValue));
            }
        }
    }

    /**
     * The panel gets the same instance, and reapplyTextInfo then pushes it to the preview.
     */
    private void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
        textPanel.setTextInfo(textInfo);
        reapplyTextInfo();
    }

    /**
     * Posted so the selection covers text that was set earlier in the same frame.
     */
    public void selectAllText() {
        textStickView.post(() -> textStickView.selectAll());
    }

    /**
     * Order matters: the sticker is stored first because setTextInfo leads to updateAnimation and
     * setBgColor, which write into it. The cursor is placed at the end of the existing text.
     */
    public void setTextSticker(@NonNull TextSticker sticker, int stickerWidth) {
        this.sticker = sticker;
        textStickView.setTextElement(sticker, false);
        if (textStickView.getText() != null) {
            textStickView.setSelection(textStickView.getText().length());
        }
        // The width is applied after the current layout pass. The height wraps the text.
        textStickView.post(() -> {
            ViewGroup.LayoutParams layoutParams = textStickView.getLayoutParams();
            ((FrameLayout.LayoutParams) layoutParams).width = stickerWidth;
            ((FrameLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textStickView.setLayoutParams(layoutParams);
        });
        setTextInfo(textInfoFromSticker(sticker));
    }

    /**
     * Repeats the background geometry from updateAnimation against the preview's current size. It
     * does nothing without a background view, animation config or paramDic.
     */
    public void layoutTextBg() {
        TextSticker finalSticker = sticker;
        TextBgView finalTextBgView1 = textStickView.getTextBgView();
        if (finalTextBgView1 != null) {
            TextAnimationConfig currentTextAnimation = finalSticker.textAnimation;
            if (currentTextAnimation != null) {
                ParamDic paramDic = currentTextAnimation.paramDic;
                if (paramDic != null) {
                    int width = (int) (textStickView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * scale);
                    int height = (int) (textStickView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * scale);
                    finalTextBgView1.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    float x = textStickView.getX() + (textStickView.getWidth() * paramDic.bgConstraints.centerX.percentage + paramDic.bgConstraints.centerX.constant * scale) - width / 2f;
                    float y = textStickView.getY() + (textStickView.getHeight() * paramDic.bgConstraints.centerY.percentage + paramDic.bgConstraints.centerY.constant * scale) - height / 2f;
                    finalTextBgView1.setX(x);
                    finalTextBgView1.setY(y);
                    finalTextBgView1.setRotation(textStickView.getRotation() + paramDic.rotation);
                    if (paramDic.cornerRadius != null) {
                        float realCornerRadius = Math.min(width, height) * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * scale;
                        finalTextBgView1.setCornerRadius(realCornerRadius);
                    }
                }
            }
        }
    }

    /**
     * Forwards a font picker result to the panel. The null check covers calls made before the
     * views are bound.
     */
    public void handleActivityResult(Intent data) {
        if (textPanel != null) {
            textPanel.dispatchFontIntent(data);
        }
    }

    public TextEditView(Context context) {
        super(context);
        init(context);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered once per attach. onDetachedFromWindow clears it so the next attach registers
        // again.
        if (layoutListener == null) {
            // grow the panel to stay above the soft keyboard
            layoutListener = () -> {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                // Keyboard height is the root height minus the visible frame height. For example,
                // a 2000px root with 1200px visible gives 800, so the panel needs 800px plus 57dp.
                int keypadHeight = screenHeight - r.height();
                int requiredPanelHeight = Math.max(panelHeight, keypadHeight + DisplayUtils.dpToPx(57));
                // Animates only when the required height actually increases.
                if (panelHeight != requiredPanelHeight) {
                    panelHeight = requiredPanelHeight;
                    animatePanelHeight();
                }
            };

            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the listener never fires on a detached view.
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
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
            // Passes the same sticker instance that was edited in place.
            callback.onDone(sticker);
        }
    }

    public void setAnimatable(boolean isAnimatable) {
        textPanel.setAnimatable(isAnimatable);
    }

    public void setBitmapProvider(ColorPalette.BitmapProvider provider) {
        bitmapProvider = provider;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The only two results this view reports.
     */
    public interface Callback {
        void onCancel();
        void onDone(TextSticker textSticker);
    }
}
