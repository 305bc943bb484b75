/*
 * Explains the story artist programme. The back button closes the screen, and the show button logs
 * an analytics event and starts StoryArtistActivity on top of this one. Pressing back there
 * returns here.
 */
package com.prilaren.instories.business.storyartist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;

/**
 * Explains the story artist programme; its button goes on to the artists' show.
 */
public class StoryArtistIntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_artist_intro);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.show_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the start, so the tap is counted even if opening the
                // screen throws.
                Analytics.logEvent("Storyartist_活动说明页_查看作品");
                startActivity(new Intent(StoryArtistIntroActivity.this, StoryArtistActivity.class));
            }
        });
    }
}
