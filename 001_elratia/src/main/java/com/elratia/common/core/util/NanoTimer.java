package com.elratia.common.core.util;

/**
 * Static helpers: keep the value from start() and pass it to elapsed().
 */
public class NanoTimer {
    
    // Timer that uses "System.nanoTime()".
    // Intended to support low overhead of a tight loop of timing samples.
    
    /**
     * Captures the starting point for a NanoTimer.
     */
    public static long start() {
        return System.nanoTime();
    }
    
    public static long elapsed(long started) {
        // Subtraction of nanoTime values stays correct across numeric overflow; values are only
        // comparable within one JVM.
        long elapsedNano = System.nanoTime() - started;
        
        // Round the elapsed time to milliseconds.
        return (elapsedNano + 500000) / 1000000;
    }
}
