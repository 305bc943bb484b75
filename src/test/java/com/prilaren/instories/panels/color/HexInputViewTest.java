/*
 * Adds a HexInputView to a FrameLayout backed by an activity and types on its keypad by clicking
 * the key views, recording each colour its callback reports. Typing F, A and 1 and then deleting
 * must leave "FA" on the display and report #0000FA. The typed digits therefore fill the low end
 * of the RGB value. tap clicks one key and drains the main looper so that posted updates land
 * before the next key.
 */
package com.prilaren.instories.panels.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaren.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The hex keypad the colour palette opens for typing a colour.
 */
@RunWith(RobolectricTestRunner.class)
public class HexInputViewTest {

    /**
     * Idles after each click so keys are handled in order and the text view is current when read.
     */
    private static void tap(HexInputView view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theKeysTypeAndDeleteHexDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        HexInputView view = new HexInputView(activity);
        root.addView(view);
        List<Integer> colors = new ArrayList<>();
        view.setCallback(new HexInputView.Callback() {
            @Override
            public void onColorChanged(int color) {
                colors.add(color);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDone() {
            }
        });

        tap(view, R.id.input_f_btn);
        tap(view, R.id.input_a_btn);
        tap(view, R.id.input_1_btn);
        // Delete removes the last digit, 1, leaving FA.
        tap(view, R.id.delete_btn);

        assertEquals("FA", ((TextView) view.findViewById(R.id.input_text_view)).getText().toString());
        // FA alone becomes the blue channel, 250, with red and green zero.
        assertEquals(Color.parseColor("#0000FA"), (int) colors.get(colors.size() - 1));
    }
}
