/*
 * Opens TextEditPanel for a ShaderTextView whose TextElement is left-aligned and clicks the
 * alignment button three times. Each alignment that onAlignClick receives is recorded. The
 * expected order is right, center, left, so from left the button steps through the three values
 * and comes back to the start. The callback is a dynamic proxy that handles only onAlignClick.
 */
package com.prilaren.instories.panels.textpanel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.widget.ShaderTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text style panel of the editor, opened for a text on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditPanelTest {

    @Test
    public void theAlignButtonCyclesTheTextsAlignment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        List<String> aligns = new ArrayList<>();
        TextEditPanel.TextEditPanelCallback callback = (TextEditPanel.TextEditPanelCallback) Proxy.newProxyInstance(
                TextEditPanel.class.getClassLoader(), new Class<?>[]{TextEditPanel.TextEditPanelCallback.class}, (p, m, args) -> {
                    // Only onAlignClick is recorded; its first argument is the new alignment name.
                    if (m.getName().equals("onAlignClick")) aligns.add((String) args[0]);
                    // Callback methods returning boolean get true, since a null there could not be
                    // unboxed; the rest get null.
                    return m.getReturnType() == boolean.class ? true : null;
                });
        TextEditPanel panel = new TextEditPanel(activity, root, 600, callback);
        TextElement element = new TextElement();
        element.textAlignment = "left";
        ShaderTextView text = new ShaderTextView(activity);
        text.setElement(element, 1f);

        // The panel is shown for this text, whose element starts at "left".
        panel.show(text);
        View align = root.findViewById(R.id.font_icon);
        align.performClick();
        align.performClick();
        align.performClick();

        // Three clicks from left return to left, one full turn of the cycle.
        assertEquals(Arrays.asList("right", "center", "left"), aligns);
    }
}
