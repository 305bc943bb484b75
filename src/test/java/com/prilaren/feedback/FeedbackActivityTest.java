/*
 * Drives FeedbackActivity under Robolectric against a FeedbackStandInServer that setUp starts on
 * port 0. setUp also points MessageService.BASE_URL_PROPERTY at the server's baseUrl, so the
 * activity's requests reach it. The activity is built in open(), not in setUp, so each test can
 * first set up the server's state (one posts a message before opening). Replies come back through
 * the main looper, so every check goes through waitFor. layout() gives the views a size so that
 * row view holders exist before lastText() or an option click looks them up.
 */
package com.prilaren.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.message.MessageService;
import com.prilaren.feedback.server.FeedbackStandInServer;
import com.prilaren.instories.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Feedback as settings opens it, against the feedback server's stand-in on a free localhost port:
 * the server's questions show as options until one is chosen, then the input bar opens; a typed
 * message is posted, kept by the server and answered from what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Created in each setUp and stopped in tearDown, so each test gets a server of its own.
     */
    private FeedbackStandInServer server;
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl() reports the address that was
        // chosen.
        server = new FeedbackStandInServer(0);
        server.start();
        // This is set before open() builds the activity, so the activity's first load already goes
        // to this server.
        System.setProperty(MessageService.BASE_URL_PROPERTY, server.baseUrl());
    }

    private void open() {
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so no later code reads the URL of a
        // stopped server.
        System.clearProperty(MessageService.BASE_URL_PROPERTY);
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, and idles the main looper each round so
     * posted callbacks run. The final assertTrue checks the condition again, so a timeout fails
     * the test instead of falling through.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /**
     * Measures and lays out the window at exactly 720 x 3000 px so the RecyclerView binds its
     * rows; findViewHolderForAdapterPosition gives null for a position with no bound holder.
     */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 3000);
    }

    private String lastText() {
        layout();
        // The newest row is at getItemCount() - 1, for example position 3 when four rows show. An
        // empty list asks for position -1, gets no holder and throws a NullPointerException.
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void choosingAQuestionOpensTheInputAndASentMessageIsKeptAndAnswered() throws Exception {
        open();
        // The server holds questions, so they come first, as one row of options, without input.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.input_bar).getVisibility());
        layout();
        // The options are a nested RecyclerView inside row 0, and clicking its first holder
        // chooses the first question.
        RecyclerView options = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option_list);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(lastText().startsWith("Open Settings and tap Restore"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_bar).getVisibility());

        // Away and back (onStop, onRestart), then a typed message.
        controller.pause().stop().restart().start().resume();
        ((EditText) activity.findViewById(R.id.text_input_view)).setText("  The export stops at 50%  ");
        // The typed text has spaces at both ends, and the check on posted.get(1) expects them
        // trimmed before the post.
        activity.findViewById(R.id.btn_send_msg).performClick();

        // The user id is read from the "feedback" preferences so that postedTexts can ask the
        // server for this user's messages only.
        String userId = RuntimeEnvironment.getApplication()
                .getSharedPreferences("feedback", Context.MODE_PRIVATE).getString("userId", null);
        // The two rows after the answer are the sent message and a reply; the last one must quote
        // the message.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        List<String> posted = server.postedTexts(userId);
        // There are two posts: the chosen question went first and the typed message second.
        assertEquals(2, posted.size());
        assertEquals("The export stops at 50%", posted.get(1));
        assertTrue(lastText().contains("\"The export stops at 50%\""));
    }

    @Test
    public void aUserWhoHasWrittenBeforeSeesTheConversationAndTheInput() throws Exception {
        // Posted through the MessageService singleton before the activity exists, so the server
        // already holds a message when the activity loads.
        MessageService.getInstance().postMessage("Where are my fonts?", 0);
        open();
        // With an earlier message, the input bar must show, and the last of the two rows must
        // contain the posted text.
        waitFor(() -> activity.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(lastText().contains("Where are my fonts?"));
    }

    @Test
    public void comingBackToTheQuestionsShowsThemOnce() throws Exception {
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Instead of waitFor there are 20 fixed rounds of about 25 ms, because the check is that
        // nothing more arrives: the count must stay at 1 after the restart.
        controller.pause().stop().restart().start().resume();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPullToRefreshThatFailsStopsTheSpinner() throws Exception {
        open();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Stopping the server makes the refresh request fail.
        server.stop();
        layout();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // A drag down at x 360 from y 50 to y 900, in the swipe layout's own coordinates, goes far
        // enough that the release starts a refresh, which the next assertion confirms.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 360, e[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // Advances the looper clock by 500 ms so that delayed work queued by the refresh can run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String error = activity.getString(R.string.network_error);
        // The failure must end with the network_error toast and the spinner stopped.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }
}
