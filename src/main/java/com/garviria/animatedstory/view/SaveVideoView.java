/*
 * A VideoView where each finished tap (ACTION_UP) switches the listener between showOprateView and
 * hideOprateView. A local flag tracks the current state, and the first tap always shows. All touch
 * events are consumed, and super is never called, so VideoView's own touch handling does not run.
 * A listener must be set before the first tap reaches ACTION_UP.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.core.view.MotionEventCompat;

public class SaveVideoView extends VideoView {

    private boolean showOprate = false;

    private VideoViewTouchListener videoViewTouchListener;

    public SaveVideoView(Context context) {
        super(context);
    }

    public SaveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (showOprate) {
                    videoViewTouchListener.hideOprateView();
                } else {
                    videoViewTouchListener.showOprateView();
                }
                // The flag changes after the callback, so it always matches what the listener was
                // last told.
                showOprate = !showOprate;
                break;
            default:
                break;
        }
        return true;//必须返回true，才能接受到后续事件
    }

    public void setVideoViewTouchListener(VideoViewTouchListener videoViewTouchListener) {
        this.videoViewTouchListener = videoViewTouchListener;
    }

    public interface VideoViewTouchListener {
        void showOprateView();

        void hideOprateView();
    }
}
