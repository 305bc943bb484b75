/*
 * Shows an editable template text element, drawing its glyphs through an optional shader (a
 * texture bitmap stretched to the view, or a linear gradient) and painting a background behind
 * each text line from a solid color or a bitmap. The setElement variants copy a TextElement's
 * fields into the view through the individual setters, and most of those setters write the value
 * back into the same TextElement, so editing the view keeps the element in step. onDraw installs
 * the shader on the view's paint and draws each line's background before the superclass draws the
 * text over it. Texture and background bitmaps are decoded from files that ResManager resolves,
 * and the bitmap being replaced is recycled.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.GravityCompat;

import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.template.entity.TextElement;

import app.util.TypefaceCache;

public class ShaderTextView extends AppCompatEditText {
    private float scale;

    private Bitmap fxBitmap;
    private int textColor;
    private Paint paint;
    private Shader shader;

    private Paint textBgColorPaint;
    private Bitmap backBitmap;
    private int backColor;
    private Rect backRect;

    private TextElement textElement;

    private Rect tmpBound = new Rect();
    private Matrix sizeMatrix = new Matrix();

    public ShaderTextView(Context context) {
        super(context);
        init();
    }

    public ShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Measures with the view's own paint, so the result follows the current typeface, size and
     * letter spacing; onDraw uses it to trim line backgrounds to the text.
     */
    private int getTextW(String text) {
        return (int) paint.measureText(text, 0, text.length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view reports the event as not handled and never reaches the editing logic, so
        // touches fall through to views beneath or to the parent.
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getBackColor() {
        return backColor;
    }

    private final Rect tempRect = new Rect();
    /**
     * Returns the gap between the bottom of the last line's glyphs (baseline plus descent) and the
     * bottom of that line's bounds, which is the extra spacing added below the final line; with no
     * lines it returns 0.
     */
    public int getLastLineSpace() {

        int line = getLineCount()-1;
        if(line < 0){
            return 0;
        }
        Layout layout = getLayout();
        Paint paint = layout.getPaint();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        int baseline = getLineBounds(line, tempRect) + fm.descent;
        return tempRect.bottom - baseline;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextElement getTextElement() {
        return textElement;
    }

    @Override
    public float getTextSize() {
        // Reports the element's stored font size in template units rather than pixels, and 0
        // before any element is bound; use getTextSizeInPx for the rendered size.
        if(textElement != null) {
            return textElement.fontSize;
        } else {
            return 0;
        }
    }

    public float getTextSizeInPx() {
        return super.getTextSize();
    }

    /**
     * Runs from every constructor, before any element is bound, so the default centre alignment,
     * size 20 and opaque black colour are not written into a TextElement.
     */
    public void init() {
        paint = getPaint();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setPadding(0, 0, 0, 0);
        this.setBackground(null);
        setAlignment(1);
        setTextSize(20);
        setTextColor(0xFF000000);
        this.setMaxLines(10000);

        // Placeholder source rectangle; onDraw overwrites all four edges before each bitmap draw.
        backRect = new Rect(0, 0, 300, 100);

        textBgColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBgColorPaint.setColor(0);
        textBgColorPaint.setStyle(Paint.Style.FILL);
    }

    private Rect textLineBound = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {

        try {

            // The shader is installed only while a texture bitmap exists, and its matrix stretches
            // that bitmap to exactly the view size, e.g. a 100x50 bitmap in a 400x200 view gets
            // scale 4 by 4.
            if (shader != null && sizeMatrix != null && fxBitmap != null) {
                sizeMatrix.reset();
                sizeMatrix.setScale((float) getWidth() / fxBitmap.getWidth(), (float) getHeight() / fxBitmap.getHeight());
                shader.setLocalMatrix(sizeMatrix);
                paint.setShader(shader);
            }

            // Backgrounds are drawn before super.onDraw so the text lands on top of them.
            if (textBgColorPaint != null && (backBitmap != null || backColor != 0)) {

                int lineCount = getLineCount();
                int start = 0;
                for (int i = 0; i < lineCount; i++) {

                    int end = getLayout().getLineEnd(i);
                    // Lines are cut from the full text by consecutive layout line ends, so a
                    // trailing newline stays in the measured string of its line.
                    String line = getText().toString().substring(start, end);
                    int width = getTextW(line);

                    getLineBounds(i, textLineBound);

                    // shrink the line bounds to the measured text width, following the alignment
                    int d = textLineBound.width()-width;

                    // Worked example: a 300px wide line holding 200px of text gives d = 100; left
                    // alignment pulls the right edge in by 100, right alignment pushes the left
                    // edge in by 100, centre trims 50 from each side.
                    if(textElement != null) {
                        if (textElement.textAlignment.equals("left")) {
                            textLineBound.right -= d;
                        } else if (textElement.textAlignment.equals("right")) {
                            textLineBound.left += d;
                        } else if (textElement.textAlignment.equals("center")) {
                            textLineBound.right -= d / 2;
                            textLineBound.left += d / 2;
                        }
                    }

                    // Inner lines drop the extra line spacing from their bottom so backgrounds of
                    // adjacent lines keep the spacing gap between them; the last line drops the
                    // space that getLastLineSpace measures instead.
                    if(i != lineCount-1){
                        textLineBound.bottom-=getLineSpacingExtra();
                    } else {//减去文字的底边距，扣掉最后一个换行的底边距
                        textLineBound.bottom-=getLastLineSpace();
                    }

                    if (backBitmap != null) {
                        // each line takes the next vertical slice of the background bitmap, wrapping around
                        backRect.left = textLineBound.left;
                        backRect.right = textLineBound.right;
                        backRect.top = textLineBound.height()*i%backBitmap.getHeight();
                        backRect.bottom = backRect.top+textLineBound.height();
                        canvas.drawBitmap(backBitmap, backRect, textLineBound, null);
                    } else {
                        textBgColorPaint.setColor(backColor);
                        canvas.drawRect(textLineBound, textBgColorPaint);
                    }

                    start = end;
                }
            }
            super.onDraw(canvas);

        } catch (Exception e) {
        }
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
     * Copies the edited text into the element's palceHolder, which the setElement methods later
     * restore as the view's text.
     */
    public void saveText() {
        if (textElement != null) {
            textElement.palceHolder = getText().toString();
        }
    }

    /**
     * Only 0, 1 and 2 are recognised (left, centre, right); any other value leaves gravity and the
     * element unchanged.
     */
    public void setAlignment(float alignment) {
        if (alignment == 0) {
            setGravity(GravityCompat.START | Gravity.CENTER_VERTICAL);
            if (textElement != null)
                textElement.textAlignment = "left";
        } else if (alignment == 1.0f) {
            setGravity(Gravity.CENTER);
            if (textElement != null)
                textElement.textAlignment = "center";
        } else if (alignment == 2.0f) {
            setGravity(GravityCompat.END | Gravity.CENTER_VERTICAL);
            if (textElement != null)
                textElement.textAlignment = "right";
        }

    }

    /**
     * Applies the element's size as is, so it renders at fontSize pixels after scaling by display
     * density.
     */
    public void setElement(TextElement textElement, float scale) {
        if (textElement == null) {
            return;
        }
        this.textElement = textElement;
        // The hint is shown only when the element asks for one and has no stored text; otherwise
        // any stored text becomes the view's text.
        if (textElement.hasHint && (textElement.palceHolder == null || textElement.palceHolder.equals(""))) {
            setHint("Write your story here.");
            setHintTextColor(0xffcccccc);
        } else if(textElement.palceHolder != null) {
            setText(textElement.palceHolder);
        }
        if (textElement.fontName != null)
            setTypeface(textElement.fontName);
        setTextSize(textElement.fontSize);
        if (!TextUtils.isEmpty(textElement.textColor)) {
            setTextColor(textElement.textColor.replace("#", ""));
        }

        // Texture and background are applied last because setTextColor clears the element's fontFx
        // and the view's shader; the fontFx is still read here before that reset.
        setMyLetterSpacing(textElement.wordSpacing);
        if (textElement.textAlignment != null) {
            if (textElement.textAlignment.equals("left")) setAlignment(0);
            else if (textElement.textAlignment.equals("right")) setAlignment(2f);
            else setAlignment(1f);
        }

        setLineSpace(textElement.lineSpacing);

        if(!TextUtils.isEmpty(textElement.fontFx)){
            setMaterialBitmap(textElement.fontFx);
        }
        setFontBack(textElement.fontBack);

    }

    /**
     * Differs from the two-argument form by rendering at fontSize times scale through
     * setNewTextSize, which leaves the element's stored size unscaled.
     */
    public void setElement(TextElement textElement, float scale, boolean isSizePercentage) {
        if (textElement == null) {
            return;
        }
        this.textElement = textElement;
        if (textElement.hasHint && (textElement.palceHolder == null || textElement.palceHolder.equals(""))) {
            setHint("Write your story here.");
            setHintTextColor(0xffcccccc);
        } else if(textElement.palceHolder != null){
            setText(textElement.palceHolder);
        }
        if (textElement.fontName != null)
            setTypeface(textElement.fontName);
        setNewTextSize(textElement.fontSize, scale);
        if (!TextUtils.isEmpty(textElement.textColor)) {
            setTextColor(textElement.textColor.replace("#", ""));
        }

        setMyLetterSpacing(textElement.wordSpacing);
        if (textElement.textAlignment != null) {
            if (textElement.textAlignment.equals("left")) setAlignment(0);
            else if (textElement.textAlignment.equals("right")) setAlignment(2f);
            else setAlignment(1f);
        }

        setLineSpace(textElement.lineSpacing);

        if(!TextUtils.isEmpty(textElement.fontFx)){
            setMaterialBitmap(textElement.fontFx);
        }
        setFontBack(textElement.fontBack);

    }
    /**
     * Like the scaled setElement, but a textColor naming a .jpg is treated as a texture file, and
     * line spacing is multiplied by scale before setLineSpace, which stores the scaled value back
     * into the element.
     */
    public void setElementR(TextElement textElement, float scale, boolean isSizePercentage) {
        if (textElement == null) {
            return;
        }
        this.textElement = textElement;
        if (textElement.hasHint && (textElement.palceHolder == null || textElement.palceHolder.equals(""))) {
            setHint("Write your story here.");
            setHintTextColor(0xffcccccc);
        } else if(textElement.palceHolder != null){
            setText(textElement.palceHolder);
        }
        if (textElement.fontName != null)
            setTypeface(textElement.fontName);
        setNewTextSize(textElement.fontSize, scale);
        if (!TextUtils.isEmpty(textElement.textColor)) {
            if(textElement.textColor.contains(".jpg")) {
                setMaterialBitmap(textElement.textColor);
            } else {
                setTextColor(textElement.textColor.replace("#", ""));
            }
        }

        setMyLetterSpacing(textElement.wordSpacing);
        if (textElement.textAlignment != null) {
            if (textElement.textAlignment.equals("left")) setAlignment(0);
            else if (textElement.textAlignment.equals("right")) setAlignment(2f);
            else setAlignment(1f);
        }

        setLineSpace((int) (textElement.lineSpacing*scale));

        if(!TextUtils.isEmpty(textElement.fontFx)){
            setMaterialBitmap(textElement.fontFx);
        }
        setFontBack(textElement.fontBack);

    }

    /**
     * An empty value is treated as transparent; a value containing .jpg is loaded as a background
     * bitmap, and anything else is parsed as a hex colour.
     */
    public void setFontBack(String fontBack) {
        if(TextUtils.isEmpty(fontBack)){
            fontBack = "transparent";
        }

        if (textElement != null && !TextUtils.isEmpty(fontBack)) {
            textElement.fontBack = fontBack;
        }
        Bitmap oldBitmap;
        if(fontBack.contains(".jpg")) {
            backColor = 0;
            try {
                // If decoding or file lookup throws, the old bitmap stays in place and backColor
                // is already 0.
                Bitmap bitmap = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(fontBack).getPath());
                oldBitmap = backBitmap;
                backBitmap = bitmap;
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    backBitmap.recycle();
                    backBitmap = null;
                }
                if(fontBack.equalsIgnoreCase("transparent")){
                    backColor = 0;
                }else {
                    // Subtracting 0x1000000 forces full alpha on a six-digit hex value: FF0000
                    // gives 0xFF0000 - 0x1000000 = 0xFFFF0000, opaque red.
                    backColor = Integer.valueOf(fontBack, 16) - 16777216;
                }
            } catch (Exception e) {
                // A value that does not parse as hex falls back to no background colour.
                backColor = 0;
            }
        }

        invalidate();
    }

    /**
     * Builds a repeating gradient from colour c to n between the text's left bound and x = 300; it
     * reads the element's palceHolder, so an element with text must be bound first.
     */
    public void setGraduallyChangeColor(int c, int n, float sss) {

        paint.getTextBounds(textElement.palceHolder, 0, textElement.palceHolder.length(), tmpBound);
        shader = new LinearGradient(tmpBound.left, 0, 300, 0,
                new int[]{c, n}, null,
                Shader.TileMode.REPEAT);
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
     * The space is extra pixels added to each line with a multiplier of 1, and it is also the
     * amount onDraw removes from inner line backgrounds.
     */
    public void setLineSpace(int space) {
        super.setLineSpacing(space, 1);
        if (textElement != null) {
            textElement.lineSpacing = space;
        }
    }

    /**
     * Replaces the texture bitmap used for shading the text; the element's fontFx is updated only
     * for a non-empty name.
     */
    public void setMaterialBitmap(String materialBitmap) {
        if (textElement != null && !TextUtils.isEmpty(materialBitmap)) {
            textElement.fontFx = materialBitmap;
        }

        Bitmap oldBitmap;
        // If decoding returns null, a bitmap shader is cleared, since its bitmap is recycled below.
        Bitmap bitmap = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(materialBitmap).getPath());
        oldBitmap = fxBitmap;
        fxBitmap = bitmap;
        if (fxBitmap != null) {
            shader = new BitmapShader(fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else if (shader instanceof BitmapShader) {
            shader = null;
            paint.setShader(null);
        }
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        // Setting the same text again makes the view lay out and redraw so the new shader is
        // drawn.
        setText(getText().toString());
    }


    /**
     * Letter spacing is given in ems, so the stored value is divided by 13: a spacing of 13
     * becomes 1.0 em. Below Lollipop nothing is rendered, but the element still stores the raw
     * value.
     */
    public void setMyLetterSpacing(float space) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(space / 13);
        }

        if (textElement != null) {
            textElement.wordSpacing = space;
        }
    }

    /**
     * Like setElementR, but the size is applied unscaled through the overload that does not write
     * back, and line spacing is not scaled.
     */
    public void setNewElement(TextElement textElement, float scale) {
        if (textElement == null) {
            return;
        }
        this.textElement = textElement;
        if (textElement.hasHint && (textElement.palceHolder == null || textElement.palceHolder.equals(""))) {
            setHint("Write your story here.");
            setHintTextColor(0xffcccccc);
        } else if(textElement.palceHolder != null){
            setText(textElement.palceHolder);
        }

        if (textElement.fontName != null) setTypeface(textElement.fontName);
        setTextSize(textElement.fontSize, true);

        if (!TextUtils.isEmpty(textElement.textColor)) {
            if (textElement.textColor.contains(".jpg")) {
                setMaterialBitmap(textElement.textColor);
            } else {
                setTextColor(textElement.textColor.replace("#", ""));
            }
        }
        setMyLetterSpacing(textElement.wordSpacing);

        if (textElement.textAlignment != null) {
            if (textElement.textAlignment.equals("left")) {
                setAlignment(0f);
            } else if (textElement.textAlignment.equals("right")) {
                setAlignment(2f);
            } else {
                setAlignment(1f);
            }
        }

        setLineSpace(textElement.lineSpacing);

        if(!TextUtils.isEmpty(textElement.fontFx)){
            setMaterialBitmap(textElement.fontFx);
        }
        setFontBack(textElement.fontBack);

    }

    /**
     * Does not touch the element, so its stored size stays at the unscaled value.
     */
    public void setNewTextSize(float size, float ratio) {
        super.setTextSize(size * ratio);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Expects hex digits without '#'; a six-digit value becomes an opaque colour as in
     * setFontBack, while a value that is not hex makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public void setTextColor(String color) {
        this.shader = null;
        paint.setShader(this.shader);
        int c = Integer.valueOf(color, 16) - 16777216;
        super.setTextColor(c);
        if (textElement != null)
            textElement.textColor = color;

        if (textElement != null) {
            // A plain colour replaces any texture, so the element's fontFx is cleared and the
            // shader removed above.
            textElement.fontFx = "";
        }
        textColor = c;
        setText(getText().toString());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);

        if(textElement != null){
            // The element keeps a truncated integer size, e.g. 20.7 is stored as 20.
            textElement.fontSize = (int) size;
        }
    }

    /**
     * Sets the size without writing it into the element.
     */
    public void setTextSize(float size, boolean isSizePercentage) {
        super.setTextSize(size);
    }

    public void setTypeface(String fontName) {
        Typeface target = TypefaceCache.getInstance().getTypeface(fontName);
        // The name is stored even when the cache has no typeface for it, in which case the current
        // typeface stays.
        if (textElement != null) {
            textElement.fontName = fontName;
        }
        if (target == null) {
            return;
        }
        super.setTypeface(target);
    }

}
