package com.prilaren.instories.widget;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.BackgroundFreePhotoAdapter;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.unsplash.UnsplashManager;
import com.prilaren.instories.unsplash.server.FreePhotoStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The editor's free-photo background panel searching Unsplash, against the photo APIs' stand-in
 * on a free localhost port.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundFreePhotoViewTest {

    private FreePhotoStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is read from the server only after
        // start, when it carries the chosen port.
        server = new FreePhotoStandInServer(0);
        server.start();
        System.setProperty(UnsplashManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // The property is cleared so a later test in the same JVM does not reach a server that is
        // already stopped.
        System.clearProperty(UnsplashManager.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void searchListsTheMatchingPhotos() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BackgroundFreePhotoView view = new BackgroundFreePhotoView(activity);
        activity.setContentView(view);
        EditText search = view.findViewById(R.id.et_search);
        RecyclerView list = view.findViewById(R.id.rv_free_photos);

        search.setText("sea");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits at most 200 rounds of 20 ms, about 4 seconds, and stops early once three items
        // show; each round sleeps, then runs what has been posted to the main looper.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        List<UnsplashPhoto> shown = ((BackgroundFreePhotoAdapter) list.getAdapter()).getPhotos();
        assertEquals(3, shown.size());
        assertEquals("sea01", shown.get(0).id);
    }
}
