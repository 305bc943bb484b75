/*
 * Holds five tone-curve levels, on a 0 to 100 scale, placed at x = 0, 1/4, 1/2, 3/4 and 1, and
 * turns them into a smooth curve by Catmull-Rom interpolation in the unit square.
 * getInterPolatePoints rebuilds both the point list and a sampled list of y values.
 * getCacheDataPoints recomputes only when that list is empty, and setValues and reset empty it, so
 * the next read picks up the new levels.
 */
package com.prilaren.instories.widget;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class OKCurvesValue {

    /**
     * Steps per span: each span yields samples at j/100 for j from 1 to 99.
     */
    private final int OKCURVE_GRANULARITY = 100;
    /**
     * Only every second sample's y goes into the cached data.
     */
    private final int OKCURVE_DATA_STEP = 2;

    public float blacksLevel;
    public float shadowsLevel;
    public float midtonesLevel;
    public float highlightsLeve;
    public float whitesLevel;

    /**
     * Returned directly and refilled in place, so a caller's reference changes on the next
     * computation.
     */
    private ArrayList<PointF> interpolatePoints = new ArrayList<PointF>();
    private ArrayList<Float> cacheDataPoints = new ArrayList<Float>();

    public OKCurvesValue() {
        blacksLevel = 0.0f;
        shadowsLevel = 25.0f;
        midtonesLevel = 50.0f;
        highlightsLeve = 75.0f;
        whitesLevel = 100.0f;
    }


    public List<Float> getCacheDataPoints() {
        if (cacheDataPoints.isEmpty()) {
            getInterPolatePoints();
        }

        return cacheDataPoints;
    }

    public List<PointF> getInterPolatePoints() {
        List<PointF> points = new ArrayList<>();
        // Points just outside 0 and 1, repeating the end levels, give the first and last spans the
        // outer neighbours the spline needs.
        points.add(new PointF(-0.001f, blacksLevel / 100));
        points.add(new PointF(0, blacksLevel / 100));
        points.add(new PointF(1.0f / 4.0f, shadowsLevel / 100));
        points.add(new PointF(1.0f / 2.0f, midtonesLevel / 100));
        points.add(new PointF(3.0f / 4.0f, highlightsLeve / 100));
        points.add(new PointF(4.0f / 4.0f, whitesLevel / 100));
        points.add(new PointF(1.001f, whitesLevel / 100));


        cacheDataPoints.clear();
        interpolatePoints.clear();


        interpolatePoints.add(points.get(0));

        // Catmull-Rom interpolation between each pair of inner control points
        for (int i = 1; i < points.size() - 2; i++) {
            PointF p0 = points.get(i - 1);
            PointF p1 = points.get(i);
            PointF p2 = points.get(i + 1);
            PointF p3 = points.get(i + 2);

            for (int j = 1; j < OKCURVE_GRANULARITY; j++) {
                float dt1 = j * 1.0f / OKCURVE_GRANULARITY;
                float dt2 = dt1 * dt1;
                float dt3 = dt2 * dt1;
                PointF _point = new PointF(
                        .5f * ((2 * p1.x) +
                                (p2.x - p0.x) * dt1 +
                                (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * dt2 +
                                (3 * p1.x - p0.x - 3 * p2.x + p3.x) * dt3),
                        .5f * ((2 * p1.y) +
                                (p2.y - p0.y) * dt1 +
                                (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * dt2 +
                                (3 * p1.y - p0.y - 3 * p2.y + p3.y) * dt3));
                // y is clamped to [0, 1] since the spline can overshoot between steep levels.
                _point.y = Math.max(0, Math.min(1.0f, _point.y));
                // A sample joins the curve only if its x lies past p0's x.
                if (_point.x > p0.x) {
                    interpolatePoints.add(_point);
                }
                // j = 1, 3, ..., 99 gives 50 values per span, 200 in all, whether or not the
                // sample passed the x check.
                if ((j - 1) % OKCURVE_DATA_STEP == 0) {
                    cacheDataPoints.add(_point.y);
                }
            }
            // Each span ends on its exact control point rather than an interpolated one.
            interpolatePoints.add(p2);
        }
        interpolatePoints.add(points.get(points.size() - 1));

        return interpolatePoints;
    }

    /**
     * Returns a new array in the same order setValues expects.
     */
    public float[] getValues() {
        float[] values = new float[5];
        values[0] = blacksLevel;
        values[1] = shadowsLevel;
        values[2] = midtonesLevel;
        values[3] = highlightsLeve;
        values[4] = whitesLevel;
        return values;
    }

    /**
     * Restores the defaults and empties the cache; the point list is rebuilt on the next
     * getInterPolatePoints.
     */
    public void reset() {
        blacksLevel = 0.0f;
        shadowsLevel = 25.0f;
        midtonesLevel = 50.0f;
        highlightsLeve = 75.0f;
        whitesLevel = 100.0f;
        cacheDataPoints.clear();
    }

    /**
     * An array of any length other than 5 is ignored and nothing changes.
     */
    public void setValues(float[] curves) {
        if (curves.length == 5) {
            blacksLevel = curves[0];
            shadowsLevel = curves[1];
            midtonesLevel = curves[2];
            highlightsLeve = curves[3];
            whitesLevel = curves[4];
            cacheDataPoints.clear();
        }
    }
}
