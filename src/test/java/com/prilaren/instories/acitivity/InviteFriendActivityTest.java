/*
 * Drives the invite flow under Robolectric against a fake contacts provider that is registered
 * under the contacts authority before each test. The tests build the info page, the contact list
 * and the award page with activity controllers and click buttons in laid-out views. They then read
 * the intent each page started from its shadow. Invited numbers live in the DataManager singleton:
 * the fifth-invite test seeds four of them itself, and both list tests pause and resume the page
 * before they check the count.
 */
package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Invites as settings opens them: the info page leads to the contact list, which lists the phone's
 * contacts; inviting one sends an SMS and, back on the page, counts the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    /** The phone's contacts, as the contacts provider answers the page's query. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection, selection and sort order and answers every query with
            // the same three rows, in the order Ann, Bob, Cat; that order is why adapter position
            // 1 on the list is Bob with 555 0102.
            MatrixCursor cursor = new MatrixCursor(new String[]{"photo_thumb_uri", "data1", "display_name"});
            cursor.addRow(new Object[]{null, "555 0101", "Ann"});
            cursor.addRow(new Object[]{null, "555 0102", "Bob"});
            cursor.addRow(new Object[]{null, "555 0103", "Cat"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is ever written through this provider: insert, delete and update change nothing
         * and report no row touched.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registered before each test so that every activity built in the test has its contacts
        // queries resolved by the fake above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void infoPageOpensTheContactListOnceContactsMayBeRead() {
        // The grant is made before the info page is built, so the click runs with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteFriendInfoActivity info = Robolectric.buildActivity(InviteFriendInfoActivity.class).setup().get();
        info.findViewById(R.id.invite_btn).performClick();
        // Runs the work the click posted to the main looper, so the started activity is in the
        // shadow before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsContactsAndCountsAnInvitedOne() {
        // The list must be measured and laid out, or findViewHolderForAdapterPosition returns null
        // for rows that were never bound.
        ActivityController<InviteFriendActivity> controller = openLaidOut();
        InviteFriendActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.friend_list);

        assertEquals(3, list.getAdapter().getItemCount());
        // One row per fake contact, and a counter of zero invites against a goal of five.
        assertEquals("0/5", ((TextView) activity.findViewById(R.id.invite_count)).getText().toString());

        // Position 1 is Bob, so the SMS must go to his number.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invite_btn).performClick();
        android.content.Intent sms = shadowOf(activity).getNextStartedActivity();
        // The address extra carries the number with its space removed: "555 0102" becomes
        // "5550102".
        assertEquals("5550102", sms.getStringExtra("address"));

        // The invite is only counted once the page comes back to the front, so the test pauses and
        // resumes it before it checks DataManager and the counter.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().getInvitedPhoneNumbers().contains("5550102"));
        assertEquals("1/5", ((TextView) activity.findViewById(R.id.invite_count)).getText().toString());
    }

    @Test
    public void theFifthInviteOpensTheAwardPage() {
        // Four numbers already recorded, so the single click below makes the fifth invite.
        for (String phone : new String[]{"1", "2", "3", "4"}) {
            DataManager.getInstance().addInvitedPhoneNumber(phone);
        }
        ActivityController<InviteFriendActivity> controller = openLaidOut();
        InviteFriendActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.friend_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_btn).performClick();
        // Takes the SMS intent off the shadow, so the next read returns what the page starts after
        // it resumes.
        shadowOf(activity).getNextStartedActivity();

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        android.content.Intent award = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFriendAwardActivity.class.getName(), award.getComponent().getClassName());
        // Builds the award page from the exact intent the list started and checks that its
        // free-month button is shown.
        assertTrue(Robolectric.buildActivity(InviteFriendAwardActivity.class, award).setup().get().findViewById(R.id.free_month_sub_btn).isShown());
    }

    /** The invite page, laid out tall enough to hold every contact row. */
    private static ActivityController<InviteFriendActivity> openLaidOut() {
        // Exact specs of 720 by 2000 px give all three contact rows room, so each one has a view
        // holder.
        ActivityController<InviteFriendActivity> controller = Robolectric.buildActivity(InviteFriendActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        return controller;
    }
}
