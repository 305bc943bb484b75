/*
 * An editable text sticker that copies each change of text, colour, size, font, alignment and
 * spacing into its TextSticker element. When bgType is 0 and a background colour is set, onDraw
 * first fills a highlight rectangle behind each laid-out line. It then hands the text to a
 * CustomeTextDraw, choosing between its two callbacks by play state, or to the normal EditText
 * drawing if none is set. setOnSuperDraw(true) bypasses all of this.
 */
package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.garviria.animatedstory.attachment.entity.TextSticker;

import com.prilaren.instories.util.DisplayUtils;
import app.util.TypefaceCache;

@SuppressLint({"AppCompatCustomView", "DrawAllocation"})
public class TextStickView extends AppCompatEditText {
    private static final String TAG = "TextStickView";
    // Applied on every side by init.
    public static final int LEFT_RIGHT_PADDING = DisplayUtils.dpToPx(10.0F);
    public static final int TOP_BOTTOM_PADDING = DisplayUtils.dpToPx(10.0F);
    // The model mirrored by the setters; while null, those setters only change the view. setAlign
    // dereferences it without a check, so it must be set first.
    private TextSticker textElement;
    private boolean enable = true;
    private TextBgView textBgView;

    private Rect textLineBound = new Rect();
    private Paint textBgColorPaint;
    public float height1;
    public int height;
    protected RectF textBounds;
    private boolean isPlayState = false;
    private CustomeTextDraw customeTextDraw;

    public void setOnSuperDraw(boolean onSuperDraw) {
        isOnSuperDraw = onSuperDraw;
    }

    // When true, onDraw draws only the plain EditText content, with no highlight and no custom
    // drawer.
    private boolean isOnSuperDraw = false;
    private final Rect tempRect = new Rect();

    public TextStickView(Context context) {
        this(context, null);
    }

    public TextStickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Pixel width of text in the current paint, truncated to int; it sizes each line's highlight.
    private int getTextW(String text) {
        TextPaint paint = getPaint();
        return (int) paint.measureText(text, 0, text.length());
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setMaxLines(10000);
        setBackground(null);



        textBgColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBgColorPaint.setColor(Color.TRANSPARENT);
        textBgColorPaint.setStyle(Paint.Style.FILL);
        setPadding(LEFT_RIGHT_PADDING,  TOP_BOTTOM_PADDING,  LEFT_RIGHT_PADDING,  TOP_BOTTOM_PADDING);
    }

    // Space in the last line's bounds below the font descent, or 0 when there are no lines. For
    // example, bounds bottom 120, baseline 100 and descent 8 give 12.
    public int getLastLineSpace(){
        int lineIndex = getLineCount() - 1;
        if (lineIndex < 0) {
            return 0;
        }
        Layout layout = getLayout();
        int baseline = getLineBounds(lineIndex, tempRect);
        int descent = layout.getPaint().getFontMetricsInt().descent;
        int descentY = baseline + descent;
        return tempRect.bottom - descentY;
    }



    public boolean getPlayState() {
        return isPlayState;
    }

    public TextBgView getTextBgView() {
        return textBgView;
    }

    public TextSticker getTextElement() {
        return textElement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isOnSuperDraw) {
            super.onDraw(canvas);
            return;
        }
        try {
            // The highlight is drawn only for background type 0 with a non-empty textBgColor.
            if (textElement != null && textElement.textAnimation != null && textElement.textAnimation.bgType == 0) {
                if (textBgColorPaint != null && !TextUtils.isEmpty(textElement.textBgColor)) {
                    int lastStart = 0;
                    int subTextWidth;
                    int end;
                    int lineCount = getLineCount();
                    for (int i = 0; i < lineCount; i++) {
                        end = getLayout().getLineEnd(i);
                        // lastStart..end is the text of line i. Its measured width plus a fixed
                        // 100 px margin is the highlight width.
                        subTextWidth = 100 + getTextW(this.getText().toString().substring(lastStart, end));
                        getLineBounds(i, textLineBound);
                        // Slack between the full line box and the highlight; it is negative when
                        // the text plus margin is wider than the box. For example, a box 600 wide
                        // with text 300 wide gives 600 - 400 = 200. Left alignment then pulls
                        // right in by 200, right alignment pushes left in by 200, and centre trims
                        // 100 from each side.
                        int left =  ((textLineBound.width() - subTextWidth)) ;
                        if (textElement != null) {
                            if ("left".equals(textElement.textAlignmentStr)) {
                                textLineBound.right -= left;
                            } else if ("right".equals(textElement.textAlignmentStr)) {
                                textLineBound.left += left;
                            } else if ("center".equals(textElement.textAlignmentStr)) {
                                textLineBound.right -= left / 2;
                                textLineBound.left += left / 2;
                            }
                        }

                        // Lines before the last drop the extra line spacing so highlights do not
                        // fill the gaps; the last line drops its space below the descent instead.
                        if (i != lineCount - 1) {
                            textLineBound.bottom -= getLineSpacingExtra();
                        } else {
                            textLineBound.bottom -= getLastLineSpace();
                        }

                        // A colour string that Color.parseColor rejects throws here and lands in
                        // the catch. The rest of this frame, text included, is then not drawn.
                        textBgColorPaint.setColor(Color.parseColor(textElement.textBgColor));
                        canvas.drawRect(textLineBound, textBgColorPaint);
                        lastStart = end;
                    }

                }
            }
            if (customeTextDraw != null) {
                // In play state the drawer's onDraw runs, and otherwise its onDrawBackground.
                // Either one replaces super.onDraw entirely.
                if (isPlayState) {
                    customeTextDraw.onDraw(canvas, this);
                } else {
                    customeTextDraw.onDrawBackground(canvas, this);
                }
            } else {
                super.onDraw(canvas);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String message = "onTouchEvent: " + enable;
        // A disabled view returns false without calling super, so the touch is not consumed here.
        return enable ? super.onTouchEvent(event) : false;
    }

    // type 0 is left, 1 is right and 2 is centre; any other value changes nothing. Left and right
    // are also centred vertically.
    public void setAlign(int type) {
        if (type == 0) {
            textElement.textAlignmentStr = "left";
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (type == 1) {
            textElement.textAlignmentStr = "right";
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (type == 2) {
            textElement.textAlignmentStr = "center";
            setGravity(Gravity.CENTER);
        }
    }

    public void setCustomeTextDraw(CustomeTextDraw customeTextDraw) {
        this.customeTextDraw = customeTextDraw;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        this.enable = enable;
    }

    //set the text sticker elements attribute
    public void setLineSpace(float lineSpace) {

        // lineSpace is extra pixels added to each line (multiplier 1). The same value is stored
        // back in the element.
        super.setLineSpacing(lineSpace, 1);
        if (textElement != null) {
            textElement.lineSpacing = lineSpace;
        }
    }

    // wordSpacing keeps the raw value, while the view gets value / 13 in ems; for example, 2.6
    // becomes 0.2. Below Lollipop only the stored value changes.
    public void setMyLetterSpacing(float letterSpaceing) {
        if (textElement != null) {
            textElement.wordSpacing = letterSpaceing;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLetterSpacing(letterSpaceing / 13.0f);
        }
    }


    public void setPlayState(boolean playState) {
        isPlayState = playState;
        invalidate();
    }

    // Only this String overload writes the text back to the element.
    public void setText(String text) {
        super.setText(text);
        if (textElement != null) {
            textElement.text = text;
        }
    }

    public void setTextBgView(TextBgView textBgView) {
        this.textBgView = textBgView;
    }

    // Parses before storing, so an unparseable string throws and leaves textElement.textColor
    // unchanged.
    public void setTextColor(String color) {
        String message = "setTextColor: " + color;
        super.setTextColor(Color.parseColor(color));
        if (textElement != null) {
            textElement.textColor = color;
        }
    }

    // textElement must be non-null. With needClear and empty text, the current text is left as is
    // and is selected on focus. The setters called here write the same values back into the
    // element.
    public void setTextElement(TextSticker textElement, boolean needClear) {
        this.textElement = textElement;
        if (needClear) {
            if (textElement.text == null || textElement.text.equals("")) {
                setSelectAllOnFocus(true);
            } else {
                setText(textElement.text);
            }
        } else {
            setText(textElement.text);
        }
        // Tries the string as given, then with a leading '#'. For example, "FF0000" fails and
        // "#FF0000" parses. The int overload is used, so the stored string is not rewritten.
        if (textElement.textColor != null) {
            try {
                setTextColor(Color.parseColor(textElement.textColor));
            } catch (IllegalArgumentException e) {
                setTextColor(Color.parseColor("#" + textElement.textColor));
            }
        }


        setTextSize(textElement.fontSize);
        setTypeface(textElement.fontName);
        // An unrecognised alignment string leaves the current gravity unchanged.
        if ("center".equals(textElement.textAlignmentStr)) {
            setAlign(2);
        } else if ("left".equals(textElement.textAlignmentStr)) {
            setAlign(0);
        } else if ("right".equals(textElement.textAlignmentStr)) {
            setAlign(1);
        }

        setLineSpace(textElement.lineSpacing);
        setMyLetterSpacing(textElement.wordSpacing);
    }

    // TextView's setTextSize(float) uses sp units; the value is also stored in the element.
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        String message = "setTextSize: " + size;
        if (textElement != null) {
            textElement.fontSize = size;
        }
    }

    // The name is stored even when TypefaceCache returns no typeface; in that case the current
    // typeface stays.
    public void setTypeface(String fontName) {
        if (textElement != null) {
            textElement.fontName = fontName;
        }
        Typeface typeface = TypefaceCache.getInstance().getTypeface(fontName);
        if (typeface == null) {
            return;
        }
        super.setTypeface(typeface);
    }

    // Replaces the normal text drawing: onDraw is used while playing, and onDrawBackground when
    // not.
    public interface CustomeTextDraw {
        void onDraw(Canvas canvas, TextStickView stick);

        void onDrawBackground(Canvas canvas, TextStickView stick);
    }

    // onDraw defaults to drawing nothing. onDrawBackground forwards to onDraw, so a subclass that
    // overrides only onDraw draws the same way in both states.
    public static abstract class SimpleCustomeTextDraw implements CustomeTextDraw {
        @Override
        public void onDraw(Canvas canvas, TextStickView stick) {

        }

        @Override
        public void onDrawBackground(Canvas canvas, TextStickView stick) {
            onDraw(canvas, stick);
        }
    }
}
