package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.OKStickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The DIY highlight sticker editor as the store opens it for a blank DIY cover: adding text puts a
 * new text sticker on the canvas. A highlight group's template opens with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyActivityTest {

    private ActivityController<DiyActivity> controller;

    /** The editor's window goes, so work it posts late can't lay it out in the next test. */
    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    private static int countStickers(View view) {
        int count = view instanceof OKStickerView ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countStickers(group.getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void addingTextMakesATextSticker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class)
                .putExtra("templateType", DiyActivity.TYPE_DIY)
                .putExtra("groupName", "DIY");
        controller = Robolectric.buildActivity(DiyActivity.class, intent).setup();
        DiyActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        int before = countStickers(root);

        root.findViewById(R.id.diy_add).performClick();
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.add_text).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(before + 1, countStickers(root));
    }

    @Test
    public void aHighlightTemplateOpensWithItsText() {
        // as the store and a highlight group's detail open one of the group's templates
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyActivity.class)
                .putExtra("templateId", 1001)
                .putExtra("groupName", "Beauty")
                .putExtra("workType", 0)
                .putExtra("templateType", 200);
        controller = Robolectric.buildActivity(DiyActivity.class, intent).setup();
        DiyActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(1, countStickers(activity.getWindow().getDecorView()));
    }
}
