/*
 * Shows or hides the soft keyboard through the system InputMethodManager for an EditText, any
 * View, or whichever view has focus in an Activity.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Does nothing when the activity is null or nothing has focus, since the window token comes
     * from the focused view; with HIDE_NOT_ALWAYS a keyboard opened with SHOW_FORCED, as
     * showKeyboard does, stays up.
     */
    public static void hideActivityKeyboard(Activity mainActivity) {
        if (mainActivity != null && mainActivity.getCurrentFocus() != null) {
            InputMethodManager imm =
                    (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText editText, Context context) {
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focusing first makes the view the input target that showSoftInput acts on; a null
            // manager skips both steps.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
}
