/*
 * Random helpers built on java.util.Random: an inclusive-range sample without repeats, and a float
 * or int drawn from a range whose bounds may come in either order.
 */
package com.prilaren.instories.util;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * Returns null when the range is reversed or holds fewer values than size; a size of 0 gives
     * an empty array.
     */
    public static int[] sampleWithoutReplacement(int startInclusive, int endInclusive, int size) {
        int N = endInclusive - startInclusive + 1;
        if (endInclusive < startInclusive || size > N) {
            return null;
        }

        int[] samples = new int[N];
        for (int i = startInclusive; i < startInclusive + N; i++) {
            samples[i - startInclusive] = i;
        }

        int[] results = new int[size];
        Random rand = new Random();

        for (int i = 0; i < size; i++) {
            int v = rand.nextInt();
            // v % N lies between -(N-1) and N-1, so its absolute value is a valid index.
            int index = Math.abs(v % N);
            results[i] = samples[index];
            // Moves the last live value into the picked slot and shrinks N, so no value is drawn
            // twice. From 3..7, picking index 1 returns 4 and stores 7 there, leaving 3, 7, 5, 6
            // for the next draw.
            samples[index] = samples[N - 1];
            N--;
        }

        return results;
    }

    /**
     * 随机返回一个区间的浮点数
     *
     * @return random number
     */
    public static float randomFloat(float from, float to) {
        float f1, f2;
        if (to < from) {
            f1 = to;
            f2 = from;
        } else {
            f1 = from;
            f2 = to;
        }
        // The result lies in [lower, upper).
        return random.nextFloat() * (f2 - f1) + f1;
    }

    /**
     * 随机返回一个区间的整型
     *
     * @param from include
     * @param to   include
     * @return random number
     */
    public static int randomInt(int from, int to) {
        int i1, i2;
        if (to < from) {
            i1 = to;
            i2 = from;
        } else {
            i1 = from;
            i2 = to;
        }
        // The +1 makes the upper bound inclusive: 2 to 4 draws nextInt(3) + 2, giving 2, 3 or 4.
        return random.nextInt(i2 - i1 + 1) + i1;
    }
}
