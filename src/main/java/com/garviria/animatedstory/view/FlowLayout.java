/*
 * Lays children out left to right and wraps to a new row when the next child, margins included,
 * would pass the available width. onMeasure measures each child, groups the children into rows in
 * mAllViews and stores each row's height in mLineHeights. onLayout then places children from those
 * lists, so it depends on a preceding measure pass. Children need MarginLayoutParams, which
 * generateLayoutParams supplies for children inflated from XML.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private final static String TAG = "FlowLayout";

    /**
     * 存储所有的View，按行记录
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    /**
     * 记录每一行的高度
     */
    private List<Integer> mLineHeights = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children from XML get margin params, so the casts in measure and layout succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        List<Integer> mMeasureList = new ArrayList<>();
        int lineNum = mAllViews.size();
        // Top of the current row; it grows by each row's full height.
        int height = 0;
        for (int i = 0; i < lineNum; i++) {
            List<View> lineViews = mAllViews.get(i);// 当前行的views和高度
            int lineHeight = mLineHeights.get(i);
            // Horizontal cursor, starting at the left edge with no padding offset.
            int lc = 0;
            // 遍历当前行所有的View
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // Gone children are not placed and do not advance the cursor.
                if (child.getVisibility() == View.GONE) {// 判断child的状态
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                int cl = lc + lp.leftMargin;// 计算childView的left,top,right,bottom
                // The top is the row top plus the child's own top margin, so children align to the
                // top of their row.
                int ct = height + lp.topMargin;
                int cr = cl + child.getMeasuredWidth();
                int cb = ct + child.getMeasuredHeight();
                child.layout(cl, ct, cr, cb);// 进行子View进行布局
                // Advances by the margin-inclusive width, matching the width onMeasure used to
                // decide wrapping.
                lc += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            height += lineHeight;// 叠加当前高度，
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cleared first because each measure pass rebuilds the rows from scratch.
        mAllViews.clear();
        mLineHeights.clear();
        int width = 0, height = 0;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int lineWidth = 0;
        int childHeight = 0;
        int lineHeight = 0;

        int childNum = getChildCount();
        List<View> lineViews = new ArrayList<>();// 记录当前行的views
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            // 测量child
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            // Margin-inclusive sizes are what get compared against the spec width.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            String s = "onMeasure:45454545 "+childWidth+" "+childHeight;
            // With a spec width of 300 and children 120, 120 and 100 wide, the line width goes 120
            // then 240; 240+100=340 exceeds 300, so the third child starts row two with a line
            // width of 100. If the very first child is wider than the spec, an empty row of height
            // 0 is recorded before it.
            if (lineWidth + childWidth > specWidth) {// 如果是换行
                width = Math.max(width, lineWidth);
                // 记录每一行的View
                mAllViews.add(lineViews);
                mLineHeights.add(lineHeight);
                height += lineHeight;
                lineWidth = childWidth;// 重置下一行的行宽
                lineHeight = childHeight;
                lineViews = new ArrayList<View>();// 重新创建list
                lineViews.add(child);// 添加新行的子View
            } else {
                // 如果不换行
                lineWidth += childWidth;// 累计宽度
                lineHeight = Math.max(lineHeight, childHeight);
                lineViews.add(child);
            }
            // The last child's row is never closed inside the loop, so its width and height are
            // added here.
            if (i == childNum - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // The final row is appended after the loop, even when there are no children, giving one
        // empty row of height 0.
        mLineHeights.add(lineHeight);
        mAllViews.add(lineViews);
        // An EXACTLY spec uses the given size; any other mode reports the widest row and the
        // summed row heights.
        setMeasuredDimension(
                (specModeWidth == MeasureSpec.EXACTLY) ? specWidth : width,
                (specModeHeight == MeasureSpec.EXACTLY) ? specHeight : height);
    }
}
