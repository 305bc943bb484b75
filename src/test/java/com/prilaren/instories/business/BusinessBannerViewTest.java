package com.prilaren.instories.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.business.todaytrend.TodayTrendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A promotion opens from its banner: the banner view lists the promotions of the business config
 * that are running, and a tap on the today-trend banner opens its page, which lists the trend's
 * templates.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessBannerViewTest {

    private static ImageView findBanner(View view, String name) {
        if (view instanceof ImageView && name.equals(view.getTag(R.drawable.btn_bg1))) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findBanner(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void trendBannerOpensTheTrendPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBannerView banners = new BusinessBannerView(home);
        home.setContentView(banners);
        ShadowLooper.idleMainLooper();

        assertTrue(banners.getModelCount() > 0);
        ImageView banner = findBanner(banners, "todaytrend");
        assertNotNull(banner);
        banner.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TodayTrendActivity.class.getName(), intent.getComponent().getClassName());

        TodayTrendActivity page = Robolectric.buildActivity(TodayTrendActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.content_list);
        assertTrue(list.getAdapter().getItemCount() > 1);
    }
}
