package app.util;

import android.content.Context;
import android.view.View;

/**
 * A view that can make a copy of itself for another parent (for example a preview layer).
 */
public interface CloneableView {
    View clone(Context context);
}
