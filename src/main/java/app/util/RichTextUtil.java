package app.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.prilaren.instories.util.FileUtil;

/**
 * Text with inline pictures: an {@code <img src=path>} tag names an image in the app's assets,
 * which is drawn at the height of the text.
 */
public class RichTextUtil {

    public static void setEmojiText(String html, TextView textView) {
        String markup = html.replace("\n", "<br>");
        int size = (int) (textView.getTextSize() * 1.2f);
        Html.ImageGetter getter = source -> {
            android.graphics.Bitmap bitmap = FileUtil.loadAssetBitmap(source.trim());
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        };
        textView.setText(Html.fromHtml(markup, Html.FROM_HTML_MODE_LEGACY, getter, null));
    }
}
