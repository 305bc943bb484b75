/*
 * Lays out one bubble per attachment along a timeline, tracks which bubble is selected, and shows
 * one shared detail holder for the selected attachment. Attachments are kept in an ordered list,
 * and their bubble holders sit in a SparseArray keyed by attachment id. Adding, replacing and
 * deleting update both structures together and occupy or recycle ids through Attachment. init must
 * run before any other method, because it creates the list and stores the callback, timeline
 * listener and container that holders are built with. Every selection change goes through
 * selectHolder, which switches the selected look and then refills or hides the detail holder.
 */
package com.garviria.animatedstory.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.view.CustomHScrollView;
import com.garviria.instories.R;

import app.util.TimelineListener;

import java.util.ArrayList;
import java.util.List;

public class AttachBar extends FrameLayout implements AttachBubbleHolder.AttachBubbleClickListener {
    private AttachBarCallback callback;

    private List<Attachment> attachments;

    /**
     * The bubble currently selected, or null when nothing is selected.
     */
    private AttachBubbleHolder curBubbleHolder;
    private TimelineListener timelineHelper;

    /**
     * Created on the first non-null selection and reused for every later attachment; when the
     * selection clears it is hidden, not removed.
     */
    private AttachViewHolder onlyAttachHolder;

    /**
     * Keyed by attachment id, so valueAt walks holders in ascending id order, not in the order of
     * the attachments list.
     */
    private SparseArray<AttachBubbleHolder> holders = new SparseArray<>();

    /**
     * Set in init; the detail holder's view is added here, not to this bar.
     */
    private FrameLayout bubbleContainer;

    public AttachBar(@NonNull Context context) {
        super(context);
    }

    public AttachBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null attachment only hides the detail holder; otherwise the holder is inflated on first
     * use, refilled with the attachment and made visible.
     */
    private void resetAttachHolder(Attachment attachment) {
        if (attachment == null) {
            if (onlyAttachHolder != null) {
                onlyAttachHolder.itemView.setVisibility(GONE);
            }
            return;
        }
        if (onlyAttachHolder == null) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_attach_view, null, false);

            onlyAttachHolder = new AttachViewHolder(itemView, timelineHelper, callback);
            // The great-grandparent is cast to CustomHScrollView, so the bar must sit exactly
            // three levels below that scroll view.
            onlyAttachHolder.setScrollView((CustomHScrollView) getParent().getParent().getParent());
            onlyAttachHolder.setBubbleParent(AttachBar.this);
            bubbleContainer.addView(itemView);
        }
        onlyAttachHolder.resetWithAttachment(attachment);
        onlyAttachHolder.itemView.setVisibility(VISIBLE);
    }

    /**
     * Selecting the holder that is already current reapplies its selected state and refreshes the
     * detail holder, which is why other methods call selectHolder(curBubbleHolder) after a change.
     * A different holder deselects the old one first, and null clears the selection and hides the
     * detail holder.
     */
    private void selectHolder(AttachBubbleHolder holder) {
        if (curBubbleHolder == holder) {
            if (curBubbleHolder != null) {
                curBubbleHolder.setSelected(true);
            }
            resetAttachHolder(curBubbleHolder != null ? curBubbleHolder.attachment : null);
            return;
        }
        if (curBubbleHolder != null) {
            curBubbleHolder.setSelected(false);
        }
        if (holder != null) {
            holder.setSelected(true);
        }
        this.curBubbleHolder = holder;

        resetAttachHolder(curBubbleHolder != null ? curBubbleHolder.attachment : null);
    }

    /**
     * A negative index appends to the list. The new holder adds its own view to this bar, but no
     * selection or height adjustment happens here. A repeated id replaces the previous map entry.
     */
    public void addAttachment(int index, Attachment attachment) {
        Attachment.occupyId(attachment.id);
        if (index < 0) {
            attachments.add(attachment);
        } else {
            attachments.add(index, attachment);
        }
        AttachBubbleHolder holder = new AttachBubbleHolder(this, attachment,
                timelineHelper, this);
        holders.put(attachment.id, holder);
    }

    public void addAttachment(Attachment attachment) {
        addAttachment(-1, attachment);
    }

    /**
     * Passes true so each stack of overlapping bubbles wraps back to the minimum height instead of
     * staying at the cap.
     */
    public void adjustAllHeight() {
        for (int i = 0; i < holders.size(); i++) {
            AttachBubbleHolder holder = holders.valueAt(i);
            holder.adjustHeight(true);
        }
    }

    /**
     * Returns the attachment's former list position, or -1 for null or an unlisted attachment. The
     * id is recycled even when the attachment is not found. If the deleted bubble was selected,
     * the selection clears and the final selectHolder hides the detail holder.
     */
    public int deleteAttachment(Attachment attachment) {
        if (attachment == null) {
            return -1;
        }
        Attachment.recycleId(attachment.id);

        int idx = attachments.indexOf(attachment);
        if (idx > -1) {
            attachments.remove(idx);
        }

        AttachBubbleHolder holder = holders.get(attachment.id);
        holders.remove(attachment.id);
        if (holder != null) {
            removeView(holder.container);
            if (curBubbleHolder == holder) {
                curBubbleHolder = null;
            }
        }
        selectHolder(curBubbleHolder);

        return idx;
    }

    /**
     * A negative id returns null with nothing recycled; an id with no matching attachment is still
     * recycled.
     */
    public Attachment deleteAttachment(int id) {
        if (id < 0) {
            return null;
        }
        Attachment attachment = getAttachment(id);

        if (attachment != null) {
            deleteAttachment(attachment);
        } else {
            Attachment.recycleId(id);
        }
        return attachment;
    }

    /**
     * Linear search comparing ids with equals, so the first attachment with a matching id wins.
     */
    public Attachment getAttachment(Integer attachmentId) {
        for (Attachment attachment : attachments) {
            if (attachment.id.equals(attachmentId)) {
                return attachment;
            }
        }
        return null;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public AttachBubbleHolder getCurBubbleHolder() {
        return curBubbleHolder;
    }

    public AttachBubbleHolder getHolder(int idOfAttachment) {
        return holders.get(idOfAttachment);
    }

    public SparseArray<AttachBubbleHolder> getHolders() {
        return holders;
    }

    public AttachViewHolder getOnlyAttachHolder() {
        return onlyAttachHolder;
    }

    public void init(AttachBarCallback callback,
                     TimelineListener timelineHelper,
                     FrameLayout bubbleContainer) {
        this.callback = callback;
        this.timelineHelper = timelineHelper;
        this.bubbleContainer = bubbleContainer;

        this.attachments = new ArrayList<>();
        // Lets bubbles widened past the bar's edges draw outside its bounds.
        setClipChildren(false);
    }

    @Override
    public void onBubbleClick(AttachBubbleHolder holder) {
        // 已经选中的点击
        if (holder == curBubbleHolder) {
            View nearestView = holder.getNearestView();
            if (nearestView != null) {
                holder.sendToBack();
                selectHolder((AttachBubbleHolder)nearestView.getTag());
            }
            return;
        }
        selectHolder(holder);
    }

    public void onBubbleClick1(AttachBubbleHolder holder) {
        // 已经选中的点击
        if (holder == curBubbleHolder) {
            return;
        }
        selectHolder(holder);
    }

    /**
     * Installs a touch listener on the parent that forwards touches from a strip one bubble-area
     * wide just left of the bar, translated into the bar's coordinates. For example, with the
     * bar's left at 100 and an area width of 40, touches with x between 60 and 100 inside the
     * bar's height are forwarded.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewGroup parent = (ViewGroup) getParent();
        int singleBubbleWidth = getResources().getDimensionPixelSize(R.dimen.bubble_area_width);
        parent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float eventX = event.getX();
                float eventY = event.getY();
                int leftBound = getLeft();

                if (eventY > getTop() && eventY < getBottom() && eventX < leftBound && eventX > leftBound - singleBubbleWidth) {

                    MotionEvent event1 = MotionEvent.obtain(event);
                    event1.setLocation(event.getX() - getLeft(), event.getY() - getTop());

                    return dispatchTouchEvent(event1);
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * An unknown id is appended with a new holder. A known id puts the new instance at the old
     * one's list position and rebinds the existing holder. In both cases heights are restacked and
     * the attachment is selected.
     */
    public void replaceAttachment(Attachment attachment) {
        Attachment.occupyId(attachment.id);
        Attachment old = getAttachment(attachment.id);
        if (old == null) {
            attachments.add(attachment);
            AttachBubbleHolder holder = new AttachBubbleHolder(this, attachment, timelineHelper,
                    this);
            holders.put(attachment.id, holder);
            holder.adjustHeight(false);
        } else {
            if (old != attachment) {
                int idx = attachments.indexOf(old);
                attachments.remove(old);
                attachments.add(idx, attachment);
            }
            AttachBubbleHolder holder = holders.get(attachment.id);
            holder.resetWithAttachment(attachment);
            holder.adjustHeight(false);
        }
        selectAttachment(attachment);
    }

    public void selectAttachment(Attachment attachment) {
        selectHolder(attachment == null ? null : holders.get(attachment.id));
    }

    /**
     * Repositions every bubble, then reapplies the selection so the detail holder follows.
     */
    public void updateAttachmentsDimension() {
        for (int i = 0; i < holders.size(); i++) {
            AttachBubbleHolder holder = holders.valueAt(i);
            holder.resetDimension();
        }
        selectHolder(curBubbleHolder);
    }

    public void updateAttachmentsViews() {
        for (int i = 0; i < holders.size(); i++) {
            AttachBubbleHolder holder = holders.valueAt(i);
            holder.resetViews();
        }
        selectHolder(curBubbleHolder);
    }

    /**
     * When the holder is bound to another instance with the same id it is fully rebound; otherwise
     * it is only repositioned.
     */
    public void updateBubbleDimension(Attachment attachment) {
        AttachBubbleHolder holder = holders.get(attachment.id);
        if (holder != null) {
            if (holder.attachment != attachment) {
                holder.resetWithAttachment(attachment);
            } else {
                holder.resetDimension();
            }
        }
    }

    /**
     * Called with the scroll offset so each bubble's icon and label slide with scrolling, without
     * changing the container's layout.
     */
    public void updateBuddleDimension(float scrollx) {
        for (int i = 0; i < holders.size(); i++) {
            AttachBubbleHolder holder = holders.valueAt(i);
            holder.resetIvBuddleDimension(scrollx);
        }
    }
}
