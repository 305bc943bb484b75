/*
 * Builds one row per story artist from TemplateManager's list when the screen opens, with avatar
 * and cover files taken from ResManager. Tapping a card starts PreviewActivity for a result,
 * passing the artist's name and the card's index. onActivityResult finds the artist again by that
 * name and opens the returned template position in EditActivity. Every card made is kept so it can
 * be unregistered in onDestroy.
 */
package com.prilaren.instories.business.storyartist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.EditActivity;
import com.prilaren.instories.acitivity.PreviewActivity;
import com.prilaren.instories.configmodel.StoryArtistModel;
import com.prilaren.instories.configmodel.StoryArtistTemplateModel;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.widget.ArtistCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The story artists' show: for each artist of the config, the avatar, name, a follow button
 * and a row of template cards. A card opens the artist's templates in PreviewActivity; the
 * template chosen there comes back here and opens in the editor.
 */
public class StoryArtistActivity extends Activity {

    /**
     * Marks results coming back from PreviewActivity; results with any other code are ignored.
     */
    private static final int REQUEST_PREVIEW = 1201;

    /**
     * Every card built here, so that onDestroy can call unregisterEvent on each one.
     */
    private final List<ArtistCardView> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_artist);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout artistList = findViewById(R.id.artist_list);
        List<StoryArtistModel> artists = TemplateManager.getInstance().getStoryArtists();
        // A null list builds no rows.
        if (artists != null) {
            for (StoryArtistModel artist : artists) {
                artistList.addView(buildArtistView(artistList, artist));
            }
        }
    }

    private View buildArtistView(LinearLayout parent, final StoryArtistModel artist) {
        // Inflated without attaching, so the parent's layout params apply while the caller adds
        // the row itself.
        View view = LayoutInflater.from(this).inflate(R.layout.item_story_artist, parent, false);
        ((TextView) view.findViewById(R.id.user_name)).setText(artist.userName);
        // With no avatar name the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(artist.avatar)) {
            Glide.with(this).load(ResManager.getInstance().getWidgetFile(artist.avatar)).into((ImageView) view.findViewById(R.id.avatar));
        }
        view.findViewById(R.id.follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEventWithParam("Storyartist_展示页_关注", artist.userName);
                // openUrl does nothing for an empty link.
                openUrl(artist.followUrl);
            }
        });
        LinearLayout cardContainer = view.findViewById(R.id.card_container);
        if (artist.templates != null) {
            for (int i = 0; i < artist.templates.size(); i++) {
                // The position i is passed on, not the template, because the preview and its
                // result both refer to templates by index in artist.templates.
                cardContainer.addView(buildCard(artist, i));
            }
        }
        return view;
    }

    private ArtistCardView buildCard(final StoryArtistModel artist, final int index) {
        ArtistCardView card = new ArtistCardView(this);
        DownloadTask2 task = new DownloadTask2("storyartist/", artist.templates.get(index).coverImg);
        // The card gets the task's file name whether or not the file is ready.
        card.setFileName(task.fileName);
        // Only SUCCESS sets the cover at once from the widget file's path; any other state shows
        // the loading view and queues the task.
        if (ResManager.getInstance().downloadWidget(task) == DownloadState.SUCCESS) {
            card.setImage(ResManager.getInstance().getWidgetFile(task.fileName).getPath());
        } else {
            card.showLoading();
            ResManager.getInstance().enqueueFile(task);
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the artist's name and template index are sent; index is final, so each
                // listener keeps its own card's position.
                Intent intent = new Intent(StoryArtistActivity.this, PreviewActivity.class);
                intent.putExtra("type", PreviewActivity.TYPE_STORY_ARTIST);
                intent.putExtra("userName", artist.userName);
                intent.putExtra("templateIndex", index);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        cards.add(card);
        return card;
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // If no app handles the link, the exception is printed and the tap has no effect.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview, another request code or a missing result intent opens nothing.
        if (requestCode != REQUEST_PREVIEW || resultCode != RESULT_OK || data == null) {
            return;
        }
        String userName = data.getStringExtra("userName");
        // A missing selectPos falls back to 0, the first template.
        int pos = data.getIntExtra("selectPos", 0);
        // Artists are matched by name, so the first artist with that name wins; a pos at or past
        // its template count skips it, and if none matches nothing opens.
        for (StoryArtistModel artist : TemplateManager.getInstance().getStoryArtists()) {
            if (artist.userName != null && artist.userName.equals(userName)
                    && artist.templates != null && pos < artist.templates.size()) {
                StoryArtistTemplateModel template = artist.templates.get(pos);
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("templateId", template.templateId);
                intent.putExtra("type", 0);
                // The editor is told the template is not locked.
                intent.putExtra("isLock", false);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ArtistCardView card : cards) {
            card.unregisterEvent();
        }
    }
}
