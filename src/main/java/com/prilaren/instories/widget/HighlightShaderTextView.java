/*
 * An editable text view that keeps a HighlightTextElement in step with its styling and paints a
 * solid color or image band behind each laid-out line of text. setElement runs the element's
 * fields through the individual setters, and each setter writes its value back into textElement,
 * so saveText and later reads see the current state. onDraw first stretches a bitmap texture
 * shader over the whole view, then fills a rect behind each line trimmed to that line's measured
 * width, and only then lets the base class draw the text on top. The fx and background bitmaps are
 * decoded here, and each replacement recycles the one it replaces.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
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

import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.template.entity.HighlightTextElement;

public class HighlightShaderTextView extends androidx.appcompat.widget.AppCompatEditText {

    private Rect textBound = new Rect();
    private Rect tmpBound = new Rect();
    private Shader shader;
    /**
     * Reused on every draw to stretch the fx texture to the view size; it is reset before each
     * use.
     */
    private Matrix sizeMatrix = new Matrix();
    private Paint textBgColorPaint;
    /**
     * backColor is an opaque ARGB color, or TRANSPARENT when no color fill should be drawn;
     * textColor is the last color set through setTextColor(String).
     */
    private int backColor, textColor;
    /**
     * Decoded from a fontBack value containing ".jpg"; while non-null it is drawn instead of
     * backColor.
     */
    private Bitmap backBitmap;
    private Rect textLineBound = new Rect();
    /**
     * Texture for the glyph fill, wrapped in a repeating BitmapShader by setMaterialBitmap.
     */
    private Bitmap fxBitmap;
    /**
     * Source window into backBitmap, reused per line; onDraw overwrites all four sides before each
     * draw.
     */
    private Rect backRect;
    /**
     * Multiplier used by setTextSize; only setElement assigns it.
     */
    private float scale;
    /**
     * The view's own text paint, so a shader set on it colors the text that super.onDraw draws.
     */
    private Paint paint;
    private HighlightTextElement textElement;

    public HighlightTextElement getTextElement() {
        return textElement;
    }

    public HighlightShaderTextView(Context context) {
        super(context);
        init();
    }

    public HighlightShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HighlightShaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Pixel width of s in the current text paint, truncated to int; onDraw compares it with the
     * full line width to trim each background.
     */
    private int getTextW(String s) {
        return (int) paint.measureText(s, 0, s.length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view reports touches as unhandled, so it can be neither focused nor edited by
        // touch.
        if (!isEnabled()) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * Height below the last line's descent: the line's bottom minus (baseline + descent). Returns
     * 0 when there are no lines, and onDraw subtracts it so the last background ends at the
     * glyphs' descent.
     */
    public int getLastLineSpace() {
        int line = getLineCount() - 1;
        if (line < 0) {
            return 0;
        }

        Layout layout = getLayout();
        Rect bounds = this.tempRect;
        int lineBaseline = getLineBounds(line, bounds) + layout.getPaint().getFontMetricsInt().descent;
        return bounds.bottom - lineBaseline;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the element's unscaled font size, not the paint's pixel size; 0 when no element is
     * set.
     */
    @Override
    public float getTextSize() {
        if (textElement != null) {
            return textElement.fontSize;
        } else {
            return 0;
        }
    }

    private final Rect tempRect = new Rect();

    /**
     * Called from every constructor; textElement is still null here, so the setters below only
     * change the view and record nothing.
     */
    public void init() {
        paint = getPaint();

        setFocusable(true);
        setFocusableInTouchMode(true);

        setPadding(0, 0, 0, 0);
        setBackground(null);

        setAlignment(1);

        setTextSize(20);
        setTextColor(Color.BLACK);
        // A cap this large leaves the line count effectively unlimited.
        setMaxLines(10000);

        backRect = new Rect(0, 0, 300, 100);
        textBgColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBgColorPaint.setColor(Color.TRANSPARENT);
        textBgColorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a texture fill is rescaled; a LinearGradient keeps its geometry. For example, a
        // 600x200 view with a 300x100 texture scales by 2 and 2, so one tile covers the view.
        if (shader instanceof BitmapShader && sizeMatrix != null && fxBitmap != null) {
            sizeMatrix.reset();
            float a = getWidth() / (float) fxBitmap.getWidth();
            float b = getHeight() / (float) fxBitmap.getHeight();

            sizeMatrix.setScale(a, b);
            shader.setLocalMatrix(sizeMatrix);
            paint.setShader(shader);
        }

        // Line backgrounds are drawn only when there is an image or a non-transparent color.
        if (textBgColorPaint != null && (backBitmap != null || backColor != Color.TRANSPARENT)) {
            String realText = getText().toString();
            int lastIndex = 0;
            int lineCount = getLineCount();

            // Each line starts where the previous one ended, because getLineEnd returns an
            // exclusive end that is also the next line's start.
            for (int i = 0; i < lineCount; i++) {
                //1 取单行起始字符位置索引
                int start = lastIndex;

                //2 取单行结束字符位置索引
                int end = getLayout().getLineEnd(i);
                lastIndex = end;

                //3 取出该行文本并测量宽度
                String line = realText.substring(start, end);
                // The substring includes any trailing space or newline of the line, so these count
                // toward the width.
                int textW = getTextW(line);

                // getLineBounds fills the full layout-width rect of line i; the steps below shrink
                // it to the text.
                getLineBounds(i, textLineBound);

                //比较
                int intervalW = textLineBound.width() - textW;

                if (textElement != null) {
                    if ("left".equals(textElement.textAlignment)) {
                        textLineBound.right -= intervalW;
                    } else if ("right".equals(textElement.textAlignment)) {
                        textLineBound.left += intervalW;
                    } else if ("center".equals(textElement.textAlignment)) {
                        textLineBound.right -= intervalW / 2;
                        textLineBound.left += intervalW / 2;
                    }
                }

                // Every line except the last drops the extra line spacing below it, so bands do
                // not fill the gap between lines.
                if (i != lineCount - 1) {
                    textLineBound.bottom = (int) (textLineBound.bottom - getLineSpacingExtra());
                } else {
                    textLineBound.bottom -= getLastLineSpace();
                }

                if (backBitmap != null) {
                    backRect.left = textLineBound.left;
                    backRect.right = textLineBound.right;
                    backRect.top = (i * textLineBound.height()) % backBitmap.getHeight();
                    backRect.bottom = backRect.top + textLineBound.height();
                    canvas.drawBitmap(backBitmap, backRect, textLineBound, null);
                } else {
                    textBgColorPaint.setColor(backColor);
                    canvas.drawRect(textLineBound, textBgColorPaint);
                }
            }
        }

        // Text is drawn last so it lands on top of the backgrounds.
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
     * Copies the edited text into the element's placeholder field so the typed text is stored with
     * the element.
     */
    public void saveText() {
        if (textElement != null) {
            textElement.palceHolder = getText().toString();
        }
    }

    /**
     * 0 is left, 1 is center and 2 is right, all vertically centered; any other value changes
     * nothing. The stored name is what onDraw uses to trim the line backgrounds.
     */
    public void setAlignment(float alignmentMode) {

        if (alignmentMode == 0) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "left";
            }
        } else if (alignmentMode == 1) {
            setGravity(Gravity.CENTER);
            if (textElement != null) {
                textElement.textAlignment = "center";
            }
        } else if (alignmentMode == 2) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "right";
            }
        }
    }

    /**
     * A null element is ignored. scale is assigned before setTextSize runs so the size is scaled,
     * and textElement is assigned before the setters so each one writes back into this element.
     */
    public void setElement(HighlightTextElement element, float scale) {
        if (element == null) {
            return;
        }

        this.scale = scale;
        this.textElement = element;
        // The hint is shown only when the element asks for one and has no placeholder; a null
        // placeholder with no hint leaves the current text.
        if (element.hasHint && (element.palceHolder == null || element.palceHolder.equals(""))) {
            setHint("Write your story here.");
            setHintTextColor(0xFFCCCCCC);
        } else {
            if (element.palceHolder != null)
                setText(element.palceHolder);
        }

        if (element.fontName != null) {
            setTypeface(element.fontName);
        }
        setTextSize(element.fontSize);

        if (!TextUtils.isEmpty(element.textColor)) {
            // The '#' is stripped because setTextColor(String) parses plain hex.
            String color = element.textColor.replace("#", "");
            setTextColor(color);
        }

        setMyLetterSpacing(element.wordSpacing);

        // Unknown alignment names fall back to center; null keeps the current gravity.
        if (element.textAlignment != null) {
            if (element.textAlignment.equals("left")) {
                setAlignment(0);
            } else if (element.textAlignment.equals("right")) {
                setAlignment(2);
            } else {
                setAlignment(1);
            }
        }

        setLineSpace(element.lineSpacing);
        if (!TextUtils.isEmpty(element.fontFx)) {
            setMaterialBitmap(element.fontFx);
        }
        // This runs even for an empty fontBack, which resets the background to transparent.
        setFontBack(element.fontBack);
    }

    /**
     * A value containing ".jpg" is loaded as a background image from the widget files;
     * "transparent" or an empty value clears the background; anything else is read as hex RGB.
     */
    public void setFontBack(String fontBack) {
        if (TextUtils.isEmpty(fontBack)) {
            fontBack = "transparent";
        }

        if (textElement != null && !TextUtils.isEmpty(fontBack)) {
            textElement.fontBack = fontBack;
        }

        // backColor is cleared so that only the image is drawn.
        if (fontBack.contains(".jpg")) {
            backColor = Color.TRANSPARENT;
            try {
                Bitmap btmp = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(fontBack).getPath());
                // The new bitmap is assigned before the old one is recycled, so the field never
                // points to a recycled bitmap. If an exception is thrown before the assignment,
                // the previous image stays.
                Bitmap tmp = backBitmap;
                backBitmap = btmp;
                if (tmp != null) {
                    tmp.recycle();
                }
            } catch (Exception e) {

            }
        } else {
            try {
                // Switching to a color drops any image background.
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    backBitmap.recycle();
                    backBitmap = null;
                }

                // For example, "ff0000" parses to 16711680, and subtracting 16777216 gives -65536,
                // which is 0xFFFF0000, opaque red. An unparsable string lands in the catch and
                // falls back to transparent.
                if (fontBack.equalsIgnoreCase("transparent")) {
                    backColor = Color.TRANSPARENT;
                } else {
                    // hex RGB string, made fully opaque
                    backColor = Integer.valueOf(fontBack, 16) - 16777216;
                }
            } catch (Exception e) {
                backColor = Color.TRANSPARENT;
            }
        }

        invalidate();
    }

    /**
     * Requires textElement and its placeholder to be non-null. Builds a repeating horizontal
     * gradient from the text's left bound to x = 300; it is not a BitmapShader, so onDraw leaves
     * its geometry alone.
     */
    public void setGraduallyChageColor(int start, int end, float angle) {
        paint.getTextBounds(textElement.palceHolder, 0, textElement.palceHolder.length(), tmpBound);
        shader = new LinearGradient(tmpBound.left, 0, 300, 0, new int[]{start, end}, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);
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
     * The spacing is extra pixels with a multiplier of 1; onDraw subtracts the same
     * getLineSpacingExtra from each non-last line's background.
     */
    public void setLineSpace(int space) {
        super.setLineSpacing(space, 1);
        if (textElement != null) {
            textElement.lineSpacing = space;
        }
    }

    /**
     * A texture and a plain color are kept exclusive, so the element's textColor is cleared. If
     * decoding gives null while a texture is active, the shader is removed and the text falls back
     * to its plain color.
     */
    public void setMaterialBitmap(String fontFx) {
        if (textElement != null) {
            textElement.textColor = "";
        }
        if (textElement != null && !TextUtils.isEmpty(fontFx)) {
            textElement.fontFx = fontFx;
        }

        Bitmap newFx = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(fontFx).getPath());
        Bitmap tmp = fxBitmap;
        fxBitmap = newFx;
        if (fxBitmap != null) {
            shader = new BitmapShader(fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else if (shader instanceof BitmapShader) {
            shader = null;
            paint.setShader(null);
        }
        // The old texture is recycled only after the field and shader point to the new one.
        if (tmp != null) {
            tmp.recycle();
        }
        // Setting the same text again makes the view lay out and redraw with the new shader.
        setText(getText().toString());
    }

    /**
     * The element's spacing is converted to ems by dividing by 13, so 6.5 becomes 0.5 em. Below
     * Lollipop nothing is applied, but the value is still recorded.
     */
    public void setMyLetterSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (spacing == 0) {
                setLetterSpacing(0);
            } else {
                setLetterSpacing(spacing / 13.0f);
            }
        }
        if (textElement != null) {
            textElement.wordSpacing = spacing;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Clears any shader so the solid color shows, and clears the element's fontFx because a color
     * and a texture are kept exclusive.
     */
    public void setTextColor(String color) {
        shader = null;
        paint.setShader(null);
        // hex RGB string, made fully opaque
        int newColor = Integer.valueOf(color, 16) - 16777216;
        // For example, "000000" gives 0 - 16777216 = -16777216, which is 0xFF000000, opaque black.
        super.setTextColor(newColor);

        if (textElement != null) {
            textElement.textColor = color;
        }
        if (textElement != null) {
            textElement.fontFx = "";
        }

        textColor = newColor;
    }

    /**
     * The element keeps the unscaled size, truncated to int; the view gets size / 1.7 * scale in
     * sp. For example, 34 with scale 1.5 gives 30 sp.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size / 1.7f * scale);
        if (textElement != null) {
            textElement.fontSize = (int) size;
        }
    }

    /**
     * The font name is resolved through FontManager and stored by name, so the element can restore
     * it later.
     */
    public void setTypeface(String font) {
        Typeface typeface = FontManager.getInstance().getTypeface(font);

        if (textElement != null) {
            textElement.fontName = font;
        }
        super.setTypeface(typeface);
    }

}
