/*
 * Boots the app in Robolectric with native graphics and first checks that MyApplication.appContext
 * is the running Application. It then starts a CdnStandInServer, a FeedbackStandInServer used by
 * both MessageService and PostMan, and a FreePhotoStandInServer used by both UnsplashManager and
 * PixabayManager, each on port 0 and reached through its BASE_URL_PROPERTY. The test builds one
 * activity from app.activity or the launcher intent, adding typed extras parsed from app.extras.
 * After about 3 seconds of idling it stops the servers, draws the window into a 720 x 1280 PNG and
 * prints every visible non-empty text by walking the view tree.
 */
package com.prilaren.instories;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.cdn.standin.CdnStandInServer;
import com.prilaren.feedback.message.MessageService;
import com.prilaren.feedback.server.FeedbackStandInServer;
import com.prilaren.instories.feedback.PostMan;
import com.prilaren.instories.pixabay.PixabayManager;
import com.prilaren.instories.unsplash.UnsplashManager;
import com.prilaren.instories.unsplash.server.FreePhotoStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: MyApplication, then the manifest's launcher activity (or -Dapp.activity=class with
 * -Dapp.extras=key=value,...), drawn to target/screen.png with its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void applicationStartsAndSetsItsContext() {
        // assertSame needs the very same Application object that Robolectric created for this
        // test.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.appContext);
    }

    @Test
    public void launcherActivityShowsItsScreen() throws Exception {
        CdnStandInServer cdn = CdnStandInServer.start(0);
        FeedbackStandInServer feedback = new FeedbackStandInServer(0);
        feedback.start();
        // Both feedback clients share one server, each pointed at it through its own property.
        System.setProperty(MessageService.BASE_URL_PROPERTY, feedback.baseUrl());
        System.setProperty(PostMan.BASE_URL_PROPERTY, feedback.baseUrl());
        FreePhotoStandInServer photos = new FreePhotoStandInServer(0);
        photos.start();
        System.setProperty(UnsplashManager.BASE_URL_PROPERTY, photos.baseUrl());
        System.setProperty(PixabayManager.BASE_URL_PROPERTY, photos.baseUrl());
        // The cast holds only if the manifest names MyApplication as the application class.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        // An empty app.activity falls back to the manifest's launcher; any other value is used as
        // a class name in the app's own package.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        assertNotNull(intent);
        // Splits on commas into key=value pairs, and a pair without '=' or with an empty key (eq
        // <= 0) is skipped, so an unset property adds nothing. Values are typed by form: "count=5"
        // gives the int 5, "flag=true" a boolean and "name=x" a String. A digit run beyond the int
        // range makes parseInt throw.
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Each round idles the looper and then sleeps 100 ms, so replies from the servers get time
        // to arrive and be shown.
        for (int i = 0; i < 30; i++) { // lets downloads from the stand-in CDN arrive and show
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The servers stop before drawing, so the picture holds only what arrived during the wait.
        cdn.stop();
        feedback.stop();
        photos.stop();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // app.screen overrides the output path, and mkdirs creates the parent folder when it is
        // missing.
        File out = new File(System.getProperty("app.screen", "target/screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + type.getName() + " drawn to " + out + "; visible texts:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, and empty TextViews print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
