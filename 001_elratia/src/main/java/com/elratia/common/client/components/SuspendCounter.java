/*
 * Keeps a count that is never negative: setCount(-3) stores 0, while setCount(5) stores 5.
 */
package com.elratia.common.client.components;

public class SuspendCounter {
    private int suspendCount;

    public int getCount() {
        return suspendCount;
    }

    public void setCount(int count) {
        if (count < 0) {
            suspendCount = 0;
        } else {
            suspendCount = count;
        }
    }
}
