/*
 * Full-screen overlay that slides a filter sheet in from the left and lets the user pick at most
 * one tag in each of three groups: tempo, mood and genre. Each group keeps the index of its
 * selected tag, with -1 for none; that index points both into the fixed label list and into the
 * matching list of TextViews, which are built in the same order. Tapping a tag reports the new
 * choice at once, Clear resets all groups, and Apply reports the three choices together as a
 * MusicFilterCondition. Touches outside the sheet, on either mask, close it, while the sheet
 * itself swallows touches.
 */
package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garviria.animatedstory.bean.MusicFilterCondition;
import com.garviria.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicFilterView extends FrameLayout {

    private Context mContext;

    private FlowLayout flowLayoutTempo;
    private FlowLayout flowLayoutMood;
    private FlowLayout flowLayoutGenre;

    private TextView tvApply;

    private TextView tvClear;

    private RelativeLayout rlFilter;

    private View vFilterTransparentMask;

    private RelativeLayout rlFilterBlackMask;

    private Callback callback;

    /**
     * Label lists fix both the order of tags on screen and the string sent to the callback; index
     * i here pairs with index i of the matching TextView list.
     */
    private static final List<String> TEMPO_TEXTS = Arrays.asList("Fast","Medium","Slow");
    private static final List<String> MOOD_TEXTS = Arrays.asList("Bright","Driving","Calming","Relaxing","Energy",
            "Bouncy","Happy","Grooving","Aggressive","Humorous","Christmas","Silly","Inspiration","Uplifting",
            "Action","Epic","Meditation","Angry","Cool","Soothing","Ominous","Somber","Evil","Light","Smooth",
            "Melancholy","Intense","Mysterious","Suspenseful","Goofy","Dramatic","Pensive","Moody","Dark","Sad","Vocal");
    private static final List<String> GENRE_TEXTS = Arrays.asList("Soundtrack","Acoustic","Symphony","Country",
            "Rock","Jazz","Dance","Folk","Electronic","Blues","Funk");

    private List<TextView> tempoTextViews = new ArrayList<>();
    private List<TextView> moodTextViews = new ArrayList<>();
    private List<TextView> genreTextViews = new ArrayList<>();

    /**
     * Selected index per group, -1 when nothing is selected; each returns to -1 through its
     * setNoSelect method or by tapping the selected tag again.
     */
    private int tempoPosition = -1;
    private int moodPosition = -1;
    private int genrePosition = -1;

    /**
     * Time of the last ACTION_UP on either mask; both masks share it, so quick taps across them
     * are debounced together.
     */
    private long lastUpTime;

    public MusicFilterView(Context context) {
        this(context, null);
    }

    public MusicFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates a tag in its unselected style with 11dp by 6dp padding and 13dp margins on every
     * side but the bottom, adds it to the group and returns it so the caller can attach the click
     * handler and record it.
     */
    private TextView addText(FlowLayout flowLayout, String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#FF1A1A1A"));
        textView.setBackgroundResource(R.drawable.shape_music_filter_text_def);
        textView.setPadding(DisplayUtils.dpToPx(11), DisplayUtils.dpToPx(6),
                DisplayUtils.dpToPx(11), DisplayUtils.dpToPx(6));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dpToPx(13),DisplayUtils.dpToPx(13),
                DisplayUtils.dpToPx(13),0);
        textView.setLayoutParams(layoutParams);
        flowLayout.addView(textView);
        return textView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.mContext = context;
        // Inflated without a root and then added, so the layout gets FrameLayout's default params,
        // which fill this view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_music_filter, null);

        flowLayoutTempo = inflate.findViewById(R.id.flow_layout_tempo);
        flowLayoutMood = inflate.findViewById(R.id.flow_layout_mood);
        flowLayoutGenre = inflate.findViewById(R.id.flow_layout_genre);
        tvApply = inflate.findViewById(R.id.tv_apply);
        tvClear = inflate.findViewById(R.id.tv_clear);
        rlFilter = inflate.findViewById(R.id.rl_filter);
        vFilterTransparentMask = inflate.findViewById(R.id.v_filter_transparent_mask);
        rlFilterBlackMask = inflate.findViewById(R.id.rl_filter_black_mask);

        addView(inflate);
        // A tap on the transparent area closes the sheet; returning true consumes every event, so
        // nothing below the overlay receives it.
        vFilterTransparentMask.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // An UP closes the sheet only when more than 500 ms have passed since the previous
                // UP, and the time is stored either way; e.g. with the mark at 0, an UP at 1000 ms
                // closes, and one at 1300 ms only moves the mark to 1300.
                if (System.currentTimeMillis() - lastUpTime > 500) {
                    hideFromRightToLeft();
                }
                lastUpTime = System.currentTimeMillis();
            }
            return true;
        });

        rlFilterBlackMask.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastUpTime > 500) {
                    hideFromRightToLeft();
                }
                lastUpTime = System.currentTimeMillis();
            }
            return true;
        });

        // The sheet consumes its own touches so taps on its blank areas do not fall through to the
        // masks and close it.
        rlFilter.setOnTouchListener((v, event) -> true);


        // Clearing resets the views and indices without the per-group callbacks, then sends the
        // single onClearClick.
        tvClear.setOnClickListener(v->{
            setNoSelectTempo();
            setNoSelectMood();
            setNoSelectGenre();
            if (callback != null){
                callback.onClearClick();
            }
        });

        // Builds the condition from the current indices only when a listener is set.
        tvApply.setOnClickListener(v->{
            if (callback != null){
                MusicFilterCondition condition = getMusicFilterCondition();
                callback.onApplyClick(condition);
            }
        });


        for (String text : TEMPO_TEXTS) {
            TextView textView = addText(flowLayoutTempo, text);
            // Captures this TextView and looks up its index at tap time. Tapping the selected tag
            // clears the group and reports null; tapping another deselects the old one first and
            // reports the new label. E.g. with Medium (1) selected, tapping Slow unselects Medium,
            // sets the index to 2 and reports "Slow".
            textView.setOnClickListener(v->{
                int indexOf = tempoTextViews.indexOf(textView);
                if (tempoPosition == indexOf) {
                    unSelectTextView(textView);
                    tempoPosition = -1;
                    if (callback != null){
                        callback.onTempoClick(null);
                    }
                }else {
                    int oldPosition = tempoPosition;
                    tempoPosition = indexOf;
                    // The range check skips the deselect when nothing was selected, since
                    // oldPosition is then -1.
                    if (oldPosition >= 0 && oldPosition < tempoTextViews.size()) {
                        TextView textView1 = tempoTextViews.get(oldPosition);
                        unSelectTextView(textView1);
                    }
                    selectTextView(textView);
                    if (callback != null){
                        callback.onTempoClick(TEMPO_TEXTS.get(tempoPosition));
                    }
                }

            });
            tempoTextViews.add(textView);
        }

        for (String text : MOOD_TEXTS) {
            TextView textView = addText(flowLayoutMood, text);
            // Same toggle as tempo, over the mood labels.
            textView.setOnClickListener(v->{
                int indexOf = moodTextViews.indexOf(textView);
                if (moodPosition == indexOf) {
                    unSelectTextView(textView);
                    moodPosition = -1;
                    if (callback != null){
                        callback.onMoodClick(null);
                    }
                }else {
                    int oldPosition = moodPosition;
                    moodPosition = indexOf;
                    if (oldPosition >= 0 && oldPosition < moodTextViews.size()) {
                        TextView textView1 = moodTextViews.get(oldPosition);
                        unSelectTextView(textView1);
                    }
                    selectTextView(textView);
                    if (callback != null){
                        callback.onMoodClick(MOOD_TEXTS.get(moodPosition));
                    }
                }

            });
            moodTextViews.add(textView);
        }

        for (String text : GENRE_TEXTS) {
            TextView textView = addText(flowLayoutGenre, text);
            // Same toggle as tempo, over the genre labels.
            textView.setOnClickListener(v->{
                int indexOf = genreTextViews.indexOf(textView);
                if (genrePosition == indexOf) {
                    unSelectTextView(textView);
                    genrePosition = -1;
                    if (callback != null){
                        callback.onGenreClick(null);
                    }
                }else {
                    int oldPosition = genrePosition;
                    genrePosition = indexOf;
                    if (oldPosition >= 0 && oldPosition < genreTextViews.size()) {
                        TextView textView1 = genreTextViews.get(oldPosition);
                        unSelectTextView(textView1);
                    }
                    selectTextView(textView);
                    if (callback != null){
                        callback.onGenreClick(GENRE_TEXTS.get(genrePosition));
                    }

                }

            });
            genreTextViews.add(textView);
        }

    }

    /**
     * Selected look; unSelectTextView restores the same style addText starts with.
     */
    private void selectTextView(TextView textView) {
        textView.setBackgroundResource(R.drawable.shape_music_filter_text_sel);
        textView.setTextColor(Color.parseColor("#FF6060D8"));
    }

    private void unSelectTextView(TextView textView) {
        textView.setTextColor(Color.parseColor("#FF1A1A1A"));
        textView.setBackgroundResource(R.drawable.shape_music_filter_text_def);
    }

    /**
     * Returns a new condition on each call; a group whose index is outside its label list,
     * including -1, becomes null, so all three fields are null after Clear.
     */
    public MusicFilterCondition getMusicFilterCondition() {
        MusicFilterCondition condition = new MusicFilterCondition();
        condition.tempo = tempoPosition >= 0 && tempoPosition < TEMPO_TEXTS.size() ? TEMPO_TEXTS.get(tempoPosition) : null;
        condition.mood = moodPosition >= 0 && moodPosition < MOOD_TEXTS.size() ? MOOD_TEXTS.get(moodPosition) : null;
        condition.genre = genrePosition >= 0 && genrePosition < GENRE_TEXTS.size() ? GENRE_TEXTS.get(genrePosition) : null;
        return condition;
    }

    public void hideFromRightToLeft() {
        // Moves the sheet from its place to one full width to its left over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The sheet and the whole overlay are hidden only when the slide ends, so the
                // masks keep catching touches until then.
                rlFilter.setVisibility(INVISIBLE);
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlFilter.startAnimation(animation);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Gives the sheet and the black mask the same height so the mask lines up with it.
     */
    public void setFilterHeight(int height) {
        ViewGroup.LayoutParams layoutParams = rlFilter.getLayoutParams();
        layoutParams.height = height;
        rlFilter.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = rlFilterBlackMask.getLayoutParams();
        layoutParams1.height = height;
        rlFilterBlackMask.setLayoutParams(layoutParams1);
    }

    /**
     * Does nothing when no genre is selected and never calls the callback; the mood and tempo
     * versions below work the same way.
     */
    public void setNoSelectGenre() {
        if (genrePosition >= 0 && genrePosition < genreTextViews.size()) {
            TextView textView = genreTextViews.get(genrePosition);
            unSelectTextView(textView);
            genrePosition = -1;
        }
    }

    public void setNoSelectMood() {
        if (moodPosition >= 0 && moodPosition < moodTextViews.size()) {
            TextView textView = moodTextViews.get(moodPosition);
            unSelectTextView(textView);
            moodPosition = -1;
        }
    }

    public void setNoSelectTempo() {
        if (tempoPosition >= 0 && tempoPosition < tempoTextViews.size()) {
            TextView textView = tempoTextViews.get(tempoPosition);
            unSelectTextView(textView);
            tempoPosition = -1;
        }
    }

    /**
     * Slides the sheet from one width left of its place back to its resting place over 500 ms.
     */
    public void showFromLeftToRight() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Visibility is set before the animation starts so the sheet is drawn while it slides in.
        setVisibility(VISIBLE);
        rlFilter.setVisibility(VISIBLE);
        rlFilter.startAnimation(animation);
    }

    /**
     * Group callbacks receive the chosen label, or null when the group was cleared by tapping its
     * selected tag.
     */
    public interface Callback {
        void onTempoClick(String tempo);
        void onMoodClick(String mood);
        void onGenreClick(String genre);
        void onClearClick();
        void onApplyClick(MusicFilterCondition condition);
    }

}
