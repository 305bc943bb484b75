/*
 * Builds a bottom-docked panel of text-styling controls, inflated into a caller-supplied parent,
 * and forwards every user choice to a single TextEditPanelCallback. Clicks on the panel's buttons
 * all arrive in onClick, which dispatches by view id to private handlers. Most handlers call
 * hideAllControlView first, so at most one sub-control (size, letter spacing, line spacing, fx
 * list or back list) is open at a time. The show overloads load a text view's current font, fx,
 * back, sizes and alignment through resetSelect before making the panel visible. The align field
 * is that shared state: resetSelect sets it and onAlignClick advances it.
 */
package com.prilaren.instories.panels.textpanel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.FontBack;
import com.prilaren.instories.configmodel.FontFx;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.widget.CustomFontTextView;
import com.prilaren.instories.widget.HighlightShaderTextView;
import com.prilaren.instories.widget.NewHighlightShaderTextView;
import com.prilaren.instories.widget.ShaderTextView;

/**
 * Every button, and the panel itself, uses this one listener, so onClick is the single entry point
 * for taps.
 */
public class TextEditPanel implements View.OnClickListener {
    private RelativeLayout panelView;
    private Context mContext;

    private ImageView styleBtn;
    private CustomFontTextView styleText;

    private ImageView keyboardBtn;
    private ImageView doneBtn;
    private ImageView alignBtn;
    private ImageView textSizeBtn;
    private ImageView fontSpaceBtn;
    private ImageView lineSpaceBtn;
    private ImageView colorBtn;
    private ImageView backBtn;
    private ImageView fontListBtn;

    private RelativeLayout fontSpaceView;
    private RelativeLayout fontSizeView;
    private RelativeLayout lineSpaceView;
    private SeekBar fontSizeBar;
    private SeekBar fontSpaceBar;
    private SeekBar lineSpaceBar;
    private RecyclerView fontList;
    private RecyclerView backList;
    private RecyclerView fxList;

    private TextFontAdapter fontAdapter;
    private TextFxAdapter textFxAdapter;
    private TextBackAdapter backAdapter;
    private TextEditPanelCallback callback;

    /**
     * Current alignment string. It stays null until a resetSelect overload copies it from a text
     * view.
     */
    private String align;

    /**
     * Upper bound of the letter spacing sent to the callback; the 0..100 letter-spacing bar is
     * scaled into 0..max_letter_space.
     */
    private float max_letter_space = 5;

    public TextEditPanel(Context context, RelativeLayout parent, int h, TextEditPanelCallback callback) {
        mContext = context;
        this.callback = callback;
        // Inflated with no root. parent.addView then gives it RelativeLayout params, which is why
        // the cast on the next lines works.
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_text_edit_view, null, false);
        // Starts hidden; it only becomes visible through a show overload.
        panelView.setVisibility(View.INVISIBLE);
        parent.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // The params object is the one the panel already holds, so the rule, width and height
        // changed here apply without setLayoutParams.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = h;
        // With a click listener the panel background is clickable and takes taps that land between
        // controls. Its id matches no case in onClick, so those taps do nothing else.
        panelView.setOnClickListener(this);

        styleBtn = panelView.findViewById(R.id.edit_btn);
        styleText = panelView.findViewById(R.id.style_text);

        keyboardBtn = panelView.findViewById(R.id.keyboard_btn);
        doneBtn = panelView.findViewById(R.id.done_btn);
        alignBtn = panelView.findViewById(R.id.font_icon);
        textSizeBtn = panelView.findViewById(R.id.text_size_btn);
        fontSpaceBtn = panelView.findViewById(R.id.font_space_btn);
        lineSpaceBtn = panelView.findViewById(R.id.line_space_btn);

        colorBtn = panelView.findViewById(R.id.text_color_btn);
        backBtn = panelView.findViewById(R.id.text_fx_btn);
        fontListBtn = panelView.findViewById(R.id.font_list_btn);
        fontSpaceView = panelView.findViewById(R.id.font_space_view);

        // The letter-spacing row starts GONE below API 21 and VISIBLE otherwise.
        // hideAllControlView at the end of the constructor then sets it INVISIBLE in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontSpaceView.setVisibility(View.GONE);
        } else {
            fontSpaceView.setVisibility(View.VISIBLE);
        }

        styleBtn.setOnClickListener(this);
        styleText.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        alignBtn.setOnClickListener(this);
        textSizeBtn.setOnClickListener(this);
        fontSpaceBtn.setOnClickListener(this);
        lineSpaceBtn.setOnClickListener(this);

        colorBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        fontListBtn.setOnClickListener(this);

        fontSizeView = panelView.findViewById(R.id.font_size_view);
        lineSpaceView = panelView.findViewById(R.id.line_space_view);

        fontSizeBar = (SeekBar) panelView.findViewById(R.id.font_size_seek_bar);
        fontSpaceBar = panelView.findViewById(R.id.font_space_seek_bar);
        lineSpaceBar = (SeekBar) panelView.findViewById(R.id.line_space_seek_bar);

        fontList = (RecyclerView) panelView.findViewById(R.id.font_list);
        backList = (RecyclerView) panelView.findViewById(R.id.color_list);
        fxList = (RecyclerView) panelView.findViewById(R.id.fx_list);

        // The adapters must exist before show or resetSelect, because those methods call them
        // without null checks.
        initFontList();
        initColorList();
        initFontFxList();
        initSeekbar();
        hideAllControlView();
    }

    /**
     * Clears the selected state of the sub-tab buttons and hides every sub-control. Each sub-tab
     * handler calls this first and then opens exactly one control, so two controls never stay open
     * together.
     */
    private void hideAllControlView() {
        textSizeBtn.setSelected(false);
        fontSpaceBtn.setSelected(false);
        lineSpaceBtn.setSelected(false);
        colorBtn.setSelected(false);
        backBtn.setSelected(false);
        fontSizeView.setVisibility(View.INVISIBLE);

        fontSpaceView.setVisibility(View.INVISIBLE);

        lineSpaceView.setVisibility(View.INVISIBLE);
        backList.setVisibility(View.INVISIBLE);
        fxList.setVisibility(View.INVISIBLE);
    }

    /**
     * Connects the list in color_list to TextBackAdapter. A chosen FontBack, with its local flag,
     * goes straight to onFontBackChange.
     */
    private void initColorList() {
        backAdapter = new TextBackAdapter(mContext, new TextBackAdapter.TextFontBackCallback() {
            @Override
            public void onItemSelect(FontBack name, boolean local) {
                if (callback != null) {
                    callback.onFontBackChange(name, local);
                }
            }
        });
        backList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        backList.setAdapter(backAdapter);
    }

    /**
     * Connects the list in fx_list to TextFxAdapter. Selections are forwarded to onFontFxChange.
     */
    private void initFontFxList() {
        textFxAdapter = new TextFxAdapter(mContext, new TextFxAdapter.TextFontItemCallback() {
            @Override
            public void onItemSelect(FontFx name, boolean local) {
                if (callback != null) {
                    callback.onFontFxChange(name, local);
                }
            }
        });
        fxList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        fxList.setAdapter(textFxAdapter);
    }

    /**
     * Connects the horizontal font list. The adapter reports a font name and a local flag, which
     * go to onFontSelect.
     */
    private void initFontList() {
        fontAdapter = new TextFontAdapter(mContext, new TextFontAdapter.TextFontItemCallback() {
            @Override
            public void onItemSelect(String font, boolean local) {
                if (callback != null) {
                    callback.onFontSelect(font, local);
                }
            }
        });

        fontList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        fontList.setAdapter(fontAdapter);
    }

    private void initSeekbar() {
        // Font size runs from 0 to 80. resetSelect loads the text view's pixel size straight into
        // this bar.
        fontSizeBar.setMax(80);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps setProgress calls from resetSelect from sending values
                // back as if the user had changed them.
                if (callback != null && fromUser) {
                    callback.onFontSizeChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onFontSizeChange(seekBar.getProgress());
                }
            }
        });

        // Letter spacing is scaled by progress * max_letter_space / 100. With max_letter_space 5,
        // progress 40 gives 40 * 5 / 100 = 2.0, and the full 100 gives 5.0.
        fontSpaceBar.setMax(100);
        fontSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (callback != null && fromUser) {
                    callback.onFontSpaceChange(progress * max_letter_space / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onFontSpaceChange(seekBar.getProgress() * max_letter_space / 100f);
                }
            }
        });

        // Line spacing runs from 0 to 50 and is sent as the raw progress. resetSelect fills it
        // from getLineSpacingExtra, truncated to int.
        lineSpaceBar.setMax(50);
        lineSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (callback != null && fromUser) {
                    callback.onLineSpaceChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onLineSpaceChange(seekBar.getProgress());
                }
            }
        });
    }

    // Cycles the alignment: left -> right -> center -> left
    private void onAlignClick() {
        // align must already be set by resetSelect. A switch on a null String throws
        // NullPointerException. "center" and any unrecognised value fall to the default branch and
        // become "left".
        hideAllControlView();
        switch (align) {
            case "left":
                align = "right";
                // Each state has its own drawable: left uses alignment2, right uses alignment3,
                // center uses alignment1. resetSelect uses the same mapping.
                alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment3_default));
                break;
            case "center":
            default:
                align = "left";
                alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment2_default));
                break;
            case "right":
                align = "center";
                alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment1_default));
                break;
        }
        // The callback receives the new alignment, after the change, not the old one.
        if (callback != null) {
            callback.onAlignClick(align);
        }
    }

    /**
     * Reached from the text_fx_btn button. Selects backBtn and opens the back list.
     */
    private void onBackClick() {
        hideAllControlView();

        backBtn.setSelected(true);
        backList.setVisibility(View.VISIBLE);
    }

    private void onDoneClick() {
        if (callback != null) {
            callback.onDoneClick();
        }
    }

    private void onFontListBtnAction() {
        // The analytics event is logged before the callback check, so it is recorded even when no
        // callback is set.
        Analytics.logEvent("功能使用_文字展开_单击");
        if (callback == null) {
            return;
        }
        callback.onFontListBtnClick();
    }

    private void onFontSpaceClick() {
        hideAllControlView();
        fontSpaceBtn.setSelected(true);
        fontSpaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the text_color_btn button. Selects colorBtn and opens the fx list, not the back
     * list.
     */
    private void onFxClick() {
        hideAllControlView();
        colorBtn.setSelected(true);
        fxList.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the top row to its style mode: the style button and label show and the keyboard
     * button hides. The callback is then told the keyboard was requested.
     */
    private void onKeyboardClick() {
        styleBtn.setVisibility(View.VISIBLE);
        styleText.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onKeyboardClick();
        }
    }

    private void onLineSpaceClick() {
        hideAllControlView();
        lineSpaceBtn.setSelected(true);
        lineSpaceView.setVisibility(View.VISIBLE);
    }

    /**
     * The mirror of onKeyboardClick: it hides the style button and label and shows the keyboard
     * button before telling the callback.
     */
    private void onStyleClick() {
        styleBtn.setVisibility(View.INVISIBLE);
        styleText.setVisibility(View.INVISIBLE);
        keyboardBtn.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onStyleClick();
        }
    }

    private void onTextSizeClick() {
        hideAllControlView();
        textSizeBtn.setSelected(true);
        fontSizeView.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same toggle as onStyleClick but does not notify the callback, so callers can sync
     * the UI without an echo event.
     */
    public void changeStyleBtn() {
        styleBtn.setVisibility(View.INVISIBLE);
        styleText.setVisibility(View.INVISIBLE);
        keyboardBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel and resets the top row without asking callback.onHide. Compare hide, which
     * the callback can veto.
     */
    public void deleteHide() {
        styleBtn.setVisibility(View.VISIBLE);
        styleText.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.INVISIBLE);
        panelView.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        // With no callback the panel always hides. Otherwise onHide decides: false leaves the
        // panel and its buttons unchanged.
        boolean nextHide = true;
        if (callback != null) {
            nextHide = callback.onHide();
        }
        if (nextHide) {
            styleBtn.setVisibility(View.VISIBLE);
            styleText.setVisibility(View.VISIBLE);
            keyboardBtn.setVisibility(View.INVISIBLE);
            panelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only INVISIBLE counts as hidden. A panel set to GONE would report false.
     */
    public boolean isHide() {
        return panelView.getVisibility() == View.INVISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Both edit_btn and style_text open style mode. The text_color_btn and text_fx_btn ids go
        // to onFxClick and onBackClick respectively.
        switch (v.getId()) {
            case R.id.edit_btn:
            case R.id.style_text:
                onStyleClick();
                break;
            case R.id.keyboard_btn:
                onKeyboardClick();
                break;
            case R.id.done_btn:
                onDoneClick();
                break;
            case R.id.font_icon:
                onAlignClick();
                break;
            case R.id.text_size_btn:
                onTextSizeClick();
                break;
            case R.id.font_space_btn:
                onFontSpaceClick();
                break;
            case R.id.line_space_btn:
                onLineSpaceClick();
                break;
            case R.id.text_color_btn:
                onFxClick();
                break;
            case R.id.text_fx_btn:
                onBackClick();
                break;
            case R.id.font_list_btn:
                onFontListBtnAction();
                break;
        }
    }

    /**
     * Redraws only the fx list. It has the same effect as updateDownloadFxUI.
     */
    public void refresh() {
        if (textFxAdapter != null) {
            textFxAdapter.notifyDataSetChanged();
        }
    }

    public void resetSelect(HighlightShaderTextView text) {
        // The three resetSelect overloads have the same body. They differ only in the view type,
        // so a change to one must be copied to the others.
        fontAdapter.setSelectFontname(text.getTextElement().fontName);
        String fx = text.getTextElement().fontFx;
        if (TextUtils.isEmpty(fx)) {
            // With no fx name stored, the current text color is used instead. toHexString of an
            // opaque color such as 0xFFAA3322 gives "ffaa3322", and dropping the first two
            // characters leaves "aa3322".
            fx = Integer.toHexString(text.getCurrentTextColor()).substring(2);
        }
        textFxAdapter.setSelectFx(fx);
        String back = text.getTextElement().fontBack;
        backAdapter.setSelectBack(back);
        // setProgress clamps to the bar's 0..80 range, so larger text sizes show as 80.
        fontSizeBar.setProgress((int) text.getTextSize());
        // This reverses the scaling in initSeekbar: a wordSpacing of 2.0 gives 2.0 * 100 / 5 = 40.
        fontSpaceBar.setProgress((int) (text.getTextElement().wordSpacing * 100f / max_letter_space));
        lineSpaceBar.setProgress((int) text.getLineSpacingExtra());
        // textAlignment is dereferenced with equals below, so it must be non-null here. Anything
        // other than "left" or "right" shows the center icon.
        align = text.getTextElement().textAlignment;
        if (text.getTextElement().textAlignment.equals("left")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment2_default));
        } else if (text.getTextElement().textAlignment.equals("right")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment3_default));
        } else {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment1_default));
        }
    }

    public void resetSelect(NewHighlightShaderTextView text) {
        fontAdapter.setSelectFontname(text.getTextElement().fontName);
        String fx = text.getTextElement().fontFx;
        if (TextUtils.isEmpty(fx)) {
            fx = Integer.toHexString(text.getCurrentTextColor()).substring(2);
        }
        textFxAdapter.setSelectFx(fx);
        String back = text.getTextElement().fontBack;
        backAdapter.setSelectBack(back);
        fontSizeBar.setProgress((int) text.getTextSize());
        fontSpaceBar.setProgress((int) (text.getTextElement().wordSpacing * 100f / max_letter_space));
        lineSpaceBar.setProgress((int) text.getLineSpacingExtra());
        align = text.getTextElement().textAlignment;
        if (text.getTextElement().textAlignment.equals("left")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment2_default));
        } else if (text.getTextElement().textAlignment.equals("right")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment3_default));
        } else {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment1_default));
        }
    }


    public void resetSelect(ShaderTextView text) {
        fontAdapter.setSelectFontname(text.getTextElement().fontName);
        String fx = text.getTextElement().fontFx;
        if (TextUtils.isEmpty(fx)) {
            fx = Integer.toHexString(text.getCurrentTextColor()).substring(2);
        }
        textFxAdapter.setSelectFx(fx);
        String back = text.getTextElement().fontBack;
        backAdapter.setSelectBack(back);
        fontSizeBar.setProgress((int) text.getTextSize());
        fontSpaceBar.setProgress((int) (text.getTextElement().wordSpacing * 100f / max_letter_space));
        lineSpaceBar.setProgress((int) text.getLineSpacingExtra());
        align = text.getTextElement().textAlignment;
        if (text.getTextElement().textAlignment.equals("left")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment2_default));
        } else if (text.getTextElement().textAlignment.equals("right")) {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment3_default));
        } else {
            alignBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_text_sub_tab_icon_alignment1_default));
        }
    }

    /**
     * Calling setLayoutParams again makes the new height take effect on the attached panel.
     */
    public void setH(int h) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = h;
        panelView.setLayoutParams(layoutParams);
    }


    /**
     * onTextSizeClick runs its own hideAllControlView and opens the size bar, so the panel always
     * opens on the size control. resetSelect runs before the panel becomes visible, so the
     * controls already match the view when shown.
     */
    public void show(HighlightShaderTextView view) {
        hideAllControlView();
        onTextSizeClick();
        resetSelect(view);
        panelView.setVisibility(View.VISIBLE);
    }

    public void show(NewHighlightShaderTextView view) {
        hideAllControlView();
        onTextSizeClick();
        resetSelect(view);
        panelView.setVisibility(View.VISIBLE);
    }

    public void show(ShaderTextView view) {
        hideAllControlView();
        onTextSizeClick();
        resetSelect(view);
        panelView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other toggles, this one checks for null views before switching to the keyboard
     * button.
     */
    public void showKeyboard() {
        if (styleBtn != null && styleText != null && keyboardBtn != null) {
            styleBtn.setVisibility(View.INVISIBLE);
            styleText.setVisibility(View.INVISIBLE);
            keyboardBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the back list after outside data changes, such as a finished download. It does
     * nothing if called before the adapter exists.
     */
    public void updateDownloadBackUI() {
        if (backAdapter != null) {
            backAdapter.notifyDataSetChanged();
        }
    }

    public void updateDownloadFontUI() {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    public void updateDownloadFxUI() {
        if (textFxAdapter != null) {
            textFxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks a font as selected in the list without sending onFontSelect to the callback.
     */
    public void updateFontList(String name) {
        if (fontAdapter != null) {
            fontAdapter.setSelectFontname(name);
        }
    }

    /**
     * true shows the style button and label and hides the keyboard button; false does the reverse.
     */
    public void updateKeyboardUI(boolean show) {
        styleBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        styleText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        keyboardBtn.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Implemented by the panel's owner. Every user action is reported through these methods, and
     * the panel changes no text itself.
     */
    public interface TextEditPanelCallback {
        void onAlignClick(String align);

        void onDoneClick();

        void onKeyboardClick();

        void onStyleClick();

        void onFontListBtnClick();

        void onFontBackChange(FontBack name, boolean local);

        void onFontFxChange(FontFx name, boolean local);

        void onFontSelect(String font, boolean local);

        /**
         * Receives progress from 0 to 80, both while dragging and again when the drag ends.
         */
        void onFontSizeChange(int size);

        /**
         * Receives the scaled letter spacing, from 0 to max_letter_space (5).
         */
        void onFontSpaceChange(float size);

        void onLineSpaceChange(int size);

        /**
         * Called by hide. Returning false keeps the panel open.
         */
        boolean onHide();
    }
}
