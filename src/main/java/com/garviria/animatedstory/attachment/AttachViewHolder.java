/*
 * Binds one attachment (text sticker, sound or logo) to a timeline bar and lets the user move the
 * bar or trim either end by touch. resetWithAttachment stores the attachment and tags the bar and
 * both handle buttons with it. It then sizes the bar through the timeline's time-to-pixel mapping
 * and styles it, and every touch listener later reads the attachment back from the touched view's
 * tag. During a drag the listeners edit the bar's layout params, write the new begin time or
 * duration back to the attachment, call onAttachmentTimeChanging on each step and call
 * onAttachmentTimeChanged on release. Edges snap to other attachments found in the bubble parent,
 * and holding a finger near a screen edge starts a per-frame animator that scrolls the timeline.
 * setScrollView must be called before any edge scroll, since the scroll steps use scrollView
 * without a null check.
 */
package com.garviria.animatedstory.attachment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.StickerAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.view.AttachPcmView;
import com.garviria.animatedstory.view.CustomHScrollView;
import com.garviria.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import app.util.TimelineListener;

/**
 * Every bar is widthForTime(duration) plus 2 * MARGIN wide, and every conversion from a width back
 * to a duration subtracts 2 * MARGIN first; the left margin alone maps to the begin time.
 */
public class AttachViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "AttachViewHolder";

    /**
     * Shortest duration a trim may leave, in the same time units as the attachment's begin time
     * and duration. For a sound whose remaining source is shorter, that source length is used
     * instead.
     */
    private static long MIN_DURATION = 1_000_000;

    /**
     * Extra pixels on each side of a bar; they are removed again whenever a width becomes a
     * duration, and they also offset the waveform padding.
     */
    public static int MARGIN = DisplayUtils.dpToPx(10);

    private static int STICK_RANGE = DisplayUtils.dpToPx(8);
    public static int LOOP_SCROLL = DisplayUtils.dpToPx(50);
    //滑动速率
    private static final int SCROLL_SPEED = DisplayUtils.dpToPx(10);

    /**
     * Snap threshold, one tenth of MIN_DURATION: an edge of another attachment closer than this to
     * the dragged edge pulls the edge onto it. The test is strict, so a distance of exactly
     * 100_000 does not snap.
     */
    private static final long MIN_CORRECTION = 100_000;

    private final TextView titleLabel;
    private final ImageView funcBtn1;
    private final ImageView funcBtn2;
    /**
     * Converts between timeline pixels and time in both directions and reports the timeline's
     * maximum width; all bar geometry goes through it.
     */
    private TimelineListener timelineHelper;
    /**
     * Gets onAttachmentTimeChanging with a mode while dragging (0 for a left trim, 1 for a move, 2
     * for a right trim), onAttachmentTimeChanged when the gesture ends, and onAttachmentClick on
     * taps.
     */
    private AttachBarCallback callback;
    /**
     * Currently bound attachment; the snap helpers compare ids with it so that a bar never snaps
     * to its own bubble.
     */
    private Attachment attachment;

    /**
     * Strip that draws the sound waveform lines; for a sound it is as wide as the whole source and
     * is shifted left by padding, so the trimmed part lines up with the bar.
     */
    private AttachPcmView pcmView;
    private ImageView iconView;
    private View frameView;
    /**
     * Container whose children carry AttachBubbleHolder tags; the snap helpers scan it for other
     * attachments' edges and skip snapping when it is null or empty.
     */
    private ViewGroup bubbleParent;

    /**
     * Drag bounds shared by the listeners and their auto-scroll steps. Each is set on ACTION_DOWN:
     * the body drag sets MAX_LEFT, the left handle sets MIN_LEFT and MAX_LEFT, and the right
     * handle sets MIN_WIDTH and MAX_WIDTH. The matching scroll step reads them on every frame.
     */
    public int MIN_LEFT;
    public int MAX_LEFT;
    public int MIN_WIDTH;
    public int MAX_WIDTH;

    /**
     * At most one edge auto-scroll animator exists at a time; startAnimator ignores requests while
     * this is non-null, and cancelAnimator clears it.
     */
    private ValueAnimator animator;
    private CustomHScrollView scrollView;
    //自动滑动范围
    private int SCROLL_LIMIT_L = DisplayUtils.dpToPx(30);
    /**
     * Raw screen x limits past which a drag auto-scrolls instead of moving directly: within 30dp
     * of the left or right screen edge. Only the left limit can be changed, through
     * setSCROLL_LIMIT_L.
     */
    private int SCROLL_LIMIT_R = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30);

    /**
     * Finds the child views and installs only the body drag listener. The handle touch listeners
     * and all click listeners are set in initViews, so the handles respond only after
     * resetWithAttachment has run.
     */
    public AttachViewHolder(View view, TimelineListener timelineHelper, AttachBarCallback callback) {
        super(view);
        this.timelineHelper = timelineHelper;
        this.callback = callback;
        funcBtn1 = view.findViewById(R.id.func_button1);
        funcBtn2 = view.findViewById(R.id.func_button2);
        iconView = view.findViewById(R.id.icon);
        titleLabel = view.findViewById(R.id.title_label);
        pcmView = view.findViewById(R.id.pcm_view);
        frameView = view.findViewById(R.id.frame);
        view.setOnTouchListener(onAttachViewTouch);
    }

    /**
     * Width is the duration's pixel width plus 2 * MARGIN, and the left margin is the begin time's
     * pixel position. For example, if widthForTime gives 200 px for the duration and MARGIN is 30
     * px, the bar is 260 px wide. The layout params object is edited in place without calling
     * setLayoutParams.
     */
    public void initDimension(Attachment attachment) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        lp.width = timelineHelper.widthForTime(attachment.getDuration());
        lp.leftMargin = timelineHelper.widthForTime(attachment.getBeginTime());
        lp.width += 2 * MARGIN;
    }

    /**
     * Binds an attachment to a possibly recycled holder. The tags must be set before any touch:
     * every listener reads the attachment from the touched view's tag and lets the event pass when
     * the tag is null. The handle listeners read their own button's tag but resize the button's
     * parent bar.
     */
    public void resetWithAttachment(Attachment attachment) {
        this.attachment = attachment;
        itemView.setTag(attachment);
        funcBtn1.setTag(attachment);
        funcBtn2.setTag(attachment);
        initDimension(attachment);
        initViews(attachment);
    }

    /**
     * Moves the whole bar. The left margin follows the finger from its ACTION_DOWN value, is
     * clamped, and is snapped by either edge to other attachments. It is then turned into a new
     * begin time, while the duration stays unchanged.
     */
    private final View.OnTouchListener onAttachViewTouch =
            new View.OnTouchListener() {
                private float touchX;
                private float beginTouchX;
                private float prevTouchX;
                private int beginMarginLeft;
                private int beginLeft;
                private int MAX_WIDTH;
                // The lower bound for a body drag is never reassigned, so it stays 0, the start of
                // the timeline. It shadows the outer MIN_LEFT, which only the left handle sets.
                private int MIN_LEFT = 0;
                private long touchDownTime;
                private boolean hasMoved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A view with no bound attachment returns false, leaving the event unconsumed.
                    Attachment attach = (Attachment) v.getTag();
                    if (attach == null) {
                        return false;
                    }

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                    // Raw screen x keeps a fixed reference while the bar moves under the finger,
                    // and it is the same coordinate space as SCROLL_LIMIT_L and SCROLL_LIMIT_R.
                    touchX = event.getRawX();
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            prevTouchX = beginTouchX = touchX;
                            beginLeft = lp.leftMargin;
                            // Lets the right edge reach maxWidth + 2 * MARGIN. Example: maxWidth
                            // 1000 px, MARGIN 30 px and a bar 260 px wide give MAX_LEFT 800 px.
                            MAX_LEFT =
                                    timelineHelper.maxWidth()
                                            + 2 * MARGIN
                                            - lp.width;

                            hasMoved = false;
                            touchDownTime = System.currentTimeMillis();
                            // Keeps the parent from taking the gesture over, for example as its
                            // own scroll, once the bar is touched.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // A drift of more than 5dp from the down point marks the gesture as a
                            // drag, which rules out a tap on release.
                            if(Math.abs(touchX - beginTouchX) > DisplayUtils.dpToPx(5)) {
                                hasMoved = true;
                            }

                            float move = touchX - prevTouchX;
                            prevTouchX = touchX;
                            // Inside an edge zone the bar is not moved directly: moving toward
                            // that edge starts the auto-scroll animator, and the event returns
                            // early either way. A move back out of both zones cancels the
                            // animator.
                            if (touchX < SCROLL_LIMIT_L) {
                                if (move < 0) {
                                    startAnimator(createScrollListener(v, attach,true));
                                }
                                return true;
                            } else if (touchX > SCROLL_LIMIT_R) {
                                if (move > 0) {
                                    startAnimator(createScrollListener(v, attach,false));
                                }
                                return true;
                            } else {
                                cancelAnimator();
                            }

                            // The offset is measured from the down position, not from the previous
                            // event, so rounding does not build up. The auto-scroll step
                            // re-anchors beginTouchX and beginLeft, so this stays right after the
                            // timeline has scrolled.
                            int marginLeft = beginLeft + (int)(touchX - beginTouchX);
                            //边界限制
                            marginLeft = Math.max(MIN_LEFT, Math.min(MAX_LEFT, marginLeft));
                            // The margin is clamped before snapping and again after it, since a
                            // snap can pull it past either bound.
                            marginLeft = resolveLeftMargin(marginLeft, lp.width);
                            lp.leftMargin = Math.max(MIN_LEFT, Math.min(MAX_LEFT, marginLeft));
                            v.setLayoutParams(lp);
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // The begin time is derived from the final pixel margin, so it matches
                            // what is drawn.
                            attach.setBeginTime(timelineHelper.timeForWidth(lp.leftMargin));
                            callback.onAttachmentTimeChanging(attach, v, 1);
                            break;

                        case MotionEvent.ACTION_UP:
                            cancelAnimator();
                            // A release within 600 ms and without a 5dp drift counts as a tap: it
                            // goes to performClick and no time is committed.
                            if (!hasMoved && System.currentTimeMillis() - touchDownTime < 600) {
                                v.performClick();
                                return true;
                            } else {
                                // Commits the final begin time after a drag; the event is then
                                // returned as unconsumed.
                                attach.setBeginTime(timelineHelper.timeForWidth(lp.leftMargin));
                                callback.onAttachmentTimeChanged(attach);
                            }
                            return false;
                    }
                    // ACTION_DOWN, ACTION_MOVE and any action not handled above end here and
                    // consume the event.
                    return true;
                }

                // Builds the per-frame step for body auto-scroll. While the margin is strictly
                // inside (MIN_LEFT, MAX_LEFT), it shifts both the scroll view and the bar by
                // SCROLL_SPEED toward the chosen side and clips the last step to the bound. Once
                // the bound is reached, the next frame cancels the animator. Example: with
                // SCROLL_SPEED 20 px, leftMargin 15 px and a move to the left, off becomes -15 and
                // the bar lands on 0.
                private ValueAnimator.AnimatorUpdateListener createScrollListener(View v, Attachment attach, boolean left) {
                    return new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            if (lp.leftMargin > MIN_LEFT && lp.leftMargin < MAX_LEFT) {
                                int off = SCROLL_SPEED;
                                if (left) {
                                    off = -off;
                                    if (lp.leftMargin + off < MIN_LEFT) {
                                        off = MIN_LEFT - lp.leftMargin;
                                    }
                                } else {
                                    if (lp.leftMargin + off > MAX_LEFT) {
                                        off = MAX_LEFT - lp.leftMargin;
                                    }
                                }

                                scrollView.setScrollX(scrollView.getScrollX() + off);
                                lp.leftMargin += off;
                                v.setLayoutParams(lp);
                                attach.setBeginTime(timelineHelper.timeForWidth(lp.leftMargin));
                                callback.onAttachmentTimeChanging(attach, v, 1);
                                // Re-anchors the drag to the scrolled position, so when the finger
                                // leaves the edge zone the bar continues from here instead of
                                // jumping back.
                                beginTouchX = touchX;
                                beginLeft = lp.leftMargin;
                            } else {
                                cancelAnimator();
                            }
                        }
                    };
                }

                // Snaps a moved bar so that its start or its end lands on the start or end of
                // another attachment, whichever is closest under MIN_CORRECTION. Begin candidates
                // are compared with beginTime as it is updated in the loop, and end candidates
                // with endTime fixed before the loop; an end match sets the begin to the matched
                // edge minus delta. Example: begin 2_050_000, delta 1_000_000 and another
                // attachment ending at 3_020_000 give an end distance of 30_000, so the begin
                // becomes 2_020_000.
                private int resolveLeftMargin(int leftMargin, int width) {
                    long beginTime = timelineHelper.timeForWidth(leftMargin);
                    long delta = timelineHelper.timeForWidth(width - 2 * MARGIN);
                    long endTime = beginTime + delta;

                    // With no bubbles there is nothing to snap to, and the margin is only
                    // converted to time and back.
                    if (bubbleParent == null || bubbleParent.getChildCount() == 0) {
                        return timelineHelper.widthForTime(beginTime);
                    }

                    View v;
                    AttachBubbleHolder holder;
                    Attachment attachment;
                    long correct = MIN_CORRECTION;
                    for (int i = 0; i < bubbleParent.getChildCount(); i++) {
                        v = bubbleParent.getChildAt(i);
                        // The cast runs before the instanceof test, so every child's tag must be
                        // null or an AttachBubbleHolder; null tags are skipped.
                        holder = (AttachBubbleHolder) v.getTag();
                        if (holder instanceof AttachBubbleHolder == false) continue;
                        attachment = holder.attachment;
                        // Skips bubbles without an attachment, and the bubble holding this bar's
                        // own attachment, so the bar does not snap to its old position.
                        if (attachment == null || attachment.id.equals(AttachViewHolder.this.attachment.id)) continue;

                        long r = attachment.getBeginTime();
                        long temp = Math.abs(r - beginTime);
                        if (temp < correct) {
                            beginTime = r;
                            correct = temp;
                        }

                        r = attachment.getEndTime();
                        temp = Math.abs(r - beginTime);
                        if (temp < correct) {
                            beginTime = r;
                            correct = temp;
                        }

                        r = attachment.getBeginTime();
                        temp = Math.abs(r - endTime);
                        if (temp < correct) {
                            beginTime = r - delta;
                            correct = temp;
                        }

                        r = attachment.getEndTime();
                        temp = Math.abs(r - endTime);
                        if (temp < correct) {
                            beginTime = r - delta;
                            correct = temp;
                        }
                    }
                    return timelineHelper.widthForTime(beginTime);
                }
            };


    /**
     * Trims the end. The handle's parent bar keeps its left margin, and its width follows the
     * finger, clamped to [MIN_WIDTH, MAX_WIDTH] and snapped by resolveWidth. The width minus 2 *
     * MARGIN becomes the new duration.
     */
    private View.OnTouchListener onAttachRightTouch =
            new View.OnTouchListener() {
                private float touchX;
                private float beginTouchX;
                private float prevTouchX;
                private int beginWidth;
                private int beginLeft;
                private long touchDownTime;
                private boolean hasMoved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Attachment attach = (Attachment) v.getTag();
                    if (attach == null) {
                        return false;
                    }

                    // The touched view is the handle button; the bar being resized is its parent.
                    View layout = (View) v.getParent();
                    ViewGroup.MarginLayoutParams lpParent = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
                    touchX = event.getRawX();
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        beginTouchX = touchX;
                        beginWidth = lpParent.width;

                        // The shortest bar holds MIN_DURATION. The longest keeps the right edge at
                        // maxWidth + 2 * MARGIN, measured from the current left margin.
                        MIN_WIDTH =
                                timelineHelper.widthForTime(MIN_DURATION)
                                        + MARGIN * 2;
                        //两种边界
                        MAX_WIDTH =
                                timelineHelper.maxWidth()
                                        + 2 * MARGIN
                                        - lpParent.leftMargin;
                        // A sound cannot run past the end of its source. The source left after
                        // srcBeginTime, divided by the playback speed, caps the width, and it
                        // becomes the minimum when it is shorter than MIN_DURATION. Example:
                        // totalDuration 5_000_000, srcBeginTime 1_000_000 and speed 2 give
                        // srcDuration 2_000_000.
                        if (attach.attachmentType == AttachmentType.ATTACHMENT_SOUND){
                            SoundAttachment soundAttachment = (SoundAttachment)attach;
                            long srcDuration = (long)((soundAttachment.totalDuration - soundAttachment.srcBeginTime)/soundAttachment.speed);
                            MIN_WIDTH = timelineHelper.widthForTime(Math.min(srcDuration,MIN_DURATION))+ MARGIN * 2;
                            MAX_WIDTH = Math.min(MAX_WIDTH,timelineHelper.widthForTime(srcDuration)+ MARGIN * 2);
                        }

                        hasMoved = false;
                        touchDownTime = System.currentTimeMillis();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // The start of a right trim (mode 2) is reported already on ACTION_DOWN.
                        callback.onAttachmentTimeChanging(attach, layout, 2);
                    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if(Math.abs(touchX - beginTouchX) > DisplayUtils.dpToPx(5)) {
                            hasMoved = true;
                        }

                        float move = touchX - prevTouchX;
                        prevTouchX = touchX;
                        if (touchX < SCROLL_LIMIT_L) {
                            if (move < 0) {
                                startAnimator(createScrollListener(layout, attach,true));
                            }
                            return true;
                        } else if (touchX > SCROLL_LIMIT_R) {
                            if (move > 0) {
                                startAnimator(createScrollListener(layout, attach,false));
                            }
                            return true;
                        } else {
                            cancelAnimator();
                        }

                        // The width follows the finger relative to the width at ACTION_DOWN.
                        int right = beginWidth + (int)(touchX - beginTouchX);
                        //边界限制
                        right = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, right));
                        // resolveWidth may move the end onto a nearby attachment edge, and its
                        // result is not clamped again.
                        int width = resolveWidth(lpParent.leftMargin, right);
                        lpParent.width = width;

                        layout.setLayoutParams(lpParent);
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        attach.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));
                        callback.onAttachmentTimeChanging(attach, layout, 2);
                    }else {
                        cancelAnimator();
                        attach.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));
                        callback.onAttachmentTimeChanged(attach);

                        if (event.getAction() == MotionEvent.ACTION_UP && !hasMoved && System.currentTimeMillis() - touchDownTime < 600) {
                            // On a bar narrower than 35dp, the tap is delivered to the bar instead
                            // of the handle button.
                            if(layout.getWidth() < DisplayUtils.dpToPx(35)){
                                layout.performClick();
                            }else {
                                v.performClick();
                            }
                            return true;
                        }
                        return false;
                    }
                    return true;
                }

                // Auto-scroll step for the right handle. Each frame it changes the width by
                // SCROLL_SPEED while the width is strictly inside (MIN_WIDTH, MAX_WIDTH), and it
                // scrolls the timeline by the same amount. It clips the final step to the bound
                // and cancels the animator once a bound is hit.
                private ValueAnimator.AnimatorUpdateListener createScrollListener(View v, Attachment attach, boolean left) {
                    return new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.LayoutParams lp = v.getLayoutParams();
                            if (lp.width > MIN_WIDTH && lp.width < MAX_WIDTH) {
                                int off = SCROLL_SPEED;
                                if (left) {
                                    off = -off;
                                    if (lp.width + off < MIN_WIDTH) {
                                        off = MIN_WIDTH - lp.width;
                                    }
                                } else {
                                    if (lp.width + off > MAX_WIDTH) {
                                        off = MAX_WIDTH - lp.width;
                                    }
                                }

                                scrollView.setScrollX(scrollView.getScrollX() + off);
                                lp.width += off;
                                v.setLayoutParams(lp);
                                attach.setDuration(timelineHelper.timeForWidth(lp.width - 2 * MARGIN));
                                callback.onAttachmentTimeChanging(attach, v, 2);
                                // Re-anchors beginWidth to the scrolled width, so a later move
                                // continues from it.
                                beginTouchX = touchX;
                                beginWidth = lp.width;
                            } else {
                                cancelAnimator();
                            }
                        }
                    };
                }
            };

    /**
     * Trims the start while the right edge stays fixed at BEGIN_RIGHT, so moving the left margin
     * changes the begin time and the width together. For a sound, the source start moves with the
     * left edge so that the same source end is kept, and the waveform strip is re-padded.
     */
    private View.OnTouchListener onAttachLeftTouch =
            new View.OnTouchListener() {
                private float touchX;
                private float beginTouchX;
                private float prevTouchX;
                private long touchDownTime;
                private boolean hasMoved;

                private int beginLeft;
                private int beginWidth;
                // Right edge of the bar in pixels at ACTION_DOWN; the width is recomputed as
                // BEGIN_RIGHT minus the left margin after every move.
                private int BEGIN_RIGHT;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Attachment attach = (Attachment) v.getTag();
                    if (attach == null) {
                        return false;
                    }
                    View layout = (View) v.getParent();
                    ViewGroup.MarginLayoutParams lpParent = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                    touchX = event.getRawX();

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        beginTouchX = touchX;
                        beginLeft = lpParent.leftMargin;

                        BEGIN_RIGHT = beginLeft + lpParent.width;
                        MIN_LEFT = 0;
                        // Keeps at least MIN_DURATION between the left margin and the fixed right
                        // edge. Example: BEGIN_RIGHT 900 px, MIN_DURATION mapping to 100 px and
                        // MARGIN 30 px give MAX_LEFT 740 px.
                        MAX_LEFT =
                                BEGIN_RIGHT
                                        - timelineHelper.widthForTime(MIN_DURATION)
                                        - 2 * MARGIN;

                        // For a sound, MIN_LEFT is raised so that the bar never gets wider than
                        // the whole source divided by speed. The minimum length drops to that
                        // source length when it is shorter than MIN_DURATION.
                        if (attach.attachmentType == AttachmentType.ATTACHMENT_SOUND) {
                            SoundAttachment soundAttachment = (SoundAttachment) attach;
                            long tempDuration = (long) (soundAttachment.totalDuration / soundAttachment.speed);

                            //边界限制
                            MIN_LEFT =
                                    Math.max(
                                            MIN_LEFT,
                                            BEGIN_RIGHT
                                                    - timelineHelper.widthForTime(tempDuration)
                                                    - 2 * MARGIN);
                            MAX_LEFT = BEGIN_RIGHT
                                    - timelineHelper.widthForTime(Math.min(tempDuration, MIN_DURATION))
                                    - 2 * MARGIN;
                        }

                        hasMoved = false;
                        touchDownTime = System.currentTimeMillis();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        callback.onAttachmentTimeChanging(attach, layout, 0);

                    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        if(Math.abs(touchX - beginTouchX) > DisplayUtils.dpToPx(5)) {
                            hasMoved = true;
                        }

                        float move = touchX - prevTouchX;
                        prevTouchX = touchX;
                        if (touchX < SCROLL_LIMIT_L) {
                            if (move < 0) {
                                startAnimator(createScrollListener(layout, attach, true));
                            }
                            return true;
                        } else if (touchX > SCROLL_LIMIT_R) {
                            if (move > 0) {
                                startAnimator(createScrollListener(layout, attach, false));
                            }
                            return true;
                        } else {
                            cancelAnimator();
                        }

                        int marginLeft = beginLeft + (int)(touchX - beginTouchX);
                        //边界限制
                        marginLeft = Math.max(MIN_LEFT, Math.min(MAX_LEFT, marginLeft));
                        // Only the begin edge snaps here, to other attachments' starts and ends,
                        // through the one-argument resolveLeftMargin; the result is not clamped
                        // again.
                        marginLeft = resolveLeftMargin(marginLeft);
                        lpParent.leftMargin = marginLeft;
                        lpParent.width = BEGIN_RIGHT - lpParent.leftMargin;
                        layout.setLayoutParams(lpParent);
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        attach.setBeginTime(timelineHelper.timeForWidth(lpParent.leftMargin));

                        if (attach.attachmentType == AttachmentType.ATTACHMENT_SOUND) {

                            SoundAttachment soundAttachment = (SoundAttachment) attach;
                            // srcEnd is read before setDuration, and srcBeginTime is then rebuilt
                            // as srcEnd minus the srcDuration read after that call, never below 0.
                            // The waveform keeps the full source width, and its left padding is
                            // MARGIN minus the pixel width of srcBeginTime. Example: MARGIN 30 px
                            // with srcBeginTime at 120 px gives padding -90 px.
                            long srcEnd = soundAttachment.srcBeginTime + soundAttachment.srcDuration;
                            soundAttachment.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));

                            soundAttachment.srcBeginTime = Math.max(0, srcEnd - soundAttachment.srcDuration);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pcmView.getLayoutParams();
                            lp.width = timelineHelper.widthForTime(soundAttachment.totalDuration);
                            pcmView.setPadding(MARGIN - timelineHelper.widthForTime(soundAttachment.srcBeginTime), 0, 0, 0);
                            pcmView.setLayoutParams(lp);
                        } else {
                            attach.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));
                        }
                        callback.onAttachmentTimeChanging(attach, layout, 0);
                    }else {
                        cancelAnimator();
                        attach.setBeginTime(timelineHelper.timeForWidth(lpParent.leftMargin));
                        if (attach.attachmentType == AttachmentType.ATTACHMENT_SOUND) {

                            SoundAttachment soundAttachment = (SoundAttachment) attach;
                            long srcEnd = soundAttachment.srcBeginTime + soundAttachment.srcDuration;
                            soundAttachment.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));

                            soundAttachment.srcBeginTime = Math.max(0, srcEnd - soundAttachment.srcDuration);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pcmView.getLayoutParams();
                            lp.width = timelineHelper.widthForTime(soundAttachment.totalDuration);
                            pcmView.setPadding(MARGIN - timelineHelper.widthForTime(soundAttachment.srcBeginTime), 0, 0, 0);
                            pcmView.setLayoutParams(lp);
                        } else {
                            attach.setDuration(timelineHelper.timeForWidth(lpParent.width - 2 * MARGIN));
                        }
                        callback.onAttachmentTimeChanged(attach);

                        if (event.getAction() == MotionEvent.ACTION_UP && !hasMoved && System.currentTimeMillis() - touchDownTime < 600) {
                            if(layout.getWidth() < DisplayUtils.dpToPx(35)){
                                layout.performClick();
                            }else {
                                v.performClick();
                            }
                            return true;
                        }
                        return false;
                    }
                    return true;
                }

                // Auto-scroll step for the left handle. It steps the margin like the body drag,
                // but it recomputes the width from BEGIN_RIGHT each frame. It also updates the
                // duration and, for a sound, the source start and waveform padding, exactly as a
                // manual move does.
                private ValueAnimator.AnimatorUpdateListener createScrollListener(View v, Attachment attach, boolean left) {
                    return new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            if (lp.leftMargin > MIN_LEFT && lp.leftMargin < MAX_LEFT) {
                                int off = SCROLL_SPEED;
                                if (left) {
                                    off = -off;
                                    if (lp.leftMargin + off < MIN_LEFT) {
                                        off = MIN_LEFT - lp.leftMargin;
                                    }
                                } else {
                                    if (lp.leftMargin + off > MAX_LEFT) {
                                        off = MAX_LEFT - lp.leftMargin;
                                    }
                                }

                                scrollView.setScrollX(scrollView.getScrollX() + off);
                                lp.leftMargin += off;
                                lp.width = BEGIN_RIGHT - lp.leftMargin;
                                v.setLayoutParams(lp);
                                attach.setBeginTime(timelineHelper.timeForWidth(lp.leftMargin));
                                if (attach.attachmentType == AttachmentType.ATTACHMENT_SOUND) {
                                    SoundAttachment soundAttachment = (SoundAttachment) attach;
                                    long srcEnd = soundAttachment.srcBeginTime + soundAttachment.srcDuration;
                                    soundAttachment.setDuration(timelineHelper.timeForWidth(lp.width - 2 * MARGIN));
                                    soundAttachment.srcBeginTime = Math.max(0, srcEnd - soundAttachment.srcDuration);
                                    ViewGroup.MarginLayoutParams plp = (ViewGroup.MarginLayoutParams) pcmView.getLayoutParams();
                                    plp.width = timelineHelper.widthForTime(soundAttachment.totalDuration);
                                    pcmView.setPadding(MARGIN - timelineHelper.widthForTime(soundAttachment.srcBeginTime), 0, 0, 0);
                                    pcmView.setLayoutParams(plp);
                                }else {
                                    attach.setDuration(timelineHelper.timeForWidth(lp.width - 2 * MARGIN));
                                }
                                callback.onAttachmentTimeChanging(attach, v, 0);
                                beginTouchX = touchX;
                                beginLeft = lp.leftMargin;
                            } else {
                                cancelAnimator();
                            }
                        }
                    };
                }
            };


    /**
     * Disables the tapped view for 100 ms so that rapid repeat clicks are dropped, then reports
     * the attachment taken from the view's tag.
     */
    private final View.OnClickListener onAttachViewClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 100);

            if (callback != null) {
                callback.onAttachmentClick((Attachment) view.getTag());
            }
        }
    };

    /**
     * Styles the bar by attachment type and wires the handles: funcBtn1 trims the start and
     * funcBtn2 trims the end. The two buttons and the bar all report taps through
     * onAttachViewClick.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(Attachment Attachment) {
        funcBtn1.setVisibility(View.VISIBLE);

        funcBtn2.setSelected(true);

        funcBtn1.setOnTouchListener(onAttachLeftTouch);
        funcBtn2.setOnTouchListener(onAttachRightTouch);
        funcBtn1.setOnClickListener(onAttachViewClick);
        funcBtn2.setOnClickListener(onAttachViewClick);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)pcmView.getLayoutParams();
        // Only sound replaces MATCH_PARENT with the full source width.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        float[] lines = null;
        // A sticker is cast straight to TextSticker, so every sticker attachment reaching here
        // must be a TextSticker.
        if(Attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER){//文字贴图
            StickerAttachment attach = (StickerAttachment) Attachment;
            pcmView.setBackgroundColor(itemView.getResources().getColor(R.color.attach_text));
            TextSticker textSticker = (TextSticker)attach;
            titleLabel.setText(textSticker.text);
            iconView.setVisibility(View.GONE);
            funcBtn1.setImageResource(R.drawable.icon_text_left);
            funcBtn2.setImageResource(R.drawable.icon_text_right);

        }else if(Attachment.attachmentType == AttachmentType.ATTACHMENT_SOUND){//音乐---------------------------------------
            iconView.setVisibility(View.VISIBLE);
            pcmView.setBackgroundColor(0XFF577CD7);
            SoundAttachment attach = (SoundAttachment) Attachment;
            titleLabel.setText(attach.soundName);
            funcBtn1.setImageResource(R.drawable.icon_music_left);
            funcBtn2.setImageResource(R.drawable.icon_music_right);
            lines = attach.lines;
            //音乐特别处理
            lp.width = timelineHelper.widthForTime(attach.totalDuration)+2* MARGIN;
            // The waveform strip spans the whole source plus both margins, and a negative left
            // padding hides the source before srcBeginTime. Example: MARGIN 30 px with
            // srcBeginTime at 80 px gives padding -50 px.
            pcmView.setPadding(MARGIN - timelineHelper.widthForTime(attach.srcBeginTime), 0, 0, 0);

        }else if(Attachment.attachmentType == AttachmentType.ATTACHMENT_LOGO){//logo
            pcmView.setBackgroundColor(itemView.getResources().getColor(R.color.attach_logo));
            titleLabel.setText("Logo");
            iconView.setVisibility(View.GONE);
            funcBtn1.setImageResource(R.drawable.icon_logo_left);
            funcBtn2.setImageResource(R.drawable.icon_logo_right);
        }
        pcmView.setLayoutParams(lp);
        // setLines receives null for every type but sound.
        pcmView.setLines(lines);
        itemView.setOnClickListener(onAttachViewClick);
    }

    /**
     * Snaps only the begin time; the left-handle trim uses this. Among other attachments' starts
     * and ends, the one closest to the begin within MIN_CORRECTION wins, and each comparison uses
     * the begin as already snapped in the loop. Example: a begin of 4_030_000 and another
     * attachment starting at 4_000_000 give 4_000_000.
     */
    private int resolveLeftMargin(int leftMargin) {
        long beginTime = timelineHelper.timeForWidth(leftMargin);

        if (bubbleParent == null || bubbleParent.getChildCount() == 0) {
            return timelineHelper.widthForTime(beginTime);
        }

        View v;
        AttachBubbleHolder holder;
        Attachment attachment;
        long correct = MIN_CORRECTION;
        for (int i = 0; i < bubbleParent.getChildCount(); i++) {
            v = bubbleParent.getChildAt(i);
            holder = (AttachBubbleHolder) v.getTag();
            if (holder instanceof AttachBubbleHolder == false) continue;
            attachment = holder.attachment;
            if (attachment == null || attachment.id.equals(this.attachment.id)) continue;

            long r = attachment.getBeginTime();
            long temp = Math.abs(r - beginTime);
            if (temp < correct) {
                beginTime = r;
                correct = temp;
            }

            r = attachment.getEndTime();
            temp = Math.abs(r - beginTime);
            if (temp < correct) {
                beginTime = r;
                correct = temp;
            }
        }

        return timelineHelper.widthForTime(beginTime);
    }

    /**
     * Same search as the body drag's private version: it snaps by the start, or by the end with
     * the begin set to the matched edge minus delta, so the bar's duration is kept.
     */
    public int resolveLeftMargin(int leftMargin, int width) {
        long beginTime = timelineHelper.timeForWidth(leftMargin);
        long delta = timelineHelper.timeForWidth(width - 2 * MARGIN);
        long endTime = beginTime + delta;

        if (bubbleParent == null || bubbleParent.getChildCount() == 0) {
            return timelineHelper.widthForTime(beginTime);
        }

        View v;
        AttachBubbleHolder holder;
        Attachment attachment;
        long correct = MIN_CORRECTION;
        for (int i = 0; i < bubbleParent.getChildCount(); i++) {
            v = bubbleParent.getChildAt(i);
            holder = (AttachBubbleHolder) v.getTag();
            if (holder instanceof AttachBubbleHolder == false) continue;
            attachment = holder.attachment;
            if (attachment == null || attachment.id.equals(this.attachment.id)) continue;

            long r = attachment.getBeginTime();
            long temp = Math.abs(r - beginTime);
            if (temp < correct) {
                beginTime = r;
                correct = temp;
            }

            r = attachment.getEndTime();
            temp = Math.abs(r - beginTime);
            if (temp < correct) {
                beginTime = r;
                correct = temp;
            }

            r = attachment.getBeginTime();
            temp = Math.abs(r - endTime);
            if (temp < correct) {
                beginTime = r - delta;
                correct = temp;
            }

            r = attachment.getEndTime();
            temp = Math.abs(r - endTime);
            if (temp < correct) {
                beginTime = r - delta;
                correct = temp;
            }
        }
        return timelineHelper.widthForTime(beginTime);
    }

    /**
     * Starts an effectively endless animator whose only job is to call the listener once per
     * frame; its values are ignored. While one is running, a new listener is dropped, so the first
     * direction chosen lasts until cancelAnimator.
     */
    private void startAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, Integer.MAX_VALUE);
            animator.setDuration(Integer.MAX_VALUE);
            animator.addUpdateListener(listener);
            animator.start();
        }
    }

    /**
     * Cancels and forgets the animator, so the next entry into an edge zone can start a fresh one.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void setBubbleParent(ViewGroup bubbleParent) {
        this.bubbleParent = bubbleParent;
    }

    /**
     * Snaps the end of a bar to the nearest start or end of another attachment within
     * MIN_CORRECTION, keeping the start, and returns the width including 2 * MARGIN. endTime stays
     * fixed through the loop while correct shrinks, so the closest edge overall wins. Example:
     * begin 1_000_000, duration 2_060_000 and another attachment starting at 3_000_000 give a
     * distance of 60_000, so the duration becomes 2_000_000.
     */
    public int resolveWidth(int leftMargin, int width) {
        long beginTime = timelineHelper.timeForWidth(leftMargin);
        long duration = timelineHelper.timeForWidth(width - 2 * MARGIN);
        long endTime = beginTime + duration;
        int newWidth;
        // With no bubbles, the width is only converted to a duration and back.
        if (bubbleParent == null || bubbleParent.getChildCount() == 0) {
            newWidth = timelineHelper.widthForTime(duration);
            return newWidth + 2 * MARGIN;
        }

        View v;
        AttachBubbleHolder holder;
        Attachment attachment;
        long correct = MIN_CORRECTION;
        for (int i = 0; i < bubbleParent.getChildCount(); i++) {
            v = bubbleParent.getChildAt(i);
            holder = (AttachBubbleHolder) v.getTag();
            if (holder instanceof AttachBubbleHolder == false) continue;
            attachment = holder.attachment;
            if (attachment == null || attachment.id.equals(this.attachment.id)) continue;

            long r = attachment.getBeginTime();
            long temp = Math.abs(r - endTime);
            if (temp < correct) {
                duration = r - beginTime;
                correct = temp;
            }

            r = attachment.getEndTime();
            temp = Math.abs(r - endTime);
            if (temp < correct) {
                duration = r - beginTime;
                correct = temp;
            }
        }
        newWidth = timelineHelper.widthForTime(duration);
        return newWidth + 2 * MARGIN;
    }

    public void setScrollView(CustomHScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Overrides the left auto-scroll zone; the right zone stays 30dp from the screen's right edge.
     */
    public void setSCROLL_LIMIT_L(int SCROLL_LIMIT_L) {
        this.SCROLL_LIMIT_L = SCROLL_LIMIT_L;
    }
}
