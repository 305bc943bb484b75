/*
 * An editable text view that keeps its styling in step with a NewHighlightTextElement and can fill
 * its glyphs with a tiled bitmap texture and paint a background behind each line. setElement
 * copies the element's fields into the view through the setters, and most of those setters write
 * their value back into the element, so the element keeps matching what is shown.
 * setMaterialBitmap builds a repeating BitmapShader, which onDraw stretches to the view's size
 * before the text is drawn. setFontBack picks either a .jpg bitmap or a hex color as the
 * background. onDraw paints one rectangle behind each laid-out line, trimmed to that line's text
 * width by alignment, and only then lets the superclass draw the text on top.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.template.entity.NewHighlightTextElement;

import com.prilaren.instories.manager.FontManager;

public class NewHighlightShaderTextView extends AppCompatEditText {

    private Rect textBound = new Rect();
    private Rect tmpBound = new Rect();

    private Paint paint;

    /**
     * Solid color last applied through setElement or setTextColor(String); init's black goes
     * straight to the superclass and leaves this at 0.
     */
    private int textColor;

    private NewHighlightTextElement textElement;
    private Paint textBgColorPaint;

    /**
     * Reused on every draw: reset and rescaled so the shader texture matches the current view
     * size.
     */
    private Matrix sizeMatrix = new Matrix();
    private Shader shader;
    /**
     * Texture decoded by setMaterialBitmap and owned here; it is recycled once a new one replaces
     * it.
     */
    private Bitmap fxBitmap;

    private Rect textLineBound = new Rect();
    /**
     * Background texture owned here; it is recycled when replaced or when a color or transparent
     * background is chosen.
     */
    private Bitmap backBitmap;
    /**
     * Opaque ARGB background color; 0 means no color background, which is also what a bitmap
     * background sets.
     */
    private int backColor;
    /**
     * Reused as the source rectangle into backBitmap; onDraw overwrites its initial size before
     * each use.
     */
    private Rect backRect;

    private float scale;

    public NewHighlightShaderTextView(Context context) {
        super(context);
        init();
    }

    public NewHighlightShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewHighlightShaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Width in whole pixels, truncated, measured with the view's own paint so it follows the
     * current size and typeface.
     */
    private int getTextW(String str) {
        return (int) paint.measureText(str, 0, str.length());
    }

    /**
     * Reused by getLastLineSpace, which runs once per draw, so no Rect is allocated per frame.
     */
    private final Rect tempRect = new Rect();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view takes no touches, so it cannot be focused or edited by tapping.
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * Returns the gap between the last line's bottom bound and the font descent below its baseline
     * (getLineBounds returns the baseline); e.g. bottom 130, baseline 110, descent 8 gives 12.
     * With no lines it returns 0.
     */
    public int getLastLineSpace() {
        int line = getLineCount() - 1;
        if (line < 0) {
            return 0;
        }
        Layout layout = getLayout();
        int baseline = getLineBounds(line, tempRect) + layout.getPaint().getFontMetricsInt().descent;
        return tempRect.bottom - baseline;
    }

    public int getTextColor() {
        return textColor;
    }

    public NewHighlightTextElement getTextElement() {
        return textElement;
    }

    /**
     * Reports the size stored in the element in setTextSize units, not pixels, and 0 with no
     * element; use getTextSizeInPx for the rendered pixel size.
     */
    @Override
    public float getTextSize() {
        if (textElement != null) {
            return textElement.fontSize;
        }
        return 0;
    }

    public float getTextSizeInPx() {
        return super.getTextSize();
    }

    /**
     * Runs from every constructor while textElement is still null, so these defaults (centered,
     * 20, black) are not written into any element.
     */
    public void init() {
        paint = getPaint();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setPadding(0, 0, 0, 0);
        setBackground(null);

        setAlignment(1);
        setTextSize(20);
        setTextColor(0xFF000000);
        // A very large line limit leaves the text practically unbounded in height.
        setMaxLines(10000);

        backRect = new Rect(0, 0, 300, 100);

        textBgColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts as transparent black; onDraw sets the real color from backColor before each fill.
        textBgColorPaint.setColor(0x000000);
        textBgColorPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix scales one copy of the texture over the whole view, e.g. a 100x50 bitmap in a
        // 400x200 view gives scale 4 by 4; it must be in place before super.onDraw paints the
        // text.
        if (shader != null && sizeMatrix != null && fxBitmap != null) {
            sizeMatrix.reset();
            sizeMatrix.setScale(getWidth() / (float) fxBitmap.getWidth(), getHeight() / (float) fxBitmap.getHeight());
            shader.setLocalMatrix(sizeMatrix);

            paint.setShader(shader);
        }

        // Backgrounds are drawn only when a bitmap or a nonzero color is set, and before
        // super.onDraw so the text ends up on top.
        if (textBgColorPaint != null && (backBitmap != null || backColor != 0)) {
            CharSequence charSequence = getText();
            int len = getLineCount();

            int index = 0;
            for (int i = 0; i < len; i++) {
                // Each line is sliced from the previous line's end to this line's end, so the
                // slice includes any trailing space or newline the layout keeps, and that is
                // measured too.
                int endIndex = getLayout().getLineEnd(i);
                String line = charSequence.toString().substring(index, endIndex);

                int textWidth = getTextW(line);

                getLineBounds(i, textLineBound);
                // Horizontal slack between the line's full slot and its text, used to shrink the
                // background to the text.
                int offsetW = textLineBound.width() - textWidth;

                // shrink the line bounds to the text width according to the alignment
                if (textElement != null) {
                    // With no element, or an alignment string other than these three, the
                    // rectangle keeps the full line width.
                    if (textElement.textAlignment.equals("left")) {
                        textLineBound.right = textLineBound.right - offsetW;
                    } else if (textElement.textAlignment.equals("right")) {
                        textLineBound.left = textLineBound.left + offsetW;
                    } else if (textElement.textAlignment.equals("center")) {
                        // Integer halving leaves odd slack uneven, e.g. a slack of 15 trims 7 from
                        // each side.
                        textLineBound.right = textLineBound.right - offsetW / 2;
                        textLineBound.left = textLineBound.left + offsetW / 2;
                    }
                }

                // Inner lines lose the extra line spacing so stacked backgrounds leave that gap
                // between them; the last line instead loses the space measured below its descent.
                if (i != len - 1) {
                    textLineBound.bottom = (int) (textLineBound.bottom - getLineSpacingExtra());
                } else {
                    textLineBound.bottom -= getLastLineSpace();
                }

                if (backBitmap != null) {
                    backRect.left = textLineBound.left;
                    backRect.right = textLineBound.right;
                    backRect.top = (i * textLineBound.height()) % backBitmap.getHeight();
                    backRect.bottom = backRect.top + textLineBound.height();

                    // The strip is stretched into the line rectangle; its columns are taken at the
                    // same x as the line in the view.
                    canvas.drawBitmap(backBitmap, backRect, textLineBound, null);
                } else {
                    textBgColorPaint.setColor(backColor);
                    canvas.drawRect(textLineBound, textBgColorPaint);
                }

                // The next line's slice starts where this one ended.
                index = endIndex;
            }
        }

        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Typing does not update the element, so this must be called before the element is read or
     * stored.
     */
    public void saveText() {
        if (textElement != null) {
            textElement.text = getText().toString();
        }
    }

    /**
     * 0 is left, 1 center, 2 right, with left and right also centered vertically; any other value
     * changes nothing.
     */
    public void setAlignment(float align) {
        if (align == 0) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "left";
            }

        } else if (align == 1) {
            setGravity(Gravity.CENTER);
            if (textElement != null) {
                textElement.textAlignment = "center";
            }

        } else if (align == 2) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "right";
            }
        }
    }

    /**
     * A null element is ignored and the current one stays. The element is assigned before the
     * setters run so each of them writes into it.
     */
    public void setElement(NewHighlightTextElement textElement, float scale) {
        if (textElement == null) {
            return;
        }

        this.scale = scale;
        this.textElement = textElement;

        // The hint shows only when the element allows one and has no text; otherwise null text
        // leaves the current text in place.
        if (textElement.hasHint && (textElement.text == null || textElement.text.equals(""))) {
            setHint("Tab to Edit");
            setHintTextColor(0xFFCCCCCC);
        } else {
            if (textElement.text != null) {
                setText(textElement.text);
            }
        }

        if (textElement.fontName != null) {
            setTypeface(textElement.fontName);
        }

        setTextSize(textElement.fontSize);

        // A color of 0 keeps the current text color, and the field is not updated.
        if (textElement.textColor != 0) {
            setTextColor(textElement.textColor);
            textColor = textElement.textColor;
        }

        setMyLetterSpacing(textElement.wordSpacing);

        // A null alignment keeps the current gravity; any unknown string falls back to center.
        if (textElement.textAlignment != null) {
            if (textElement.textAlignment.equals("left")) {
                setAlignment(0);
            } else if (textElement.textAlignment.equals("right")) {
                setAlignment(2);
            } else {
                setAlignment(1);
            }
        }

        setLineSpace(textElement.lineSpacing);

        // setMaterialBitmap zeroes the element's textColor, so an element carrying both ends up
        // with the texture recorded and its color cleared.
        if (!TextUtils.isEmpty(textElement.fontFx)) {
            setMaterialBitmap(textElement.fontFx);
        }

        // Always called, so an element with an empty fontBack gets "transparent" written back.
        setFontBack(textElement.fontBack);
    }

    /**
     * A name containing ".jpg" selects a bitmap loaded from the widget files; anything else is
     * "transparent" or a hex color. Ends with invalidate so onDraw repaints the backgrounds.
     */
    public void setFontBack(String fontBack) {
        if (TextUtils.isEmpty(fontBack)) {
            fontBack = "transparent";
        }
        if (textElement != null) {
            if (!TextUtils.isEmpty(fontBack)) {
                textElement.fontBack = fontBack;
            }
        }

        if (fontBack.contains(".jpg")) {
            backColor = 0;
            try {
                Bitmap backgroundBitmap = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(fontBack).getPath());
                // The field is switched before the old bitmap is recycled, so it never points at a
                // recycled bitmap. A file that does not decode yields null and so no bitmap
                // background.
                Bitmap tmp = backBitmap;
                backBitmap = backgroundBitmap;
                if (tmp != null) {
                    tmp.recycle();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Dropping the bitmap makes onDraw fall back to backColor.
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    backBitmap.recycle();
                    backBitmap = null;
                }
                if (fontBack.equalsIgnoreCase("transparent")) {
                    backColor = 0;
                } else {
                    // "RRGGBB" hex to an opaque ARGB color
                    int backcolor = Integer.valueOf(fontBack, 16);
                    // E.g. "FF8800" parses to 0xFF8800 and becomes 0xFFFF8800.
                    backColor = backcolor + 0xFF000000;
                }
            } catch (Exception e) {
                // An unparsable color leaves no background at all.
                backColor = 0;
            }
        }

        invalidate();

    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Adds lineSpace pixels between lines with a multiplier of 1; onDraw subtracts the same extra
     * from each background.
     */
    public void setLineSpace(int lineSpace) {
        super.setLineSpacing(lineSpace, 1.0f);

        if (textElement != null) {
            textElement.lineSpacing = lineSpace;
        }
    }

    /**
     * Switching to a texture clears the element's textColor. A texture that does not decode clears
     * the shader, as the old bitmap is recycled. Reassigning the text forces a relayout and redraw.
     */
    public void setMaterialBitmap(String pic) {
        if (textElement != null) {
            textElement.textColor = 0;
        }

        if (textElement != null) {
            if (!TextUtils.isEmpty(pic)) {
                textElement.fontFx = pic;
            }
        }

        // decodeFile returns null for a file it cannot decode, which leads to the shader-clearing
        // branch below.
        Bitmap dstBitmap = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(pic).getPath());

        Bitmap tmp = fxBitmap;
        fxBitmap = dstBitmap;
        if (fxBitmap != null) {
            // REPEAT tiling is combined with the matrix in onDraw, which stretches one tile over
            // the whole view.
            shader = new BitmapShader(fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else if (shader != null) {
            shader = null;
            // The paint is cleared here as well because onDraw only ever sets a shader, never
            // removes one.
            paint.setShader(null);
        }
        if (tmp != null) {
            tmp.recycle();
        }
        setText(getText().toString());
    }

    /**
     * The value is divided by 13 to give the em-based letter spacing, e.g. 2.6 becomes 0.2 em;
     * below Lollipop nothing is applied, yet the raw value is still stored.
     */
    public void setMyLetterSpacing(float f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(f / 13.0f);
        }

        if (textElement != null) {
            textElement.wordSpacing = f;
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    /**
     * Switches from texture to solid color: the shader field is nulled so onDraw won't reapply it,
     * and the element's fontFx is emptied. Unlike setFontBack, a non-hex string is not caught here
     * and the exception propagates.
     */
    public void setTextColor(String str) {
        shader = null;
        paint.setShader(null);

        // "RRGGBB" hex to an opaque ARGB color
        int rgb = Integer.valueOf(str, 16);
        // E.g. "000000" becomes 0xFF000000, opaque black.
        int color = rgb + 0xFF000000;
        super.setTextColor(color);

        if (textElement != null) {
            textElement.textColor = color;
        }

        if (textElement != null) {
            textElement.fontFx = "";
        }


        textColor = color;
    }


    /**
     * Size is in scaled pixels; the element stores it truncated, so 18.7 is saved as 18.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (textElement != null) {
            textElement.fontSize = (int) size;
        }
    }

    /**
     * The typeface is looked up by name through FontManager, and the name is recorded in the
     * element before it is applied.
     */
    public void setTypeface(String typefaceName) {
        Typeface typeface = FontManager.getInstance().getTypeface(typefaceName);

        if (textElement != null) {
            textElement.fontName = typefaceName;
        }

        super.setTypeface(typeface);
    }

}
