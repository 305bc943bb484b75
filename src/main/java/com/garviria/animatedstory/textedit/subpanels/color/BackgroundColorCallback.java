/*
 * Links one custom background ColorItem to an open ColorPalette. Live changes are written into the
 * item and the panel, and cancel restores the color captured when the palette opened. Done closes
 * the palette and selects the item in the background picker.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import com.prilaren.instories.panels.color.ColorPalette;

class BackgroundColorCallback implements com.prilaren.instories.panels.color.ColorPalette.Callback {
	final TextColorPanel panel;
	final ColorItem item;
	final int oldColor;
	final ColorPalette palette;

	BackgroundColorCallback(TextColorPanel panel, ColorItem item, int oldColor, ColorPalette palette) {
		this.panel = panel;
		this.item = item;
		this.oldColor = oldColor;
		this.palette = palette;
	}

	@Override
	public void onDone() {
		palette.dismiss();
		panel.bgColorPicker.setSelectedItem(item);
	}

	@Override
	public void onColorChanged(int color, boolean done) {
		item.colorValue = color;
		panel.onBgColorChanged(color);
	}

	@Override
	public void onCancel() {
		item.colorValue = oldColor;
		panel.onBgColorChanged(oldColor);
		palette.dismiss();
	}
}
