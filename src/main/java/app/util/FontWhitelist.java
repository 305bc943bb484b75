package app.util;

import android.content.Context;

import com.prilaren.utils.AppContextHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fonts packed into the app (assets/font), which never need a download. Each font is listed by its
 * file name and by its name without the extension. The three names are the same set.
 */
public class FontWhitelist {

    public static final String FONT_ASSET_DIR = "font";

    public static final Set<String> names = Collections.unmodifiableSet(load());

    public static final Set<String> fontNames = names;

    public static final Set<String> LOCAL_FONTS = names;

    private static Set<String> load() {
        Set<String> set = new HashSet<>();
        Context context = AppContextHolder.context;
        if (context == null) {
            return set;
        }
        try {
            String[] files = context.getAssets().list(FONT_ASSET_DIR);
            if (files != null) {
                for (String file : files) {
                    set.add(file);
                    int dot = file.lastIndexOf('.');
                    if (dot > 0) {
                        set.add(file.substring(0, dot));
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return set;
    }
}
