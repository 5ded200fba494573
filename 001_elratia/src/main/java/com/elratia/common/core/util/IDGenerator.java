package com.elratia.common.core.util;

/**
 * Builds ids from the current time in ms times 1000 plus a rolling counter.
 */
public class IDGenerator {
    private static byte counter;

    // Hidden private constructor...
    private IDGenerator() {
    }

    public synchronized static long nextLong() {
        long now = System.currentTimeMillis();
        // Make room for "counter" to make it "unique" even if 2 are generated at the same millisec.
        now *= 1000L;
        now += counter;
        // The byte counter wraps at 127 to -128 and is reset to 0, so it cycles 0..127; more than
        // 128 ids in one ms can repeat values.
        counter++;
        if (counter < 0) {
            counter = 0;
        }

        return now;
    }

    public static String nextString() {
        return Long.toString(nextLong());
    }
}
