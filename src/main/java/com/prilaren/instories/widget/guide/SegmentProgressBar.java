/*
 * Shows a row of horizontal progress bars that together represent one value, split into equal
 * segments of 100 each. The bars are built in a posted task after the view has a width, so
 * setProgress calls made before that find an empty list and do nothing. AppGuideFilterView passes
 * the page plus the in-page fraction, times 100.
 */
package com.prilaren.instories.widget.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SegmentProgressBar extends LinearLayout {
    /**
     * Range of each bar; a total of n * 100 fills n bars.
     */
    public static final int ITEM_PROGRESS_BAR_MAX = 100;
    private Context mContext;
    private int segmentNum;
    private int segmentWidth;
    private int segmentHeight;
    private int segmentMarginHorizontal;
    private List<ProgressBar> progressBars = new ArrayList<>();

    public SegmentProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public SegmentProgressBar(@NonNull Context context, int segmentNum, int segmentWidth, int segmentHeight, int segmentMarginHorizontal) {
        super(context);
        mContext = context;
        this.segmentNum = segmentNum;
        this.segmentWidth = segmentWidth;
        this.segmentHeight = segmentHeight;
        this.segmentMarginHorizontal = segmentMarginHorizontal;
        init();
    }

    public SegmentProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentProgressBar);
        segmentNum = typedArray.getInteger(R.styleable.SegmentProgressBar_segmentNum, 4);
        // A width of -1 means init computes the width from the view's own width.
        segmentWidth = (int) typedArray.getDimension(R.styleable.SegmentProgressBar_segmentWidth, -1f);
        segmentHeight = (int) typedArray.getDimension(R.styleable.SegmentProgressBar_segmentHeight, DisplayUtils.dpToPx(2f));
        segmentMarginHorizontal = (int) typedArray.getDimension(R.styleable.SegmentProgressBar_segmentMarginHorizontal, DisplayUtils.dpToPx(2f));
        typedArray.recycle();
        mContext = context;
        init();
    }

    private void init() {
        // Posted so that getWidth() returns the laid-out width.
        post(()-> {
            if(segmentWidth < 0) {
                // Shares the width left after margins equally: 1000px wide, 6px margins and 4
                // segments give (1000 - 48) / 4 = 238px per bar.
                segmentWidth = (int) ((getWidth() - segmentMarginHorizontal * 2f * segmentNum) / segmentNum);
            }
            progressBars.clear();
            LayoutParams params = new LayoutParams(segmentWidth, segmentHeight);
            params.leftMargin = params.rightMargin = segmentMarginHorizontal;
            for (int i = 0; i < segmentNum; i++) {
                ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(ITEM_PROGRESS_BAR_MAX);
                progressBar.setProgress(0);
                progressBar.setLayoutParams(params);
                progressBar.setProgressDrawable(mContext.getDrawable(R.drawable.preview_progress_bar_drawable));
                addView(progressBar);
                progressBars.add(progressBar);
            }
        });
    }

    public void setProgress(int progress) {
        if(progressBars != null) {
            // Index of the last full bar, and the remainder for the next bar: 150 gives 0 and 50,
            // so bar 0 is full and bar 1 half full; 0 gives -1, leaving every bar empty.
            int needSetProgressPB = progress / ITEM_PROGRESS_BAR_MAX - 1;
            int needSetProgress = progress % ITEM_PROGRESS_BAR_MAX;
            for(int i = 0; i < progressBars.size(); ++i) {
                if(i <= needSetProgressPB) {
                    progressBars.get(i).setProgress(ITEM_PROGRESS_BAR_MAX);
                } else {
                    progressBars.get(i).setProgress(0);
                }
            }
            // Skips the partial bar when every bar is already full, e.g. 400 with four bars.
            if(needSetProgressPB + 1 < progressBars.size()) {
                progressBars.get(needSetProgressPB + 1).setProgress(needSetProgress);
            }
        }
    }
}
