/*
 * Builds each dialog on a plain Activity, shows it and idles the main looper so its view is in
 * place, then clicks a button by id. Each test checks both that the dialog closed and which
 * callbacks ran, collected as strings in a list. The list keeps order and count, so a callback
 * that runs twice or the wrong callback fails the string comparison.
 */
package com.prilaren.instories.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs on the FlycoDialog base: the view built in onCreateView is shown, and its buttons reach
 * the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void titleTipDialogShowsItsTextsAndItsButtonConfirms() {
        final List<String> calls = new ArrayList<>();
        TitleTipDialog dialog = new TitleTipDialog(activity, "Title", "Message", new DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        dialog.show();
        // Idling before findViewById lets any set-up that show posted run, so the title and tip
        // views are found.
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(com.prilaren.instories.R.id.title_text)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(com.prilaren.instories.R.id.tip_text)).getText().toString());

        // The save button must both dismiss the dialog and confirm; the checks below require both.
        dialog.findViewById(com.prilaren.instories.R.id.save_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The button confirms once; the dismissal it causes does not confirm again.
        assertEquals(1, calls.size());
    }

    @Test
    public void ddosTipDialogSaveButtonConfirmsOnce() {
        final List<String> calls = new ArrayList<>();
        DdosTipDialog dialog = new DdosTipDialog(activity, new DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();

        dialog.findViewById(com.prilaren.instories.R.id.save_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // Comparing the string "[confirm]" fails on zero confirms as well as on two.
        assertEquals("[confirm]", calls.toString());
    }

    @Test
    public void deleteProjectDialogReportsDeleteOrCancel() {
        final List<String> calls = new ArrayList<>();
        DeleteProjectDialog.DeleteCallback callback = new DeleteProjectDialog.DeleteCallback() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onDelete() {
                calls.add("delete");
            }
        };
        // The message passed to the constructor must appear in tip_text.
        DeleteProjectDialog first = new DeleteProjectDialog(activity, "Delete 2 projects?");
        first.setCallback(callback);
        first.show();
        ShadowLooper.idleMainLooper();
        assertEquals("Delete 2 projects?", ((TextView) first.findViewById(com.prilaren.instories.R.id.tip_text)).getText().toString());
        // Both dialogs share one callback, so the list records the order across them: delete from
        // this dialog, then cancel from the second.
        first.findViewById(com.prilaren.instories.R.id.delete_btn).performClick();

        DeleteProjectDialog second = new DeleteProjectDialog(activity, "Delete 1 project?");
        second.setCallback(callback);
        second.show();
        ShadowLooper.idleMainLooper();
        second.findViewById(com.prilaren.instories.R.id.cancel_btn).performClick();

        assertEquals("[delete, cancel]", calls.toString());
        // Each button closes its dialog as well as reporting through the callback.
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }
}
