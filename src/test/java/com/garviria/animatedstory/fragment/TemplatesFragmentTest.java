/*
 * Hosts TemplatesFragment in a bare FragmentActivity. The first test counts the template groups
 * its list shows. The second installs the "com.garviria.storyart" package, adds the fragment and
 * removes it again at once. It then runs the pending main-thread work to show that work still
 * queued for the removed fragment does not throw.
 */
package com.garviria.animatedstory.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.instories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {

    @Test
    public void theTemplatesListShowsEveryTemplateGroup() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplatesFragment fragment = new TemplatesFragment();
        // commitNow creates the fragment's view at once, so getView() is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.home_recycle);
        // dynamic_assets/config/template.json holds the groups "Minimal" and "Trend"
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheTemplatesAtOnceKeepsTheAppRunning() {
        PackageInfo storyArt = new PackageInfo();
        storyArt.packageName = "com.garviria.storyart";
        storyArt.versionCode = 1;
        // The package is registered with a versionCode, so to the fragment it looks installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(storyArt);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplatesFragment fragment = new TemplatesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // gone before the art stories' slider is sized
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Runs what the fragment posted while it was attached; the test fails if any of it throws
        // on the removed fragment.
        ShadowLooper.idleMainLooper();
        // A removed fragment has no view left.
        assertNull(fragment.getView());
    }
}
