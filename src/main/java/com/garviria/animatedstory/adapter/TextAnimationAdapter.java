/*
 * Builds the horizontal list of animated text presets, where each row is a live, animating sample
 * of one preset id. For each id, setData looks up a TextAnimationConfig, styles the row's
 * TextStickView, and creates an optional background view whose size and position depend on the
 * text's measured bounds. It then builds the preset's ViewAnimator array and starts it. The two
 * deferred steps are posted to the text view in that order, background first. Each row's animators
 * are kept in animatorsMap, keyed by its text view, so a rebind can release them and
 * startAnimations/stopAnimations can drive all rows at once. Selection changes are sent as a
 * payload, which only toggles the highlight and leaves the animators running.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.activity.EditActivity;
import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.entity.ConstraintsUnit;
import com.garviria.animatedstory.animation.entity.ParamDic;
import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.animation.viewAnimator.BgColorTextAnimation;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.animation.viewAnimator.ViewAnimatorFactory;
import com.garviria.animatedstory.view.BorderView;
import com.garviria.animatedstory.view.RectangleView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextCircleView;
import com.garviria.animatedstory.view.TextImageBgView;
import com.garviria.animatedstory.view.TextStickView;
import com.garviria.animatedstory.view.TextUpArrowView;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.instories.util.DisplayUtils;

import app.cache.ConfigManager;
import app.cache.EditorState;
import app.cache.ResourceDownloader;
import app.cache.VipManager;
import app.player.ElementStream;
import app.util.TypefaceCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class TextAnimationAdapter extends RecyclerView.Adapter<TextAnimationAdapter.TextAnimationViewHolder> implements View.OnClickListener {
    private static final String TAG = "TextAnimationAdapter";
    /**
     * Filled by the constructor and then mutated in place by updateData, so the caller's list and
     * this adapter's list are the same object.
     */
    private List<String> textList;
    private String selectedText;
    private Context context;
    private OnTextAnimationClickListener listener;

    /**
     * Holds one entry per TextStickView that has started animators, so each recycled row
     * overwrites its own entry rather than adding a new one.
     */
    private HashMap<TextStickView, ViewAnimator[]> animatorsMap = null;
    /**
     * Converts the constraint constants into pixels: the constants are multiplied by dpToPx(105) /
     * 1242. For example, if dpToPx(105f) gave 310.5, the factor would be 0.25, and a constant of
     * 20 would add 5 px.
     */
    private float dpScale = DisplayUtils.dpToPx(105f) / 1242f;

    public TextAnimationAdapter(List<String> list, Context context, OnTextAnimationClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.textList = list;
        animatorsMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        return textList == null ? 0 : textList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, and onCreateViewHolder inflates whatever id it
        // receives.
        return R.layout.item_text_animation;
    }

    @Override
    public void onBindViewHolder(final TextAnimationViewHolder holder, int position) {
        String text = textList.get(position);
        holder.itemView.setTag(text);
        holder.setData(text, position);
    }

    @Override
    public void onBindViewHolder(TextAnimationViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload comes only from the selection notifications below. It refreshes just
        // the highlight, so the row's animators and background are not torn down and rebuilt.
        if (!payloads.isEmpty()) {
            String text = textList.get(position);
            if (selectedText != null && selectedText.equals(text)) {
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public TextAnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new TextAnimationViewHolder(view);
    }

    public void updateData(List<String> newData) {
        // Clears and refills the list passed in at construction instead of replacing the
        // reference.
        textList.clear();
        textList.addAll(newData);
        notifyDataSetChanged();
    }

    public void setSelectedText(String text) {
        if (textList == null) return;
        // indexOf returns the first match, so if an id appears twice, only its first row is
        // refreshed.
        int oldPosition = selectedText == null ? -1 : textList.indexOf(selectedText);
        selectedText = text;
        int newPosition = textList.indexOf(selectedText);
        if (oldPosition >= 0) {
            // Payload 0 routes the bind through the payload overload, which toggles the highlight
            // only.
            notifyItemChanged(oldPosition, 0);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition, 0);
        }
    }

    public void startAnimations() {
        // Assumes animatorsMap is non-null, which the constructor guarantees. Null slots left by a
        // failed creation or a released row are skipped.
        for (ViewAnimator[] animators : animatorsMap.values()) {
            ElementStream.ofArray(animators).filter(item -> item != null).forEach(item -> item.startAnimation());
        }
    }

    public void stopAnimations() {
        if (animatorsMap != null && animatorsMap.size() > 0) {
            for (ViewAnimator[] animators : animatorsMap.values()) {
                ElementStream.ofArray(animators).filter(item -> item != null).forEach(item -> item.stopAnimation());
            }
        }
    }

    public class TextAnimationViewHolder extends RecyclerView.ViewHolder {
        private TextStickView textView;
        private FrameLayout container;
        private ImageView vipIcon;

        private TextAnimationConfig config;

        public TextAnimationViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_animation);
            container = itemView.findViewById(R.id.fl_contain);
            vipIcon = itemView.findViewById(R.id.vip);
            textView.setEnabled(false);
            textView.setPlayState(true);
        }

        public void setSelected(Boolean selected) {
            container.setSelected(selected);
        }

        public void setData(String text, int position) {
            // Resolves the config in three steps. First it takes the last EditorState config whose
            // animationId equals the text. Then it asks ConfigManager by id. Finally it falls back
            // to the "custom_text_animation_0" preset.
            config = null;
            if (EditorState.getInstance().getTextAnimationConfigs() != null && EditorState.getInstance().getTextAnimationConfigs().size() > 0) {
                try {
                    ElementStream.ofIterable(EditorState.getInstance().getTextAnimationConfigs())
                            .filter(item -> item != null && text.equals(item.animationId))
                            .forEach(item -> config = item);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during the scan discards a partial match, so the ConfigManager
                    // lookups still run.
                    config = null;
                }
            }
            if (config == null) {
                config = ConfigManager.getInstance().getTextAnimationConfig(text);
                if (config == null) {
                    config = ConfigManager.getInstance().getTextAnimationConfig("custom_text_animation_0");
                }
            }
            // The VIP badge appears only when the preset is marked VIP and the "TextAnimation"
            // goods id is not unlocked.
            if (config.isVip && !VipManager.getInstance().isGoodsUnlockedById("TextAnimation")) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            textView.setCustomeTextDraw(null);
            textView.setText(config.showText);
            if (TextUtils.isEmpty(config.fontName)) {
                textView.setTypeface(TypefaceCache.getInstance().getTypeface("ArialBd"));
            } else {
                textView.setTypeface(TypefaceCache.getInstance().getTypeface(config.fontName));
            }
            // Accepts colors with or without a leading '#'. For example, "ff0000" becomes
            // "#ff0000", and an empty value falls back to black.
            if (TextUtils.isEmpty(config.textColor)) {
                textView.setTextColor("#000000");
            } else if (config.textColor.contains("#")) {
                textView.setTextColor(config.textColor);
            } else {
                textView.setTextColor("#" + config.textColor);
            }

            // This holder's text view may still carry animators from the item it showed before
            // recycling. They are reset, released and nulled out in place, so later loops over the
            // same array skip them.
            ViewAnimator[] labelAnimators = animatorsMap.get(textView);
            if (labelAnimators != null && labelAnimators.length > 0) {
                for (int i = 0; i < labelAnimators.length; i++) {
                    if (labelAnimators[i] != null) {
                        labelAnimators[i].resetInitial();
                        labelAnimators[i].releaseView();
                        labelAnimators[i] = null;
                    }
                }
            }

            TextBgView textBgView = null;
            if (config.paramDic != null) {
                // Clears the previous item's background before a new one is built for this bind.
                container.removeAllViews();
                ParamDic paramDic = config.paramDic;
                // The shape is chosen in priority order: the type "circle", then the type
                // "uparrow", then a non-empty imageName, then a bordered or plain rectangle
                // depending on whether borderWidth is above 0.
                if ("circle".equals(paramDic.type)) {
                    textBgView = new TextCircleView(context);
                } else if ("uparrow".equals(paramDic.type)) {
                    textBgView = new TextUpArrowView(context);
                    ((TextUpArrowView) textBgView).setBorderWidth(paramDic.borderWidth * EditActivity.scaleFactor);
                } else if (!TextUtils.isEmpty(paramDic.imageName)) {
                    textBgView = new TextImageBgView(context);
                    Bitmap bmp = null;
                    try {
                        // The stream is opened only to test whether the image exists among the
                        // bundled assets. Any exception, including a missing asset, falls through
                        // to the downloaded file located via ResourceDownloader.
                        InputStream is = MyApplication.appContext.getAssets().open("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                        is.close();
                        bmp = EncryptShaderUtil.instance.getImageFromAsset("dynamic_assets/airbnb_loader/" + paramDic.imageName);
                    } catch (Exception e) {
                        bmp = EncryptShaderUtil.instance.getImageFromFullPath(ResourceDownloader.getInstance().getAirbnbFile(paramDic.imageName).getPath());
                    }
                    ((TextImageBgView) textBgView).setBitmap(bmp);
                    ((TextImageBgView) textBgView).setNinePatchBounds(paramDic.ninePatch);
                } else {
                    if (paramDic.borderWidth > 0) {
                        textBgView = new BorderView(context);
                        ((BorderView) textBgView).setBorderWidth(paramDic.borderWidth * EditActivity.scaleFactor);
                    } else {
                        textBgView = new RectangleView(context);
                    }
                }
                if (!TextUtils.isEmpty(paramDic.imageColor)) {
                    if (paramDic.imageColor.contains("#")) {
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse, and nothing here catches it.
                        textBgView.setColor(Color.parseColor(paramDic.imageColor));
                    } else {
                        textBgView.setColor(Color.parseColor("#" + paramDic.imageColor));
                    }
                }
                textView.setTextBgView(textBgView);
                TextBgView bgView = textBgView;
                // Posted so that the text view's size and position are read on a later main-thread
                // pass, not during binding, when they may still be zero.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each side is the text size times a percentage plus a scaled constant.
                        // For example, a width of 200, a percentage of 1.2, a constant of 20 and a
                        // dpScale of 0.25 give 240 + 5 = 245.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (textView.getWidth() * paramDic.bgConstraints.width.percentage + paramDic.bgConstraints.width.constant * dpScale),
                                (int) (textView.getHeight() * paramDic.bgConstraints.height.percentage + paramDic.bgConstraints.height.constant * dpScale));
                        bgView.setLayoutParams(lp);
                        // The position shifts the constrained center point by half the background
                        // size. Because lp.width / 2 is integer division, a width of 245 subtracts
                        // 122. With x = 10, width 200, a percentage of 0.5 and a constant of 0,
                        // this gives 10 + 100 - 122 = -12.
                        float x = textView.getX() + textView.getWidth() * paramDic.bgConstraints.centerX.percentage + paramDic.bgConstraints.centerX.constant * dpScale - lp.width / 2;
                        float y = textView.getY() + textView.getHeight() * paramDic.bgConstraints.centerY.percentage + paramDic.bgConstraints.centerY.constant * dpScale - lp.height / 2;
                        bgView.setX(x);
                        bgView.setY(y);
                        bgView.setRotation(textView.getRotation() + paramDic.rotation);
                        if (paramDic.cornerRadius != null) {
                            // The radius is based on the shorter side of the background, so a 245
                            // × 80 background with a percentage of 0.5 gets 40 plus the scaled
                            // constant.
                            float baseReference = lp.width > lp.height ? lp.height : lp.width;
                            float radius = baseReference * paramDic.cornerRadius.percentage + paramDic.cornerRadius.constant * dpScale;
                            bgView.setCornerRadius(radius);
                        }

                        ViewAnimator[] animators = animatorsMap.get(textView);
                        if (animators != null && animators.length > 0) {
                            // Resets whatever non-null animators are stored for this text view at
                            // this moment, just before the background is attached to the
                            // container.
                            ElementStream.ofArray(animators).filter(item -> item != null).forEach(item -> item.reset());
                        }
                        container.addView(bgView);
                    }
                });
            } else {
                container.removeAllViews();
                textBgView = null;
            }
            TextBgView finalTextBgView = textBgView;

            // Posted after the background runnable, so it runs after it on the same queue and sees
            // the background's layout params already set.
            textView.post(() -> {
                int animCount = 0;
                if (!TextUtils.isEmpty(config.animationClass)) {
                    animCount++;
                }
                if (config.animationGroup != null) {
                    animCount += config.animationGroup.size();
                }
                // The animationGroup entries fill the slots from 0 upward, and animationClass
                // takes the last slot. For example, a group of 2 plus a class gives 3 slots,
                // numbered 0, 1 and 2.
                ViewAnimator[] animators = new ViewAnimator[animCount];
                if (config.animationGroup != null && config.animationGroup.size() > 0) {
                    for (int i = 0; i < config.animationGroup.size(); i++) {
                        // The duration is showTime × 1,000,000 truncated to a long, so a showTime
                        // of 2.5 becomes 2500000.
                        animators[i] = ViewAnimatorFactory.createAnimator(textView, config.animationGroup.get(i), Float.valueOf(config.showTime * 1000000).longValue(), dpScale);
                    }
                }
                if (!TextUtils.isEmpty(config.animationClass)) {
                    ViewAnimator animator = ViewAnimatorFactory.createAnimator(textView, config.animationClass, Float.valueOf(config.showTime * 1000000).longValue(), dpScale);
                    // A BgColorTextAnimation also gets a second copy of the group animators, built
                    // against the background view and scaled by EditActivity.scaleFactor rather
                    // than dpScale.
                    if (animator instanceof BgColorTextAnimation && finalTextBgView != null) {
                        if (config.animationGroup != null && config.animationGroup.size() > 0) {
                            ViewAnimator[] viewAnimators = new ViewAnimator[config.animationGroup.size()];
                            for (int i = 0; i < config.animationGroup.size(); i++) {
                                viewAnimators[i] = ViewAnimatorFactory.createAnimator(finalTextBgView, config.animationGroup.get(i), Float.valueOf(config.showTime * 1000000).longValue(), EditActivity.scaleFactor);
                            }
                            ((BgColorTextAnimation) animator).setViewAnimators(viewAnimators);
                        }
                    }
                    if (animator != null) {
                        animators[animCount - 1] = animator;
                    }
                }
                if (animCount > 0) {
                    for (int i = 0; i < animCount; i++) {
                        if (animators[i] != null) {
                            animators[i].startAnimation();
                        }
                    }
                    // The array is stored only when at least one animator was requested. A preset
                    // with none leaves the nulled array from the release loop in the map.
                    animatorsMap.put(textView, animators);
                }

                // Stays 0, which is transparent, when the preset gives no imageColor.
                int color = 0;
                if (config.paramDic != null && !TextUtils.isEmpty(config.paramDic.imageColor)) {
                    if (config.paramDic.imageColor.contains("#")) {
                        color = Color.parseColor(config.paramDic.imageColor);
                    } else {
                        color = Color.parseColor("#" + config.paramDic.imageColor);
                    }
                }
                // bgType 0 only redraws the text. Type 1 fills the background with imageColor.
                // Type 2 makes the background transparent and passes the color to every animator
                // instead.
                if (config.bgType == 0) {
                    textView.invalidate();
                } else if (config.bgType == 1) {
                    if (finalTextBgView != null) {
                        finalTextBgView.setColor(color);
                        textView.invalidate();
                    }
                } else if (config.bgType == 2) {
                    if (finalTextBgView != null) {
                        finalTextBgView.setColor(Color.TRANSPARENT);
                    }
                    if (animCount > 0) {
                        int finalColor = color;
                        ElementStream.ofArray(animators).filter(item -> item != null).forEach(item -> item.setColor(finalColor));
                    }
                }
            });

            if (selectedText != null && selectedText.equals(text)) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String text = (String) v.getTag();
        // Tapping the row that is already selected does nothing and does not notify the listener
        // again.
        if (selectedText != null && selectedText.equals(text)) return;
        int oldPosition = selectedText == null ? -1 : textList.indexOf(selectedText);
        selectedText = text;
        int newPosition = textList.indexOf(selectedText);
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition, 0);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition, 0);
        }

        if (listener != null) {
            listener.onTextAnimationClick(selectedText);
        }
    }

    public interface OnTextAnimationClickListener {
        void onTextAnimationClick(String animationName);
    }
}
