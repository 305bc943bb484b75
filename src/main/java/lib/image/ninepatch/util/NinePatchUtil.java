package lib.image.ninepatch.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the chunk that android.graphics.NinePatch takes, for a bitmap that was not compiled as a
 * .9.png: one stretchable column band and one stretchable row band, no padding.
 */
public class NinePatchUtil {

    private static final int NO_COLOR = 0x00000001;

    /** The band from left to right (x) and from top to bottom (y), in pixels, stretches. */
    public static byte[] createChunk(int left, int top, int right, int bottom) {
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);  // wasDeserialized
        buffer.put((byte) 2);  // numXDivs
        buffer.put((byte) 2);  // numYDivs
        buffer.put((byte) 9);  // numColors
        buffer.putInt(0);      // xDivs offset (unused when deserialized)
        buffer.putInt(0);      // yDivs offset
        buffer.putInt(0);      // padding left
        buffer.putInt(0);      // padding right
        buffer.putInt(0);      // padding top
        buffer.putInt(0);      // padding bottom
        buffer.putInt(0);      // colors offset
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
