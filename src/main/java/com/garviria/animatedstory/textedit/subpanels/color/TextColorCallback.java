/*
 * Links one custom text ColorItem to an open ColorPalette. Each change is written into the item
 * and sent to the panel, and cancel restores the text color held when the palette opened. Done
 * closes the palette and selects the item in the text picker.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import com.prilaren.instories.panels.color.ColorPalette;

class TextColorCallback implements ColorPalette.Callback {
	final TextColorPanel panel;
	final ColorItem item;
	final int oldColor;
	final ColorPalette palette;

	TextColorCallback(TextColorPanel panel, ColorItem item, int oldColor, ColorPalette palette) {
		this.panel = panel;
		this.item = item;
		this.oldColor = oldColor;
		this.palette = palette;
	}

	@Override
	public void onDone() {
		palette.dismiss();
		panel.textColorPicker.setSelectedItem(item);
	}

	@Override
	public void onColorChanged(int color, boolean done) {
		item.colorValue = color;
		panel.onTextColorChanged(color);
	}

	@Override
	public void onCancel() {
		item.colorValue = oldColor;
		panel.onTextColorChanged(oldColor);
		palette.dismiss();
	}
}
