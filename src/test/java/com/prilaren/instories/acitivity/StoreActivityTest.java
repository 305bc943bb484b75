/*
 * Checks the store page's list under Robolectric. Position 0 is the pro row, and each store of
 * TemplateManager's config follows in order, except those named Fliter and Texture. The two
 * helpers map adapter positions to stores with that same skipping rule, so the tests rely on it
 * matching the activity. Each test resets billing before the activity is built and lays the page
 * out in a fixed 720x4000 frame. It then clicks rows to check the purchase state or the
 * subscription offer started.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllOnlyProActivity;
import com.prilaren.instories.configmodel.Store;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store lists the stores of the config behind its pro row; buying an item goes to the billing
 * stand-in, which leaves it locked unless the test marks it bought.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private StoreActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Billing is reset before the activity loads, so purchases marked by another test do not
        // show as owned.
        BillingClient.resetForTest();
        activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        list = activity.findViewById(R.id.content_list);
        layout();
    }

    /**
     * Runs posted tasks, then measures and lays out the whole window at exactly 720x4000.
     * storeListsItsItems counts children, so it relies on this tall frame binding every row.
     */
    private void layout() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /**
     * Adapter position of the first store row sold on its own (not only by subscription), as
     * StoreActivity lists the stores: without Fliter and Texture, after the pro row.
     */
    private int firstBuyableRow() {
        // Starts at 1 because position 0 is the pro row. With stores Fliter, A (subscription only)
        // and B (with a purchase id), A is row 1 and B row 2, so 2 is returned.
        int row = 1;
        for (Store s : TemplateManager.getInstance().getStores()) {
            if (s.name.equals("Fliter") || s.name.equals("Texture")) {
                continue;
            }
            if (!s.isOnlySub && s.purchaseId != null && !s.purchaseId.isEmpty()) {
                return row;
            }
            row++;
        }
        // A config without such a store fails the test here rather than later on a missing row.
        throw new AssertionError("no store for sale in the config");
    }

    /**
     * The inverse of the row count in firstBuyableRow, with the same skips; i is compared before
     * it is incremented, so row 1 is the first kept store.
     */
    private Store storeAt(int row) {
        int i = 1;
        for (Store s : TemplateManager.getInstance().getStores()) {
            if (s.name.equals("Fliter") || s.name.equals("Texture")) {
                continue;
            }
            if (i++ == row) {
                return s;
            }
        }
        throw new AssertionError("no store at row " + row);
    }

    @Test
    public void storeListsItsItems() {
        int stores = 0;
        for (Store s : TemplateManager.getInstance().getStores()) {
            if (!s.name.equals("Fliter") && !s.name.equals("Texture")) {
                stores++;
            }
        }
        assertTrue(stores > 0);
        // The pro row, then one row a store.
        assertEquals(stores + 1, list.getAdapter().getItemCount());
        assertEquals(stores + 1, list.getChildCount());
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_name);
        // The row shows the store name without " Cover", for example "Spring Cover" as "Spring".
        assertEquals(storeAt(1).name.replace(" Cover", ""), name.getText().toString());
    }

    @Test
    public void buyingAnItemStaysLockedUntilTheTestMarksItBought() {
        int row = firstBuyableRow();
        Store store = storeAt(row);
        // Scrolling and laying out again makes sure a view holder is bound for the row before it
        // is clicked.
        list.scrollToPosition(row);
        layout();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // A click with no purchase marked must leave the store locked.
        assertFalse(DataManager.getInstance().isPurchased(store.purchaseId));

        // Once the product is marked bought, the same click is expected to record the purchase.
        BillingClient.markPurchasedForTest(store.purchaseId, BillingClient.SkuType.INAPP);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().isPurchased(store.purchaseId));
    }

    @Test
    public void aSubscriptionOnlyItemOffersTheSubscriptionForThatItem() {
        int row = 1;
        // Walks the rows until it reaches a subscription-only store; storeAt throws if none is
        // left.
        while (!storeAt(row).isOnlySub) {
            row++;
        }
        list.scrollToPosition(row);
        layout();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BllOnlyProActivity.class.getName(), offer.getComponent().getClassName());
        // The offer carries the full store name, not the shortened one shown in the row.
        assertEquals(storeAt(row).name, offer.getStringExtra("templatename"));
    }
}
