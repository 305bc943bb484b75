/*
 * Controls a text-style panel that it inflates into a caller's RelativeLayout; the object itself
 * is a listener, not a View. The constructor inflates the layout, pins it to the container's
 * bottom at the given height, wires every button and seek bar to this object and registers with
 * EventBus. unRegisterEventBus undoes that registration. show(TextStickView) copies the element's
 * colors, size, spacing and alignment into the controls and makes the panel visible; user edits
 * then flow out one at a time through TextEditPanelCallback. The tab buttons switch which option
 * section is visible, while the three alignment buttons keep their own separate selection.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.adapter.TextBgColorAdapter;
import com.garviria.animatedstory.adapter.TextColorAdapter;
import com.garviria.animatedstory.adapter.TextFontAdapter;
import com.garviria.animatedstory.bean.TextFont;
import com.garviria.animatedstory.bean.event.FontDownloadEvent;
import com.garviria.animatedstory.bean.event.VipStateChangeEvent;
import com.garviria.instories.R;

import app.util.AnimationAssist;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TextEditPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context mContext;
    /**
     * Set true only by show and false only by hide.
     */
    public boolean isShow = false;
    private RelativeLayout panelView;

    private ImageView styleBtn;
    private TextView styleText;
    private ImageView keyboardBtn;
    private ImageView doneBtn;
    private ImageView btAlignLeft;
    private ImageView btAlignCenter;
    private ImageView btAlignRight;
    private ImageView btAlign;
    private ImageView btTypeSize;
    private ImageView btWordSpace;
    private ImageView btLineSpace;
    private ImageView btColor;
    private ImageView btBackground;

    private RelativeLayout rlAlign;
    private RelativeLayout rlTypeSize;
    private RelativeLayout rlWordSpace;
    private RelativeLayout rlLineSpace;
    private RecyclerView fontList;

    private TextFontAdapter fontAdapter;
    private TextColorAdapter colorAdapter;
    private RecyclerView colorList;
    private RecyclerView bgColorList;
    private TextBgColorAdapter bgColorAdapter;
    private TextEditPanelCallback callback;
    public SeekBar fontSizeBar;
    public SeekBar wordSpaceBar;
    public SeekBar lineSpaceBar;
    private FrameLayout btnAnimation;
    private AnimationAssist iAnimationAssist;
    /**
     * Passed to showColorSelectPanel to say whether the requested picker is for the text color or
     * the text background color.
     */
    public static final int TEXT_COLOR = 0x001;
    public static final int BG_TEXT_COLOR = 0x002;



    public TextEditPanel(Context context, RelativeLayout textEdit, int h, TextEditPanelCallback callback,AnimationAssist iAnimationAssist) {

        // A null container makes the constructor return before anything is stored, registered or
        // inflated, leaving every field at its default.
        if(textEdit==null){
            return;
        }
        this.iAnimationAssist = iAnimationAssist;
        this.mContext = context;
        this.callback = callback;
        // The bus holds a reference to this panel from here until unRegisterEventBus is called.
        EventBus.getDefault().register(this);


        // Inflating with a null parent leaves the root without layout params; addView then gives
        // it default RelativeLayout params. That is why the cast below works only after the view
        // has been added.
        panelView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.panel_text_edit_view2, null, false);
        panelView.setVisibility(View.INVISIBLE);
        textEdit.addView(panelView);
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // Anchored to the bottom of the container at full width.
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The params are changed in the same call that added the view, before it is laid out, so
        // no setLayoutParams call follows here, unlike in setH.
        panelParams.height = h;
        // A clickable root consumes taps on the panel background, so they do not pass through to
        // views beneath it.
        panelView.setOnClickListener(this);

        styleBtn = (ImageView) panelView.findViewById(R.id.edit_btn);
        styleText = (TextView) panelView.findViewById(R.id.style_text);
        keyboardBtn = (ImageView) panelView.findViewById(R.id.keyboard_btn);
        doneBtn = (ImageView) panelView.findViewById(R.id.done_btn);

        btAlignLeft = (ImageView) panelView.findViewById(R.id.bt_align_left);
        btAlignCenter = (ImageView) panelView.findViewById(R.id.bt_align_center);
        btAlignRight = (ImageView) panelView.findViewById(R.id.bt_align_right);
        btAlign = (ImageView) panelView.findViewById(R.id.bt_align);
        btTypeSize = (ImageView) panelView.findViewById(R.id.bt_type_size);
        btWordSpace = (ImageView) panelView.findViewById(R.id.bt_word_space);
        btLineSpace = (ImageView) panelView.findViewById(R.id.bt_line_space);
        btColor = (ImageView) panelView.findViewById(R.id.bt_color);
        btBackground = (ImageView) panelView.findViewById(R.id.bt_background);
        rlAlign = (RelativeLayout) panelView.findViewById(R.id.rl_align);
        rlTypeSize = (RelativeLayout) panelView.findViewById(R.id.rl_type_size);
        rlWordSpace = (RelativeLayout) panelView.findViewById(R.id.rl_word_space);
        rlLineSpace = (RelativeLayout) panelView.findViewById(R.id.rl_line_space);
        wordSpaceBar = (SeekBar) panelView.findViewById(R.id.word_space_seek_bar);
        lineSpaceBar = (SeekBar) panelView.findViewById(R.id.line_space_seek_bar);
        btnAnimation = (FrameLayout) panelView.findViewById(R.id.btn_animation);


        styleBtn.setOnClickListener(this);
        styleText.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        btAlignLeft.setOnClickListener(this);
        btAlignCenter.setOnClickListener(this);
        btAlignRight.setOnClickListener(this);
        btAlign.setOnClickListener(this);
        btTypeSize.setOnClickListener(this);
        btWordSpace.setOnClickListener(this);
        btLineSpace.setOnClickListener(this);
        btColor.setOnClickListener(this);
        btBackground.setOnClickListener(this);
        btnAnimation.setOnClickListener(this);

        fontSizeBar = (SeekBar) panelView.findViewById(R.id.font_size_seek_bar);

        fontList = (RecyclerView) panelView.findViewById(R.id.font_list);
        colorList = (RecyclerView) panelView.findViewById(R.id.color_list);
        bgColorList = (RecyclerView) panelView.findViewById(R.id.bg_color_list);

        // The alignment tab starts selected. After that, clearSelect and the tab branches of
        // onClick keep exactly one tab selected.
        btAlign.setSelected(true);

        initFontList();
        initColorList();
        initBgColorList();






        // This runs after all three bars are found, because it attaches this object to each of
        // them.
        initSeekbar();
    }

    /**
     * Clears only the three alignment buttons and leaves the tab row alone. Callers then select
     * one button, or, in show, none when the alignment string is unrecognised.
     */
    private void clearAlignSelect() {
        btAlignLeft.setSelected(false);
        btAlignCenter.setSelected(false);
        btAlignRight.setSelected(false);
    }

    /**
     * Deselects all six tabs and hides all six sections they reveal, so the caller can then show
     * exactly one. fontList is not among them and stays as it is.
     */
    private void clearSelect() {
        btAlign.setSelected(false);
        btTypeSize.setSelected(false);
        btWordSpace.setSelected(false);
        btLineSpace.setSelected(false);
        btColor.setSelected(false);
        btBackground.setSelected(false);

        rlAlign.setVisibility(View.GONE);
        rlWordSpace.setVisibility(View.GONE);
        rlTypeSize.setVisibility(View.GONE);
        rlLineSpace.setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
        bgColorList.setVisibility(View.GONE);

    }

    /**
     * The background list reuses TextColorAdapter's listener type. Its picks go to
     * onBgColorSelect, and its picker request carries BG_TEXT_COLOR, mirroring initColorList.
     */
    private void initBgColorList() {
        bgColorAdapter = new TextBgColorAdapter(mContext, new TextColorAdapter.ColorSelectListener() {
            @Override
            public void onItemSelect(String color) {
                if (callback != null) {
                    callback.onBgColorSelect(color);
                }
            }

            @Override
            public void onShowColorSelect() {
                if (callback != null) {
                    callback.showColorSelectPanel(BG_TEXT_COLOR);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        bgColorList.setLayoutManager(manager);
        bgColorList.setAdapter(bgColorAdapter);
    }

    private void initColorList() {
        colorAdapter = new TextColorAdapter(mContext, new TextColorAdapter.ColorSelectListener() {
            @Override
            public void onItemSelect(String color) {
                if (callback != null) {
                    callback.onColorSelect(color);
                }
            }

            @Override
            public void onShowColorSelect() {
                if (callback != null) {
                    callback.showColorSelectPanel(TEXT_COLOR);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(manager);
        colorList.setAdapter(colorAdapter);
    }



    /**
     * Font picks go straight to the callback; hide clears the adapter's selection again.
     */
    private void initFontList() {
        fontAdapter = new TextFontAdapter(mContext, new TextFontAdapter.FontSelectListener() {
            @Override
            public void onItemSelect(TextFont font) {
                if (callback != null) {
                    callback.onFontSelect(font);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        fontList.setLayoutManager(manager);
        fontList.setAdapter(fontAdapter);
    }


    private void initSeekbar() {
        fontSizeBar.setOnSeekBarChangeListener(this);
        wordSpaceBar.setOnSeekBarChangeListener(this);
        lineSpaceBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Swaps the style icon and label for the keyboard button. This is the same state onClick sets
     * for edit_btn and style_text, but without notifying the callback.
     */
    public void changeStyleBtn() {
        styleBtn.setVisibility(View.INVISIBLE);
        styleText.setVisibility(View.INVISIBLE);
        keyboardBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the laid-out height, which is 0 until the panel has been laid out. It is not the h
     * passed to the constructor or setH.
     */
    public int getH() {
        return panelView.getHeight();
    }

    /**
     * Puts the style/keyboard toggle back in its starting state, clears the font selection and
     * hides the panel. The EventBus registration stays in place.
     */
    public void hide() {
        styleBtn.setVisibility(View.VISIBLE);
        styleText.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.INVISIBLE);
        fontAdapter.clearSelect();


        panelView.setVisibility(View.INVISIBLE);


        isShow = false;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; an id with no branch falls through and does nothing.
        switch (v.getId()) {
            case R.id.done_btn:
                if (callback != null) {
                    callback.onDoneClick();
                }
                break;
            // showStyle runs before the callback, so the toggle has already flipped back when
            // onKeyboardClick is called.
            case R.id.keyboard_btn:
                showStyle();
                if (callback != null) {
                    callback.onKeyboardClick();
                }
                break;
            // The edit icon and its label act as one control: both hide and the keyboard button
            // appears in their place.
            case R.id.edit_btn:
            case R.id.style_text:
                styleBtn.setVisibility(View.INVISIBLE);
                styleText.setVisibility(View.INVISIBLE);
                keyboardBtn.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onStyleClick();
                }
                break;
            // Alignment buttons change only their own group's selection and notify the callback;
            // the tab sections are left untouched.
            case R.id.bt_align_left:
                clearAlignSelect();
                btAlignLeft.setSelected(true);
                if (callback != null) {
                    callback.onAlignLeft();
                }
                break;
            case R.id.bt_align_center:
                clearAlignSelect();
                btAlignCenter.setSelected(true);
                if (callback != null) {
                    callback.onAlignCenter();
                }
                break;
            case R.id.bt_align_right:
                clearAlignSelect();
                btAlignRight.setSelected(true);
                if (callback != null) {
                    callback.onAlignRight();
                }
                break;
            // Tab buttons change only which section is visible; none of them calls back.
            case R.id.bt_align:
                clearSelect();
                btAlign.setSelected(true);
                rlAlign.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_type_size:
                clearSelect();
                btTypeSize.setSelected(true);
                rlTypeSize.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_word_space:
                clearSelect();
                btWordSpace.setSelected(true);
                rlWordSpace.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_line_space:
                clearSelect();
                btLineSpace.setSelected(true);
                rlLineSpace.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_color:
                clearSelect();
                btColor.setSelected(true);

                colorList.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_background:
                clearSelect();
                btBackground.setSelected(true);

                bgColorList.setVisibility(View.VISIBLE);
                break;
            // The animation entry is not a tab, so it changes no selection or section visibility.
            case R.id.btn_animation:
                if(callback != null){
                    callback.showTextAnimation();
                }
                break;

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFont(FontDownloadEvent e) {
    }
    /**
     * Delivered on the main thread, this refreshes the font rows in place whenever the VIP state
     * changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are passed on. The fromUser check keeps the setProgress calls in show
        // from coming back as edits.
        switch (seekBar.getId()) {
            case R.id.font_size_seek_bar:
                if (callback != null && fromUser) {
                    // Progress is offset by 3, so progress 0 means size 3 and progress 21 means
                    // size 24; show applies the inverse.
                    callback.onFontSizeChange(3 + progress);
                }
                break;
            case R.id.word_space_seek_bar:
                if (callback != null && fromUser) {
                    // Progress counts tenths of word spacing; for example, progress 5 gives 0.5.
                    callback.onWordSpaceChanse(progress / 10f);
                }
                break;
            case R.id.line_space_seek_bar:
                if (callback != null && fromUser) {
                    // Progress counts fifths of line spacing; for example, progress 6 gives 1.2.
                    callback.onLineSpaceChange(progress / 5f);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Unlike the constructor, this goes through setLayoutParams, which requests a new layout, so a
     * changed height takes effect on a panel that is already shown.
     */
    public void setH(int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.height = h;
        panelView.setLayoutParams(params);
    }

    /**
     * The element's values are read on every call, so the controls open on its current state.
     */
    public void show(TextStickView textStickView) {
        isShow = true;
        panelView.setVisibility(View.VISIBLE);

        styleBtn.setVisibility(View.VISIBLE);
        styleText.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.INVISIBLE);
        colorAdapter.selectColor(textStickView.getTextElement().textColor);
        bgColorAdapter.selectColor(textStickView.getTextElement().textBgColor);
        // Each bar value inverts the mapping in onProgressChanged, truncating toward zero. A
        // fontSize of 24.7 becomes progress 21, which reads back as 24. A lineSpacing of 1.3 gives
        // 6.5, stored as 6 and read back as 1.2. The bar clamps out-of-range values, such as a
        // font size below 3.
        fontSizeBar.setProgress((int) textStickView.getTextElement().fontSize - 3);
        wordSpaceBar.setProgress((int) (textStickView.getTextElement().wordSpacing * 10));
        lineSpaceBar.setProgress((int) (textStickView.getTextElement().lineSpacing * 5));

        // Alignment selection is rebuilt from the element's string, and any value other than left,
        // right or center leaves all three buttons unselected. The tab row and its visible section
        // keep whatever state they had before.
        clearAlignSelect();
        String textAlignmentStr = textStickView.getTextElement().textAlignmentStr;
        if("left".equals(textAlignmentStr)){
            btAlignLeft.setSelected(true);
        }else if("right".equals(textAlignmentStr)){
            btAlignRight.setSelected(true);
        }else if("center".equals(textAlignmentStr)){
            btAlignCenter.setSelected(true);
        }
    }

    /**
     * Sets the same toggle state that hide and show set, without touching the panel's own
     * visibility.
     */
    public void showStyle() {
        styleBtn.setVisibility(View.VISIBLE);
        styleText.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.INVISIBLE);
    }


    /**
     * Pairs with the registration in the constructor; hide does not unregister.
     */
    public void unRegisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Size and spacing methods receive values already converted from seek bar progress, as in
     * onProgressChanged. showColorSelectPanel receives TEXT_COLOR or BG_TEXT_COLOR.
     */
    public interface TextEditPanelCallback {
        void onFontSelect(TextFont font);
        void onColorSelect(String color);
        void onBgColorSelect(String color);
        void onFontSizeChange(int fontSize);
        void onStyleClick();
        void onKeyboardClick();
        void onDoneClick();
        void onAlignLeft();
        void onAlignCenter();
        void onAlignRight();
        void onWordSpaceChanse(float spaceScale);
        void onLineSpaceChange(float spaceScale);
        void showColorSelectPanel(int type);
        void showTextAnimation();
    }
}
