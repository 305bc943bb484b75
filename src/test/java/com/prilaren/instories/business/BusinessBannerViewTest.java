/*
 * Builds BusinessBannerView inside a bare Activity, finds each banner ImageView by the promotion
 * name stored as its tag, clicks it and takes the Intent Robolectric recorded. It then builds the
 * target page from that Intent to check it opens and fills its list. Two promotion pages are also
 * built directly, with the extras their banners pass, to check their content. Every test first
 * sets the animator duration scale to zero.
 */
package com.prilaren.instories.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.HomeTestSupport;
import com.prilaren.instories.acitivity.StoryDetailActivity;
import com.prilaren.instories.business.limitfree.LimitFreeActivity;
import com.prilaren.instories.business.mothersday.CelebrateMothersdayActivity;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.business.storyartist.StoryArtistActivity;
import com.prilaren.instories.business.storyartist.StoryArtistIntroActivity;
import com.prilaren.instories.business.summeractivity.SummerACActivity;
import com.prilaren.instories.business.tips.TipsActivity;
import com.prilaren.instories.business.todaytrend.TodayTrendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A promotion opens from its banner: the banner view lists the promotions of the business config
 * that are running, and a tap on the today-trend banner opens its page, which lists the trend's
 * templates.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessBannerViewTest {

    /** The artists' cards loop their loading animation 100000 times; with animations off it rests on its last frame. */
    @Before
    public void animationsOff() {
        // The scale is written to global settings through the application's content resolver
        // before any page or view is built, so all of them read zero.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    /**
     * Banners carry their name as a tag keyed by R.drawable.btn_bg1 rather than a view id, so the
     * search matches on that tag; the null checks later rely on it returning null when no banner
     * has the name.
     */
    private static ImageView findBanner(View view, String name) {
        return HomeTestSupport.findView(view, v -> v instanceof ImageView && name.equals(v.getTag(R.drawable.btn_bg1)));
    }

    @Test
    public void trendBannerOpensTheTrendPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBannerView banners = new BusinessBannerView(home);
        home.setContentView(banners);
        // Idling lets the banner view load its models before they are counted and searched.
        ShadowLooper.idleMainLooper();

        // A positive count shows the config gave running promotions before any single banner is
        // looked up.
        assertTrue(banners.getModelCount() > 0);
        ImageView banner = findBanner(banners, "todaytrend");
        assertNotNull(banner);
        banner.performClick();

        // Robolectric records the started Intent without launching it; building the page from that
        // same Intent gives it the extras the banner set.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TodayTrendActivity.class.getName(), intent.getComponent().getClassName());

        TodayTrendActivity page = Robolectric.buildActivity(TodayTrendActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.content_list);
        // The trend page's list must hold more than one item.
        assertTrue(list.getAdapter().getItemCount() > 1);
    }

    /** Each running promotion of the bundled config has a banner that opens its own page. */
    @Test
    public void eachPromotionBannerOpensItsPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessBannerView banners = new BusinessBannerView(home);
        home.setContentView(banners);
        ShadowLooper.idleMainLooper();
        // names and pages are parallel arrays: index i pairs a banner tag with the activity its
        // click must start, so a new promotion goes into both at the same index.
        String[] names = {"tips", "story_artist_intro", "story_artist_show", "summer_ac"};
        Class<?>[] pages = {TipsActivity.class, StoryArtistIntroActivity.class, StoryArtistActivity.class, SummerACActivity.class};
        for (int i = 0; i < names.length; i++) {
            findBanner(banners, names[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // The cast is unchecked because the array holds Class<?>; a page that is not finishing
            // did not close itself during setup.
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i], intent).setup().get();
            assertFalse(page.isFinishing());
        }
        // Limit-free and Mother's Day show only to users outside the rate group, which here holds everyone.
        assertNull(findBanner(banners, "limitfree"));
        // Null means no banner carries this tag.
        assertNull(findBanner(banners, "mothersday"));
    }

    @Test
    public void storyArtistShowListsTheArtistsAndTheirCards() {
        // Built with no Intent; it must still list two artists, and the first artist's card
        // container must hold two cards.
        StoryArtistActivity page = Robolectric.buildActivity(StoryArtistActivity.class).setup().get();
        LinearLayout artists = page.findViewById(R.id.artist_list);
        assertEquals(2, artists.getChildCount());
        assertEquals(2, ((ViewGroup) artists.getChildAt(0).findViewById(R.id.card_container)).getChildCount());
    }

    /** The pages of the two promotions the banners keep from the rate group, opened as their banners open them. */
    @Test
    public void limitFreeAndMothersDayPagesListTheirGroups() {
        // The model is looked up under "limitfree", the same name the banner tag uses, and passed
        // as the "businessModel" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LimitFreeActivity.class)
                .putExtra("businessModel", TemplateManager.getInstance().getBusinessModel("limitfree"));
        LimitFreeActivity limitFree = Robolectric.buildActivity(LimitFreeActivity.class, intent).setup().get();
        RecyclerView list = limitFree.findViewById(R.id.content_list);
        assertTrue(list.getAdapter().getItemCount() > 1);

        CelebrateMothersdayActivity mothersDay = Robolectric.buildActivity(CelebrateMothersdayActivity.class).setup().get();
        // Tapping the template records an Intent whose groupName is "Mother's Day"; building
        // StoryDetailActivity from it checks the detail title shows the same name.
        mothersDay.findViewById(R.id.mothers_template).performClick();
        Intent detail = shadowOf(mothersDay).getNextStartedActivity();
        assertEquals("Mother's Day", detail.getStringExtra("groupName"));
        StoryDetailActivity page = Robolectric.buildActivity(StoryDetailActivity.class, detail).setup().get();
        assertEquals("Mother's Day", ((TextView) page.findViewById(R.id.detail_title)).getText().toString());
    }
}
