/*
 * Keeps one lazily created instance whose public views map, keyed by integer, stays null until a
 * caller assigns it.
 */
package app.cache;

import android.view.View;

import java.util.Map;

public class ViewCache {

    public Map<Integer, View> views;

    private static ViewCache instance;

    public static ViewCache getInstance() {
        if (null == instance) {
            instance = new ViewCache();
        }
        return instance;
    }

}
