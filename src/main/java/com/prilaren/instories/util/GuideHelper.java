package com.prilaren.instories.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewParent;

/**
 * Moves points between the coordinate spaces of two views of one window (for placing guides and
 * tips over a target, and for testing which child a touch falls in), and tests whether a point in
 * a view's own space lies inside it. Translation, scale and rotation of the views and their
 * parents are all taken into account. Callers use several names for the same conversion.
 */
public class GuideHelper {

    /** Converts point, given in from's coordinates, into to's coordinates, in place. */
    public static void convertPoint(PointF point, View from, View to) {
        float[] pt = {point.x, point.y};
        convert(pt, from, to);
        point.set(pt[0], pt[1]);
    }

    public static void adjustTouchPoint(PointF point, View from, View to) {
        convertPoint(point, from, to);
    }

    public static void mapPoint(PointF point, View from, View to) {
        convertPoint(point, from, to);
    }

    public static void transformPoint(PointF point, View from, View to) {
        convertPoint(point, from, to);
    }

    public static void transformPointToChild(PointF point, View from, View to) {
        convertPoint(point, from, to);
    }

    /** Converts location, given in anchor's coordinates, into relativeTo's coordinates, in place. */
    public static void getRelativeLocation(float[] location, View anchor, View relativeTo) {
        convert(location, anchor, relativeTo);
    }

    public static void mapPointToParent(float[] point, View from, View to) {
        convert(point, from, to);
    }

    /** Whether (x, y), in the view's own coordinates, lies within its bounds. */
    public static boolean isPointInView(View view, float x, float y) {
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    public static boolean isInView(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    public static boolean isPointInside(View view, float x, float y) {
        return isPointInView(view, x, y);
    }

    private static void convert(float[] pt, View from, View to) {
        toWindow(pt, from);
        Matrix toTarget = new Matrix();
        windowMatrix(to).invert(toTarget);
        toTarget.mapPoints(pt);
    }

    private static void toWindow(float[] pt, View view) {
        windowMatrix(view).mapPoints(pt);
    }

    /** The matrix taking a view's own coordinates to its window's. */
    private static Matrix windowMatrix(View view) {
        Matrix m = new Matrix();
        View v = view;
        while (v != null) {
            Matrix local = new Matrix(v.getMatrix());
            local.postTranslate(v.getLeft(), v.getTop());
            m.postConcat(local);
            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                View p = (View) parent;
                m.postTranslate(-p.getScrollX(), -p.getScrollY());
                v = p;
            } else {
                v = null;
            }
        }
        return m;
    }
}
