package app.util;

import com.prilaren.instories.util.ToastUtils;

/**
 * Toasts under the names the animated-story code uses; shown by {@link ToastUtils} from any
 * thread.
 */
public class ToastUtil extends ToastUtils {

    public static void showShort(String info) {
        showToast(info);
    }

    public static void showShortToast(String info) {
        showToast(info);
    }

    public static void showLong(String info) {
        showLongToast(info);
    }
}
