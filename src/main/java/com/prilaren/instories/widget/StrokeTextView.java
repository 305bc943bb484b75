/*
 * Text view for highlight text elements that mirrors most style changes into a
 * NewHighlightTextElement. setElement stores the element first, then applies its text, font,
 * color, size, spacing, alignment and line spacing through the view's own setters. Each of those
 * setters also writes its value back into the element. Finally it enables uniform auto-sizing and
 * an optional texture. The texture bitmap becomes a repeating shader on the text paint, which
 * onDraw scales so one tile spans the view; setting a plain color removes it.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.FontManager;
import com.prilaren.instories.util.BitmapUtils2;
import com.prilaren.instories.template.entity.NewHighlightTextElement;

public class StrokeTextView extends AppCompatTextView {

    private Paint paint;
    public int textColor = Color.BLACK;
    private Bitmap fxBitmap;
    private Shader shader;
    private Matrix matrix;

    private NewHighlightTextElement textElement;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled view reports touches as unhandled, leaving them for the parent.
        if (!isEnabled()) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // The size is stored in the element exactly as passed to the single-argument setter, which
        // TextView treats as sp.
        if (textElement != null) {
            textElement.fontSize = size;
        }
    }

    public void setMyLetterSpacing(float size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The value is divided by 13 to become em-based letter spacing, so 26 becomes 2.
            // Letter spacing is applied only from Lollipop on, but the element is updated on every
            // version.
            this.setLetterSpacing(size / 13);
        }

        if (textElement != null) {
            textElement.wordSpacing = size;
        }
    }

    public void setLineSpace(int lineSpace) {
        // lineSpace is extra spacing in pixels, with a multiplier of 1.
        super.setLineSpacing(lineSpace, 1);
        if (textElement != null) {
            textElement.lineSpacing = lineSpace;
        }
    }

    public void setAlignment(float value) {
        // 0, 1 and 2 select start, center and end; any other value changes neither the gravity nor
        // the element.
        if (value == 0) {
            this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "left";
            }
        } else if (value == 1) {
            this.setGravity(Gravity.CENTER);
            if (textElement != null) {
                textElement.textAlignment = "center";
            }
        } else if (value == 2) {
            this.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (textElement != null) {
                textElement.textAlignment = "right";
            }
        }
    }

    public void setTypeface(String name) {
        Typeface typeface = FontManager.getInstance().getTypeface(name);

        if (textElement != null) {
            textElement.fontName = name;
        }

        String message = "setTypeface: " + name;
        super.setTypeface(typeface);
    }

    public void setText(String text) {
        // Goes to TextView's two-argument setText, then records the string in the element.
        this.setText(text, BufferType.NORMAL);

        if (textElement != null) {
            textElement.text = text;
        }
    }

    public void setElement(NewHighlightTextElement element) {
        if (element == null) {
            return;
        }

        this.textElement = element;

        // With hasHint set and empty or null text, a placeholder is shown. Because textElement is
        // already assigned, setText also copies that placeholder into element.text.
        if (element.hasHint && (TextUtils.isEmpty(element.text) || element.text.equals(""))) {
            this.setText("Tap to Edit");
        } else {
            if (element.text != null) {
                this.setText(element.text);
            }
        }

        if (element.fontName != null) {
            this.setTypeface(element.fontName);
        }

        // A stored color of 0 is treated as unset, and black is applied instead.
        if (element.textColor != 0) {
            this.setTextColor(element.textColor);
        } else {
            this.setTextColor(Color.parseColor("#000000"));
        }

        this.setTextSize(element.fontSize);
        this.setMyLetterSpacing(element.wordSpacing);
        // Unrecognized alignment strings fall back to center; a null alignment keeps the current
        // gravity.
        if (element.textAlignment != null) {
            if (element.textAlignment.equals("left")) {
                this.setAlignment(0);
            } else if (element.textAlignment.equals("right")) {
                this.setAlignment(2);
            } else {
                this.setAlignment(1);
            }
        }
        this.setLineSpace(element.lineSpacing);

        // Uniform auto-size from 1 to 300 sp in 1 sp steps lets TextView choose the displayed size
        // to fit the bounds, regardless of the fontSize applied above.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                1,
                300,
                1,
                TypedValue.COMPLEX_UNIT_SP);

        // The texture is applied again only for text type 1 with a non-empty fontFx key.
        if (this.textElement.textType == 1 && !TextUtils.isEmpty(this.textElement.fontFx)) {
            this.setMaterialBitmap(this.textElement.fontFx);
        }

    }

    @Override
    public void setTextColor(int textColor) {
        // Any texture shader is dropped so the solid color is drawn; textType and fontFx in the
        // element stay as they were.
        this.shader = null;
        this.paint.setShader(null);

        if (textElement != null) {
            textElement.textColor = textColor;
        }

        // When the requested color equals the stored one, a contrasting color is applied first:
        // white for black, black otherwise. This way TextView always goes through a real color
        // change before the requested color is set.
        if (this.textColor == textColor) {
            if (this.textColor == Color.BLACK) {
                super.setTextColor(Color.WHITE);
            } else {
                super.setTextColor(Color.BLACK);
            }
        }

        super.setTextColor(textColor);
        this.textColor = textColor;
    }

    /**
     * Loads a texture by key, first from the app's assets under the materail folder, then from the
     * widget file ResManager gives for that key, and installs it as a repeating BitmapShader. The
     * previous bitmap is recycled after the swap. If neither source yields a bitmap, the shader is
     * cleared. Setting the current text again forces a refresh and also rewrites element.text.
     */
    public void setMaterialBitmap(String materailKey) {
        //获得材质
        textElement.textType = 1;
        if (textElement != null && !TextUtils.isEmpty(materailKey)) {
            textElement.fontFx = materailKey;
        }
        Bitmap asset = BitmapUtils2.loadAssetBitmap("materail/" + materailKey);//assets
        if (asset == null) { // 资源文件
            asset = BitmapFactory.decodeFile(ResManager.getInstance().getWidgetFile(materailKey).getPath());
        }
        Bitmap temp = fxBitmap;
        fxBitmap = asset;

        if (fxBitmap != null) {
            shader = new BitmapShader(fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            shader = null;
            paint.setShader(null);
        }

        if (temp != null)
            temp.recycle();
        //强制刷新一下
        this.setText(getText().toString());
    }


    public NewHighlightTextElement getTextElement() {
        return textElement;
    }

    public void saveText() {
        if (textElement != null) {
            textElement.text = this.getText().toString();
        }
    }

    public void init() {
        // getPaint returns the paint TextView draws text with, so a shader set on it changes how
        // the glyphs are filled.
        this.paint = this.getPaint();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setPadding(0, 0, 0, 0);
        this.setBackground(null);
        this.setAlignment(1);

        this.setTextSize(20);
        // This runs after paint is assigned, since setTextColor clears the shader on it. Because
        // textColor starts as black, this call takes the contrasting-color branch.
        this.setTextColor(Color.BLACK);
        this.setMaxLines(10000);
        this.matrix = new Matrix();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Returns the element's fontSize, in the units it was stored with, instead of TextView's pixel
     * size; with no element it returns 0.
     */
    @Override
    public float getTextSize() {
        if (textElement != null) {
            return textElement.fontSize;
        }
        return 0;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shader != null && fxBitmap != null) {
            matrix.reset();
            // Example: a 400x100 view with a 200x200 texture scales by 2 horizontally and 0.5
            // vertically, so one tile covers the view exactly.
            matrix.setScale(Float.valueOf(getWidth()).floatValue() / fxBitmap.getWidth(),
                    Float.valueOf(getHeight()).floatValue() / fxBitmap.getHeight());
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        super.onDraw(canvas);
        String message = "onDraw: " + getWidth() + " size:" + getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
