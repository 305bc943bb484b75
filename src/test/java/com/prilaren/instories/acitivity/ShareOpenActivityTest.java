/*
 * Starts the share-link entry activity with a view intent for a link and checks that it hands the
 * link to the home screen and closes. The home intent must carry the link in the shareOpen extra
 * and have the new-task and clear-task flags, so a fresh task replaces the current one. The entry
 * activity itself must be finishing.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareOpenActivityTest {

    @Test
    public void aSharedLinkOpensTheHomeScreenInANewTask() {
        String link = "https://share.example/template?id=5";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), ShareOpenActivity.class);
        ShareOpenActivity activity = Robolectric.buildActivity(ShareOpenActivity.class, intent).setup().get();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(link, home.getStringExtra("shareOpen"));
        // The flags are compared with equals, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }
}
