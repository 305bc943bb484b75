/*
 * Lets the user choose a text color and a background color from two swatch rows, then forwards
 * each choice to a ColorPanelCallback. Both rows share the same preset list, and each also has a
 * custom entry that opens a ColorPalette dialog. The dialog's live edits flow through
 * TextColorCallback or BackgroundColorCallback back into onTextColorChanged and onBgColorChanged.
 * The panel keeps the last text and background colors, so a palette can start from the current
 * value and restore it. setCurrentTextColor and setCurrentBgColor sync the rows to an existing
 * color, reusing the custom entry when no preset matches.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garviria.instories.R;
import com.prilaren.instories.panels.color.ColorPalette;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TextColorPanel extends LinearLayout {
    private static final String TAG = "TextColorPanel";

    /**
     * Also serves as the palette's bitmap provider, so one object receives both the color changes
     * and the palette's requests.
     */
    public interface ColorPanelCallback extends ColorPalette.BitmapProvider {
        void onTextColorChanged(int color);
        void onBgColorChanged(int color);
    }

    /**
     * Left package-visible: TextColorPanel_ViewBinding assigns these fields, and the palette
     * callbacks call setSelectedItem on them.
     */
    @BindView(R.id.color_picker_background)
    ColorPicker bgColorPicker;
    @BindView(R.id.color_picker_text)
    ColorPicker textColorPicker;

    private List<ColorItem> textColors;
    private List<ColorItem> bgColors;
    /**
     * The custom entries; setCurrentBgColor and setCurrentTextColor overwrite their colorValue
     * when a color matches no other entry.
     */
    private ColorItem bgDefaultItem;
    private ColorItem textDefaultItem;
    /**
     * Last color sent to the callback or set from outside; a palette opens at this value, and
     * cancel restores it.
     */
    private int textColor;
    private int bgColor;

    /**
     * Each entry becomes one plain ColorItem, added in this order after the leading special
     * entries of each row.
     */
    static int[] PRESET_COLORS = {
            -1, -3289651, -5723992, -11250604, -4144960, -16777216, -65536, -16711936, -16776961, -65281,
            -16711681, -256, -9380973, -10734825, -6332513, -4872638, -2500327, -5866179, -7571373, -10510433,
            -2521319, -4689101, -33024, -12434833, -13676753, -11897234, -11579601, -6737203, -7921800, -9755762,
            -13676721, -6854321, -9399333, -8036798, -8035485, -3042699, -7462109, -14447069, -3309774, -2368656,
            -11370634, -7087248, -14590431, -11653329, -6316193, -4138535, -7368771, -1457498, -13447886, -1804237,
            -7462037, -13447783, -13487411, -9728477, -1381714, -7114533, -12423358, -8453889, -8388864, -9380901,
            -2396013, -5865372, -13684913, -14474354, -11710977, -37177, -16777060, -1325154, -3164869, -56320,
            -2395941, -7357297, -4419697, -1397270, -2500109, -10921557, -9485758, -4450537, -14447000, -9747930,
            -7443677, -1644294, -13461044, -16744449, -58194, -16711809, -14455922, -13061922, -2387088, -2572328,
            -5379350, -10731469, -11587761, -3394919, -2565953, -6697934
    };

    private ColorPanelCallback callback;

    public TextColorPanel(Context context) {
        super(context);
        init();
    }

    public TextColorPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation must come before ButterKnife.bind, which finds the two pickers among the inflated
     * children. Both must happen before the init methods that use those pickers.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.textedit_text_color_panel, this);
        ButterKnife.bind(this);

        initTextPicker();
        initBgPicker();
    }

    private void initBgPicker() {
        // The row reads: a plain value-0 item (drawn as transparent), then the custom item, then
        // the presets. Both leading items start at 0, but ColorItemView draws the custom one with
        // the board image.
        bgDefaultItem = new ColorItem(0, true);
        List<ColorItem> list = new ArrayList<>();
        list.add(new ColorItem(0));
        list.add(bgDefaultItem);
        for (int color : PRESET_COLORS) {
            list.add(new ColorItem(color));
        }
        bgColors = list;
        bgColorPicker.setItems(list);
        bgColorPicker.setCallback(item -> {
            if (item.isCustom) {
                // Captured before the palette opens, so cancel can restore it even after live
                // changes have overwritten bgColor.
                int oldColor = bgColor;
                ColorPalette palette = new ColorPalette(getContext(), getHeight() + DisplayUtils.dpToPx(57) + 2);
                palette.setColor(oldColor);
                palette.show();
                palette.setCallback(new BackgroundColorCallback(this, item, oldColor, palette));
                palette.setBitmapProvider(callback);
            } else {
                // Picking a preset selects it and reports its color at once, with no palette.
                bgColorPicker.setSelectedItem(item);
                onBgColorChanged(item.colorValue);
            }
        });
    }

    private void initTextPicker() {
        // Unlike the background row, there is no separate value-0 item, so the custom entry comes
        // first.
        textDefaultItem = new ColorItem(0, true);
        List<ColorItem> list = new ArrayList<>();
        list.add(textDefaultItem);
        for (int color : PRESET_COLORS) {
            list.add(new ColorItem(color));
        }
        textColors = list;
        textColorPicker.setItems(list);
        textColorPicker.setCallback(item -> {
            if (item.isCustom) {
                int oldColor = textColor;
                ColorPalette palette = new ColorPalette(getContext(), getHeight() + DisplayUtils.dpToPx(57) + 2);
                palette.setColor(oldColor);
                palette.show();
                palette.setCallback(new TextColorCallback(this, item, oldColor, palette));
                palette.setBitmapProvider(callback);
            } else {
                textColorPicker.setSelectedItem(item);
                onTextColorChanged(item.colorValue);
            }
        });
    }

    /**
     * Package-visible so the palette callbacks report live and cancelled colors through the same
     * path as preset taps.
     */
    final void onBgColorChanged(int color) {
        bgColor = color;
        if (callback != null) {
            callback.onBgColorChanged(color);
        }
    }

    final void onTextColorChanged(int color) {
        textColor = color;
        if (callback != null) {
            callback.onTextColorChanged(color);
        }
    }

    public void setCallback(ColorPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Searches in list order and takes the first match. Example: color 0 matches the plain value-0
     * item at index 0 before the custom item. A color that matches no entry is written into the
     * custom item, which is then selected; no callback fires here.
     */
    public void setCurrentBgColor(int color) {
        bgColor = color;

        ColorItem item = null;
        for (ColorItem it : bgColors) {
            if (it.colorValue == color) {
                item = it;
                break;
            }
        }
        if (item == null) {
            item = bgDefaultItem;
            item.colorValue = color;
        }
        bgColorPicker.setSelectedItem(item);
    }

    /**
     * Same lookup as setCurrentBgColor. Here color 0 matches the custom item, which comes first
     * and starts at 0, unless an earlier call rewrote its value.
     */
    public void setCurrentTextColor(int color) {
        textColor = color;

        ColorItem item = null;
        for (ColorItem it : textColors) {
            if (it.colorValue == color) {
                item = it;
                break;
            }
        }
        if (item == null) {
            item = textDefaultItem;
            item.colorValue = color;
        }
        textColorPicker.setSelectedItem(item);
    }


}
