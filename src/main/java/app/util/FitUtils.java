package app.util;

/**
 * Places content of a given aspect ratio in a box: fitRect shows all of it (letterbox),
 * fillRect covers the whole box (crop). Both centre the content.
 */
public class FitUtils {

    public static class FitRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public FitRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /** aspect is width / height of the content. */
    public static FitRect fitRect(float boxWidth, float boxHeight, float aspect) {
        float width = boxWidth;
        float height = width / aspect;
        if (height > boxHeight) {
            height = boxHeight;
            width = height * aspect;
        }
        return new FitRect((boxWidth - width) / 2f, (boxHeight - height) / 2f, width, height);
    }

    public static FitRect fillRect(float boxWidth, float boxHeight, float aspect) {
        float width = boxWidth;
        float height = width / aspect;
        if (height < boxHeight) {
            height = boxHeight;
            width = height * aspect;
        }
        return new FitRect((boxWidth - width) / 2f, (boxHeight - height) / 2f, width, height);
    }
}
