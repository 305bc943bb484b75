package app.util;

import android.content.Context;
import android.graphics.Typeface;

import com.prilaren.instories.manager.ResManager;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces by font name once and keeps them. A name is looked for among the downloaded
 * fonts first (files/fonts, then ResManager's folder, where the story editor's font lists fetch
 * theirs), then among the fonts packed in assets/font, with or without a .ttf
 * or .otf extension. A name found nowhere gives null and is not cached.
 */
public class TypefaceCache {

    private static final TypefaceCache INSTANCE = new TypefaceCache();
    private static final String[] EXTENSIONS = {"", ".ttf", ".otf", ".TTF"};

    private final Map<String, Typeface> cache = new HashMap<>();

    public static TypefaceCache getInstance() {
        return INSTANCE;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public synchronized Typeface getTypeface(String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            typeface = load(fontName);
            if (typeface != null) {
                cache.put(fontName, typeface);
            }
        }
        return typeface;
    }

    private Typeface load(String fontName) {
        Context context = AppContextHolder.context;
        for (File dir : new File[]{new File(context.getFilesDir(), "fonts"), ResManager.getInstance().cacheDir}) {
            for (String ext : EXTENSIONS) {
                File file = new File(dir, fontName + ext);
                if (file.isFile()) {
                    try {
                        return Typeface.createFromFile(file);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        for (String ext : EXTENSIONS) {
            String path = FontWhitelist.FONT_ASSET_DIR + "/" + fontName + ext;
            if (FontWhitelist.names.contains(fontName + ext)) {
                try {
                    return Typeface.createFromAsset(context.getAssets(), path);
                } catch (RuntimeException ignored) {
                }
            }
        }
        return null;
    }
}
