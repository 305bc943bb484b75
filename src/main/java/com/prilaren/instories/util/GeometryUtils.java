/*
 * Plane-geometry helpers on float[2] points. Four methods shift a point for a rotation of a box of
 * width w and height h, and others rotate about a pivot or measure point-to-line distance, angle
 * and distance. Each of the four box methods adds or subtracts R·v − v, where R rotates by the
 * given degrees and v is a half-size vector of the box. At 0 degrees all four therefore return the
 * point unchanged.
 */
package com.prilaren.instories.util;

public class GeometryUtils {
    /**
     * Adds R·v − v with v = (w/2, −h/2). Example: w 100 and h 50 at 90 degrees move the point by
     * (−25, +75).
     */
    public static float[] rotatePointAboutCenter(int boxWidth, int boxHeight, float[] relativePoint, float rotation) {
        double angleInRad = Math.toRadians(rotation);
        double cosAngle = Math.cos(angleInRad);
        double sinAngle = Math.sin(angleInRad);
        float[] rotatedPoint;
        rotatedPoint = new float[2];
        rotatedPoint[0] = (float) ((relativePoint[0] + (boxWidth / 2.0f) * cosAngle + (boxHeight / 2.0f) * sinAngle - boxWidth / 2.0f));
        rotatedPoint[1] = (float) ((relativePoint[1] - (boxHeight / 2.0f) * cosAngle + (boxWidth / 2.0f) * sinAngle + boxHeight / 2.0f));
        return rotatedPoint;
    }

    /**
     * Adds R·v − v with v = (w/2, h/2).
     */
    public static float[] rotatePointAboutCenterReverse(int boxWidth, int boxHeight, float[] relativePoint, float rotation) {
        double angleInRad = Math.toRadians(rotation);
        double cosAngle = Math.cos(angleInRad);
        double sinAngle = Math.sin(angleInRad);
        float[] rotatedPoint;
        rotatedPoint = new float[2];
        rotatedPoint[0] = (float) ((relativePoint[0] + (boxWidth / 2.0f) * cosAngle - (boxHeight / 2.0f) * sinAngle - boxWidth / 2.0f));
        rotatedPoint[1] = (float) ((relativePoint[1] + (boxHeight / 2.0f) * cosAngle + (boxWidth / 2.0f) * sinAngle - boxHeight / 2.0f));
        return rotatedPoint;
    }

    /**
     * Subtracts R·v − v with v = (w/2, h/2), undoing the shift of rotatePointAboutCenterReverse
     * for the same angle.
     */
    public static float[] rotatePointAboutCenterNegated(int boxWidth, int boxHeight, float[] relativePoint, float rotation) {
        double angleInRad = Math.toRadians(rotation);
        double cosAngle = Math.cos(angleInRad);
        double sinAngle = Math.sin(angleInRad);
        float[] rotatedPoint;
        rotatedPoint = new float[2];
        rotatedPoint[0] = (float) (relativePoint[0] - (boxWidth / 2.0f) * cosAngle + (boxHeight / 2.0f) * sinAngle + boxWidth / 2.0f);
        rotatedPoint[1] = (float) (relativePoint[1] - (boxHeight / 2.0f) * cosAngle - (boxWidth / 2.0f) * sinAngle + boxHeight / 2.0f);
        return rotatedPoint;
    }


    /**
     * Subtracts R·v − v with v = (w/2, −h/2), undoing the shift of rotatePointAboutCenter for the
     * same angle.
     */
    public static float[] rotatePointAboutCenterInverse(int boxWidth, int boxHeight, float[] relativePoint, float rotation) {
        double angleInRad = Math.toRadians(rotation);
        double cosAngle = Math.cos(angleInRad);
        double sinAngle = Math.sin(angleInRad);
        float[] rotatedPoint;
        rotatedPoint = new float[2];
        rotatedPoint[0] = (float) (relativePoint[0] - (boxWidth / 2.0f) * cosAngle - (boxHeight / 2.0f) * sinAngle + boxWidth / 2.0f);
        rotatedPoint[1] = (float) (relativePoint[1] + (boxHeight / 2.0f) * cosAngle - (boxWidth / 2.0f) * sinAngle - boxHeight / 2.0f);
        return rotatedPoint;
    }

    /**
     * Writes the line through the two points as Ax + By + C = 0 and returns |Ax + By + C| /
     * sqrt(A² + B²). Example: point (0, 1) and the line (0, 0)–(2, 0) give A 0, B −2 and C 0, so
     * the distance is 1. Equal endpoints make A and B zero and the result NaN.
     */
    public static float distancePointToLine(float[] point, float[] lineStart, float[] lineEnd){
        float A = lineEnd[1] - lineStart[1];
        float B = lineStart[0] - lineEnd[0];
        float C = lineStart[1] * lineEnd[0] - lineStart[0] * lineEnd[1];
        float x = point[0];
        float y = point[1];

        return (float) (Math.abs(A * x + B * y + C) / Math.sqrt(A * A + B * B));
    }


    /**
     * Standard rotation of point about pivot; with y pointing down, as on screen, a positive angle
     * turns clockwise. Example: (1, 0) about (0, 0) by 90 gives about (0, 1).
     */
    public static float[] rotatePointAroundPivot(float[] point, float[] pivot, float angle){
        float px = pivot[0];
        float py = pivot[1];
        float x = point[0];
        float y = point[1];
        final double angleInRadians = Math.toRadians(angle);//将角度转换为弧度
        final double cosTheta = Math.cos(angleInRadians);
        final double sinTheta = Math.sin(angleInRadians);
        float xNew = (float) ((x - px) * cosTheta - (y - py) * sinTheta + px);
        float yNew = (float) ((x - px) * sinTheta + (y - py) * cosTheta + py);
        return new float[]{xNew, yNew};
    }


    /**
     * Direction from p2 to p1 in degrees, from −180 to 180, via atan2. Example: p1 (0, 1) and p2
     * (0, 0) give 90.
     */
    public static float angleBetweenPoints(float[] p1, float[] p2) {
        float xDiff = p1[0] - p2[0];
        float yDiff = p1[1] - p2[1];
        return (float) Math.toDegrees(Math.atan2(yDiff, xDiff));
    }

    public static float distanceBetweenCoords(float x1, float y1, float x2, float y2) {
        float diffX = x1 - x2;
        float diffY = y1 - y2;
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * Same Euclidean distance as distanceBetweenCoords, taken from two float[2] points.
     */
    public static float distanceBetweenPoints(float[] p1, float[] p2) {
        float diffX = p1[0] - p2[0];
        float diffY = p1[1] - p2[1];
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return distanceBetweenCoords(x1, y1, x2, y2);
    }
}
