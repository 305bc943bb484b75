/*
 * Builds and positions one timeline bubble for an attachment inside the bar. Its container spans
 * the attachment's time range, widened by half a bubble-area width on each side. The icon, label
 * and music icon slide along the container so they stay at least a fixed margin from the screen's
 * left edge while the range scrolls past. The container's tag points back to its holder, which is
 * how adjustHeight, getNearestView and the bar map sibling views to holders. Overlapping bubbles
 * are stacked by giving each a taller line height, and selecting a bubble brings it to the front
 * of the parent's children.
 */
package com.garviria.animatedstory.attachment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.view.BuddleLineView;
import com.garviria.instories.R;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.instories.util.DisplayUtils;

import app.util.TimelineListener;

public class AttachBubbleHolder {
    public Attachment attachment;

    public FrameLayout rlBuddle;
    public BuddleLineView buddleLineView;
    public ImageView ivBubbleDuration;
    public TextView bubbleArea;
    public ImageView musicIcon;
    public FrameLayout parent;
    public FrameLayout container;

    /**
     * The minimum distance in pixels, converted from 60dp, that the icon keeps from the left edge
     * of the screen.
     */
    public static final int MIN_MARGIN_SCRRNE = DisplayUtils.dpToPx(60.0F);
    private float prex;
    private float preScrollx;
    private TimelineListener timelineHelper;
    /**
     * Raw pixel step between the line heights of stacked bubbles.
     */
    public static final int overlayUpOffset = 10;

    /**
     * The container is added to the parent before resetDimension runs, so it already carries the
     * FrameLayout layout params that resetDimension casts to MarginLayoutParams.
     */
    public AttachBubbleHolder(FrameLayout parent,
                              Attachment attachment,
                              TimelineListener timelineHelper,
                              AttachBubbleClickListener bubbleClickListener) {
        this.parent = parent;
        this.attachment = attachment;
        this.timelineHelper = timelineHelper;
        container = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_bubble, null);
        container.setTag(this);
        parent.addView(container);


        ivBubbleDuration = container.findViewById(R.id.iv_bubble_duration);
        rlBuddle = container.findViewById(R.id.rl_buddle);
        musicIcon = container.findViewById(R.id.music_icon);
        buddleLineView = container.findViewById(R.id.buddle_line);
        bubbleArea = container.findViewById(R.id.bubble_area);
        // Only the label area reacts to clicks, not the whole container.
        bubbleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleClickListener != null) {
                    bubbleClickListener.onBubbleClick(AttachBubbleHolder.this);
                }
            }
        });

        resetDimension();
        resetViews();
    }

    /**
     * Walks the parent's children from front to back, this container included. Each child whose x
     * lies within half a bubble-area width of this one's receives the running line height, which
     * then grows by overlayUpOffset. With minHeight 40 the heights go 40, 50, 60; the step to 70
     * exceeds 60, so the next overlapping bubble gets 40 when clearAfter is true, or stays at 60
     * otherwise.
     */
    public void adjustHeight(boolean clearAfter) {
        int doubleArear = parent.getResources().getDimensionPixelSize(R.dimen.bubble_area_width);
        int singleArea = doubleArear / 2;
        float currentX = container.getX() + singleArea;
        int minHeight = parent.getResources().getDimensionPixelSize(R.dimen.min_bubble_height);
        int top = minHeight;
        for (int i = parent.getChildCount() - 1; i > -1; i--) {
            View child = parent.getChildAt(i);
            float otherX = child.getX() + singleArea;
            if (Math.abs((otherX - currentX)) < singleArea * 1f) {
                AttachBubbleHolder holder = (AttachBubbleHolder) child.getTag();
                ViewGroup.LayoutParams layoutParams = holder.rlBuddle.getLayoutParams();
                layoutParams.height = top;
                holder.rlBuddle.setLayoutParams(layoutParams);
                top += overlayUpOffset;
                if (top > (minHeight + overlayUpOffset * 2)) {
                    if (clearAfter) {
                        top  = minHeight;
                    } else {
                        top = minHeight + overlayUpOffset * 2;
                    }
                }
            }
        }
    }

    /**
     * Compares on-screen positions of the label areas, because setX shifts each label inside its
     * container. Returns the front-most other child whose label is within half a bubble-area width
     * of this one's, or null if there is none.
     */
    public View getNearestView() {
        int doubleArear = parent.getResources().getDimensionPixelSize(R.dimen.bubble_area_width);
        int singleArea = doubleArear / 2;
        int[] pos = new int[2];
        bubbleArea.getLocationOnScreen(pos);
        float currentX = pos[0] + singleArea;
        for (int i = parent.getChildCount() - 1; i > -1; i--) {
            View child = parent.getChildAt(i);
            child.findViewById(R.id.bubble_area).getLocationOnScreen(pos);
            float otherX = pos[0] + singleArea;
            if (child != container && Math.abs((otherX - currentX)) < singleArea * 1f) {
                return child;
            }
        }
        return null;
    }


    /**
     * Example: with an area width of 40 the offset is 20. A begin width of 300 and a duration
     * width of 100 give leftMargin 280 and width 140, centring half a bubble on each end of the
     * range.
     */
    public void resetDimension() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.leftMargin = timelineHelper.widthForTime(attachment.getBeginTime());
        params.width = timelineHelper.widthForTime(attachment.getDuration());

        int singleBubbleWidth = parent.getResources().getDimensionPixelSize(R.dimen.bubble_area_width);
        int offsetLeft = singleBubbleWidth / 2;
        params.leftMargin -= offsetLeft;
        params.width += offsetLeft * 2;
        container.setLayoutParams(params);

        // ivBubbleDuration的x坐标
        int targetX1 = timelineHelper.widthForTime(attachment.getBeginTime() - timelineHelper.getCurrentTime()) + DisplayUtils.getScreenWidth() / 2 - offsetLeft;
        // Before this line the value is the container's left edge on screen. Subtracting it from
        // the margin gives how far the icon must shift to sit at that margin, clamped between 0
        // and the duration width. Example: screen 1080, margin 180, begin minus current time equal
        // to -600 pixels: left edge is -600 + 540 - 20 = -80, so the shift is 260, clamped to 100.
        targetX1 = MIN_MARGIN_SCRRNE - targetX1;
        targetX1 = Math.min(targetX1, params.width - offsetLeft * 2);
        targetX1 = Math.max(0, targetX1);

        ivBubbleDuration.setX(targetX1);
        bubbleArea.setX(targetX1);
        musicIcon.setX(targetX1);

        adjustHeight(false);
        String msg = "resetDimension: " + targetX1;
    }

    /**
     * The same clamped shift as resetDimension, but the screen position comes from the scroll
     * offset instead of the current time.
     */
    public void resetIvBuddleDimension(float scrollx) {
        timelineHelper.getCurrentTime();

        int durationWidth = timelineHelper.widthForTime(attachment.getDuration());

        int singleBubbleWidth = parent.getResources().getDimensionPixelSize(R.dimen.bubble_area_width);

        int offsetLeft = singleBubbleWidth / 2;

        float targetX1 = timelineHelper.widthForTime(attachment.getBeginTime()) - scrollx + DisplayUtils.getScreenWidth() / 2 - offsetLeft;

        targetX1 = MIN_MARGIN_SCRRNE - targetX1;
        targetX1 = Math.min(targetX1, durationWidth);
        targetX1 = Math.max(0, targetX1);
        ivBubbleDuration.setX(targetX1);
        bubbleArea.setX(targetX1);
        musicIcon.setX(targetX1);
    }

    /**
     * Sets icon, line colour, label and visibility by type, so other attachment types leave these
     * views unchanged. A sound attachment with an empty file path is hidden.
     */
    public void resetViews() {
        if (attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
            container.setVisibility(View.VISIBLE);
            ivBubbleDuration.setImageResource(R.drawable.selector_animation__text_icon);
            musicIcon.setVisibility(View.INVISIBLE);
            buddleLineView.setColor(ContextCompat.getColor(AppContextHolder.context, R.color.attach_text));
            // Sticker-type attachments must be TextSticker instances. The label shows the first
            // character of the text, or T when the text is empty.
            TextSticker textSticker = (TextSticker) attachment;
            if (!TextUtils.isEmpty(textSticker.text)){
                bubbleArea.setText(textSticker.text.substring(0,1));
            }else {
                bubbleArea.setText("T");
            }


        } else if (attachment.attachmentType == AttachmentType.ATTACHMENT_SOUND) {
            if (TextUtils.isEmpty(((SoundAttachment)attachment).filepath)){
                container.setVisibility(View.GONE);
            }else {
                container.setVisibility(View.VISIBLE);
            }
            ivBubbleDuration.setImageResource(R.drawable.selector_animation__music_icon);
            musicIcon.setVisibility(View.VISIBLE);
            buddleLineView.setColor(ContextCompat.getColor(AppContextHolder.context, R.color.attach_sound));
            bubbleArea.setText(null);
        } else if (attachment.attachmentType == AttachmentType.ATTACHMENT_LOGO) {
            container.setVisibility(View.VISIBLE);
            ivBubbleDuration.setImageResource(R.drawable.selector_logo_bubble);
            musicIcon.setVisibility(View.INVISIBLE);
            buddleLineView.setColor(ContextCompat.getColor(AppContextHolder.context, R.color.attach_logo));
            bubbleArea.setText("L");
        }
    }

    public void resetWithAttachment(Attachment attachment) {
        this.attachment = attachment;
        resetDimension();
        resetViews();
    }

    /**
     * Children are copied first because bringToFront reorders the parent during the loop. Bringing
     * every other child forward in its original order leaves this container at index 0 and keeps
     * the others' relative order.
     */
    public void sendToBack() {
        int childCount = parent.getChildCount();
        View[] views = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            views[i] = parent.getChildAt(i);
        }
        for (int i = 0; i < childCount; i++) {
            if (views[i] != container) {
                views[i].bringToFront();
            }
        }
    }

    /**
     * Selecting moves the container to the front unless it is already last, then restacks heights.
     * Deselecting leaves the order as it is. Sound bubbles keep their label colour in both states.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            // 选中的提前
            if (parent.indexOfChild(container) < parent.getChildCount() - 1) {
                container.bringToFront();
            }

            ivBubbleDuration.setSelected(true);
            musicIcon.setSelected(true);
            if (attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                bubbleArea.setTextColor(Color.parseColor("#f9f9f9"));
            } else if (attachment.attachmentType == AttachmentType.ATTACHMENT_LOGO) {
                bubbleArea.setTextColor(Color.parseColor("#f9f9f9"));
            }
            adjustHeight(false);
        } else {
            ivBubbleDuration.setSelected(false);
            musicIcon.setSelected(false);
            if (attachment.attachmentType == AttachmentType.ATTACHMENT_STICKER) {
                bubbleArea.setTextColor(Color.parseColor("#8740D8"));
            } else if (attachment.attachmentType == AttachmentType.ATTACHMENT_LOGO) {
                bubbleArea.setTextColor(Color.parseColor("#8740D8"));
            }
        }
    }

    public interface AttachBubbleClickListener {
        void onBubbleClick(AttachBubbleHolder holder);
    }
}
