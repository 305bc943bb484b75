package com.prilaren.instories.acitivity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.cdn.standin.CdnStandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Waits for the app's background loads and lays a screen out at phone size. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs body with the app's CDN at the stand-in, which serves stubs/cdn-files. */
    public static void withCdnStandIn(Body body) throws Exception {
        CdnStandInServer server = CdnStandInServer.start(0);
        try {
            body.run();
        } finally {
            System.clearProperty("instories.cdn.url");
            server.stop();
        }
    }

    /** The first view of the tree under root, root included, that matches; null if none does. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, Predicate<View> match) {
        if (match.test(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric drops the main looper's messages between tests, so EventBus's main-thread poster
     * may still wait for a message an earlier test's events had sent: main-thread events would
     * then never arrive. This lets the poster send again. ButterKnife's click debouncer waits the
     * same way for the message that takes clicks again.
     */
    static void restartMainThreadEvents() throws Exception {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Field active = HandlerPoster.class.getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(poster.get(EventBus.getDefault()), false);
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();
    }
}
