/*
 * A tabbed text-editing panel that works with an EditText. Its keyboard tab shows the soft
 * keyboard, while the Font, Color, Style and, when animatable, Animation tabs slide in sub-panels
 * that are created on first use inside panelContainer. Each sub-panel's callback writes the user's
 * choice into the shared TextInfo and then reports that object through
 * TextPanelCallback.onTextChanged. setTextInfo pushes current values into whichever sub-panels
 * already exist, and panels created later read them when they are built. setEditText must be
 * called before any tab is used, because both showing and hiding the keyboard go through that
 * EditText. A global layout listener watches the window height to detect the keyboard opening or
 * closing, and moves the tab highlight and visibility reports to match.
 */
package com.garviria.animatedstory.textedit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garviria.animatedstory.textedit.subpanels.animation.TextAnimationPanel;
import com.garviria.animatedstory.textedit.subpanels.color.TextColorPanel;
import com.garviria.animatedstory.textedit.subpanels.font.TextFontPanel;
import com.garviria.animatedstory.textedit.subpanels.style.TextStylePanel;
import com.garviria.instories.R;
import com.prilaren.instories.panels.color.ColorPalette;
import com.welmerel.hgy.view.TabBar;

import com.prilaren.instories.util.ColorConverter;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;

public class TextPanel extends FrameLayout {
    private static final String TAG = "TextPanel";

    @BindView(R.id.tabBar)
    TabBar tabBar;
    @BindView(R.id.panel_container)
    FrameLayout panelContainer;

    /**
     * The tab whose panel is currently shown. It stays null until a non-keyboard tab is first
     * chosen, so that first choice appears without a slide animation.
     */
    private TabItem selectedTab;
    /**
     * Kept so the layout listener can highlight the keyboard tab while the soft keyboard is open.
     */
    private TabItem keyboardTab;
    private ValueAnimator tabAnimator;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private EditText editText;
    private TextPanelCallback callback;
    private TextInfo textInfo;
    /**
     * When true, initTabs adds an Animation tab between Keyboard and Font.
     */
    private boolean animatable = false;

    private TextStylePanel stylePanel;
    private TextColorPanel colorPanel;
    private TextFontPanel fontPanel;
    private TextAnimationPanel animationPanel;

    public TextPanel(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TextPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void animateTabSwitch(TabItem from, TabItem to) {
        if (from == null || from == to)
            return;
        // d is +1 when the target tab sits to the right of the current one, and -1 otherwise. For
        // example, going from Font at index 1 to Style at index 3 gives 1, so the new panel enters
        // from the right.
        int d = tabBar.getItems().indexOf(to) - tabBar.getItems().indexOf(from) > 0 ? 1 : -1;
        // Ending a running animation first snaps its panels to their final offsets, so two
        // animators never write translations at the same time.
        if (tabAnimator != null) {
            tabAnimator.end();
            tabAnimator = null;
        }
        to.panel.setTranslationX(d * getWidth());
        // Animates v from 0 to the panel width over 150 ms. The old panel moves from 0 to -d*width
        // while the new one moves from d*width to 0, so the two stay edge to edge.
        tabAnimator = ValueAnimator.ofInt(0, getWidth());
        tabAnimator.addUpdateListener(animation -> {
            int v = Integer.parseInt(animation.getAnimatedValue().toString());
            from.panel.setTranslationX(-v * d);
            to.panel.setTranslationX((getWidth() - v) * d);
        });
        tabAnimator.setDuration(150).start();
    }

    /**
     * Each update method here copies the matching TextInfo values into its sub-panel. It does
     * nothing if that panel has not been created yet or if no TextInfo was set.
     */
    private void updateAnimationPanel() {
        if (animationPanel == null)
            return;
        if (textInfo == null)
            return;
        animationPanel.setSelectedAnimationId(textInfo.animationId);
    }

    private void updateColorPanel() {
        if (colorPanel == null)
            return;
        if (textInfo == null)
            return;
        colorPanel.setCurrentTextColor(ColorConverter.stringToColor(textInfo.textColor));
        colorPanel.setCurrentBgColor(ColorConverter.stringToColor(textInfo.background));
    }

    private void updateFontPanel() {
        if (fontPanel == null)
            return;
        if (textInfo == null)
            return;
        fontPanel.setSelectedFontName(textInfo.fontName);
    }

    private void updateStylePanel() {
        if (stylePanel == null)
            return;
        if (textInfo == null)
            return;
        stylePanel.setAlignment(textInfo.alignment);
        stylePanel.setFontStyle(textInfo.getFontStyle());
        // The regular, bold and italic buttons are enabled only for variants the current family
        // provides.
        stylePanel.setEnableRegular(textInfo.hasRegular());
        stylePanel.setEnableBold(textInfo.hasBold());
        stylePanel.setEnableItalic(textInfo.hasItalic());
        stylePanel.setTextSize(textInfo.textSize);
        stylePanel.setWordSpacing(textInfo.wordSpacing);
        stylePanel.setLineSpacing(textInfo.lineSpacing);
    }

    private void deselectAllTabs() {
        for (TabBar.Item item : tabBar.getItems())
            item.view.setSelected(false);
    }

    /**
     * Builds the tab list in a fixed order: Keyboard, optional Animation, Font, Color, Style.
     * setAnimatable calls it again to add or drop the Animation tab.
     */
    private void initTabs() {
        ArrayList<TabBar.Item> items = new ArrayList<>();

        TabItem keyboard = new TabItem();
        keyboard.title = "Keyboard";
        // The drawable resource id is stored as a string in image, and the view provider parses it
        // back.
        keyboard.image = String.valueOf(R.drawable.text_tab_keyboard);
        // Each action captures its own TabItem, so the show method can attach its panel to that
        // tab.
        keyboard.action = () -> handleKeyboardTab(keyboard);
        items.add(keyboard);
        keyboardTab = keyboard;

        if (animatable) {
            TabItem animation = new TabItem();
            animation.title = "Animation";
            animation.image = String.valueOf(R.drawable.text_tab_animation);
            animation.action = () -> showAnimationPanel(animation);
            items.add(animation);
        }

        TabItem font = new TabItem();
        font.title = "Font";
        font.image = String.valueOf(R.drawable.text_tab_font);
        font.action = () -> showFontPanel(font);
        items.add(font);

        TabItem color = new TabItem();
        color.title = "Color";
        color.image = String.valueOf(R.drawable.text_tab_color);
        color.action = () -> showColorPanel(color);
        items.add(color);

        TabItem style = new TabItem();
        style.title = "Style";
        style.image = String.valueOf(R.drawable.text_tab_style);
        style.action = () -> showStylePanel(style);
        items.add(style);

        // Installed only once, so rebuilding the tabs reuses the same provider. Each tab becomes a
        // transparent button with its icon drawn above the title.
        if (tabBar.viewProvider == null) {
            tabBar.viewProvider = (context, item1) -> {
                Button button = new Button(context);
                button.setBackgroundColor(0);
                button.setText(item1.title);
                button.setTextColor(getResources().getColorStateList(R.color.text_tab_title_color));
                button.setTextSize(7);
                Drawable image = getResources().getDrawable(Integer.parseInt(item1.image));
                // setCompoundDrawables needs explicit bounds, so the icon gets its minimum size.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                button.setCompoundDrawables(null, image, null, null);
                button.setPadding(0, DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(6));
                return button;
            };
        }

        tabBar.setItems(items);
    }


    /**
     * Expects editText to have been set through setEditText. Returns quietly when no input method
     * service is available.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null)
            return;
        editText.clearFocus();
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.textedit_text_panel, this);

        // Binding has to follow inflation because the binding looks up the tab bar and container
        // among the inflated children. initTabs then depends on tabBar being bound.
        ButterKnife.bind(this);

        initTabs();
    }

    private void reserved() {
    }

    private void notifyPanelVisibility(boolean animating) {
        if (callback != null) {
            callback.onPanelVisibilityChanged(animating);
        }
    }

    private void notifyTextChanged() {
        if (callback != null) {
            callback.onTextChanged(textInfo);
        }
    }

    /**
     * On first use the panel is created, stretched over panelContainer, wired to write into
     * textInfo, and filled from it; later calls only switch to it. Unlike the other tabs, this one
     * reports true to onPanelVisibilityChanged.
     */
    private void showAnimationPanel(TabItem tabItem) {
        if (animationPanel == null) {
            animationPanel = new TextAnimationPanel(getContext());
            animationPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panelContainer.addView(animationPanel);
            animationPanel.setCallback(animationId -> {
                String message = "onAnimationClick: " + animationId;
                if (textInfo == null)
                    return;
                textInfo.animationId = animationId;
                notifyTextChanged();
            });
            updateAnimationPanel();
        }
        // The tab remembers its panel so that animateTabSwitch and the layout listener can find
        // it.
        tabItem.panel = animationPanel;
        hideKeyboard();
        deselectAllTabs();
        // Expects the tab bar to have given this tab a view before its action runs.
        tabItem.view.setSelected(true);
        // Must run before selectedTab is replaced, because it needs the previous tab's panel to
        // slide out.
        animateTabSwitch(selectedTab, tabItem);
        selectedTab = tabItem;
        notifyPanelVisibility(true);
    }

    private void showColorPanel(TabItem tabItem) {
        if (colorPanel == null) {
            colorPanel = new TextColorPanel(getContext());
            colorPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panelContainer.addView(colorPanel);
            colorPanel.setCallback(new TextColorPanel.ColorPanelCallback() {
                @Override
                public void onBgColorChanged(int color) {
                    if (textInfo == null)
                        return;
                    // Colors are stored in TextInfo as strings made by ColorConverter, and
                    // updateColorPanel reads them back with stringToColor.
                    textInfo.background = ColorConverter.colorToString(color);
                    String message = "onChangedBgColor: " + color + " " + textInfo.background;
                    notifyTextChanged();
                }

                @Override
                public void onTextColorChanged(int color) {
                    String message = "onChangedTextColor: " + color;
                    if (textInfo == null)
                        return;
                    textInfo.textColor = ColorConverter.colorToString(color);
                    notifyTextChanged();
                }

                @Override
                public Bitmap createBitmap() {
                    if (callback != null)
                        return callback.createBitmap();
                    return null;
                }
            });
            updateColorPanel();
        }
        tabItem.panel = colorPanel;
        hideKeyboard();
        deselectAllTabs();
        tabItem.view.setSelected(true);
        animateTabSwitch(selectedTab, tabItem);
        selectedTab = tabItem;
        notifyPanelVisibility(false);
    }

    private void showFontPanel(TabItem tabItem) {
        if (fontPanel == null) {
            fontPanel = new TextFontPanel(getContext());
            fontPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panelContainer.addView(fontPanel);
            fontPanel.setCallback(font -> {
                String message = "onFontClick: " + font.family;
                if (textInfo == null)
                    return;
                // Sets fontName to the family's getDefault value and keeps the family, so later
                // style changes can pick among its variants.
                textInfo.fontName = font.getDefault();
                textInfo.fontFamily = font;
                notifyTextChanged();
            });
            updateFontPanel();
        }
        tabItem.panel = fontPanel;
        hideKeyboard();
        deselectAllTabs();
        tabItem.view.setSelected(true);
        animateTabSwitch(selectedTab, tabItem);
        selectedTab = tabItem;
        notifyPanelVisibility(false);
    }

    /**
     * Only opens the soft keyboard. selectedTab is left unchanged, and the layout listener moves
     * the highlight once the keyboard's height shows up.
     */
    private void handleKeyboardTab(TabItem tabItem) {
        showKeyboard();
    }

    private void showStylePanel(TabItem tabItem) {
        if (stylePanel == null) {
            stylePanel = new TextStylePanel(getContext());
            stylePanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panelContainer.addView(stylePanel);
            stylePanel.setCallback(new TextStylePanel.TextStyleCallback() {
                @Override
                public void onFontStyleChanged(TextInfo.FontStyle fontStyle) {
                    String message = "onChangedFontStyle: " + fontStyle;
                    if (textInfo == null)
                        return;
                    textInfo.applyFontStyle(fontStyle);
                    notifyTextChanged();
                }

                @Override
                public void onAlignmentChanged(TextInfo.TextAlignment textAlignment) {
                    String message = "onChangedTextAliment: " + textAlignment;
                    if (textInfo == null)
                        return;
                    textInfo.alignment = textAlignment;
                    notifyTextChanged();
                }

                @Override
                public void onWordSpacingChanged(float wordSpacing) {
                    String message = "onChangedWordSpacing: " + wordSpacing;
                    if (textInfo == null)
                        return;
                    // Stores a tenth of the slider value, so a slider value of 30 becomes 3.0.
                    textInfo.wordSpacing = wordSpacing / 10;
                    notifyTextChanged();
                }

                @Override
                public void onTextSizeChanged(float textSize) {
                    String message = "onChangedTextSize: " + textSize;
                    if (textInfo == null)
                        return;
                    // Stored size is the slider value plus 3, the inverse of setTextSize, so
                    // progress 17 gives size 20.
                    textInfo.textSize = textSize + 3;
                    notifyTextChanged();
                }

                @Override
                public void onLineSpacingChanged(float lineSpacing) {
                    String message = "onChangedLineSpacing: " + lineSpacing;
                    if (textInfo == null)
                        return;
                    // Stores a fifth of the slider value, so a slider value of 10 becomes 2.0.
                    textInfo.lineSpacing = lineSpacing / 5;
                    notifyTextChanged();
                }
            });
        }
        tabItem.panel = stylePanel;
        // Unlike the other panels, the style panel is refreshed on every show, so it picks up the
        // variants of a font chosen in the meantime.
        updateStylePanel();
        hideKeyboard();
        deselectAllTabs();
        tabItem.view.setSelected(true);
        animateTabSwitch(selectedTab, tabItem);
        selectedTab = tabItem;
        notifyPanelVisibility(false);
    }

    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null)
            return;
        editText.requestFocus();
        manager.showSoftInput(editText, 0);
    }

    /**
     * Forwards a result intent to the font panel. If that panel was never opened, the intent is
     * dropped.
     */
    public void dispatchFontIntent(Intent data) {
        if (fontPanel != null)
            fontPanel.handleIntent(data);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layoutListener == null) {
            layoutListener = () -> {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                // The keyboard counts as open when it hides more than a quarter of the root
                // height. For a root of 2000 px and a visible frame of 1400 px, the gap of 600
                // exceeds 500.
                boolean isOpen = getRootView().getHeight() - r.height() > getRootView().getHeight() * 0.25;
                if (isOpen) {
                    deselectAllTabs();
                    notifyPanelVisibility(false);
                    keyboardTab.view.setSelected(true);
                } else {
                    // After the keyboard closes, the previously chosen tab is highlighted again.
                    // Visibility is reported true only if that tab's panel is the animation panel.
                    notifyPanelVisibility(selectedTab != null && selectedTab.panel == animationPanel);
                    keyboardTab.view.setSelected(false);
                    if (selectedTab != null) {
                        selectedTab.view.setSelected(true);
                    }
                }
            };
            // Added at most once per attachment. onDetachedFromWindow removes it and clears the
            // field, so a later attach adds a fresh listener.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard before detaching, which also needs editText to be set.
        hideKeyboard();
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the tabs only when the value actually changes.
     */
    public void setAnimatable(boolean animatable) {
        if (this.animatable == animatable) {
            return;
        }
        this.animatable = animatable;
        initTabs();
    }

    public void setCallback(TextPanelCallback callback) {
        this.callback = callback;
    }

    public void setEditText(@NonNull EditText editText) {
        this.editText = editText;
        // Deferred with post, so the keyboard request runs later from the UI thread's message
        // queue rather than inside this call.
        post(this::showKeyboard);
    }

    /**
     * Keeps the reference itself: the sub-panel callbacks modify this same object before reporting
     * it.
     */
    public void setTextInfo(@NonNull TextInfo textInfo) {
        this.textInfo = textInfo;
        updateAnimationPanel();
        updateFontPanel();
        updateColorPanel();
        updateStylePanel();
    }

    /**
     * A tab entry that also records the sub-panel it shows. panel stays null for the keyboard tab.
     */
    private class TabItem extends TabBar.Item {
        View panel;
    }


    /**
     * The host's listener. Its bitmap provider part feeds the color panel, and the two methods
     * here receive panel visibility changes and every edit to the TextInfo.
     */
    public interface TextPanelCallback extends ColorPalette.BitmapProvider {
        void onPanelVisibilityChanged(boolean animating);

        void onTextChanged(TextInfo info);
    }
}
