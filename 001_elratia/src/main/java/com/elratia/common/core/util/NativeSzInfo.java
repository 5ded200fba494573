/*
 * Holds each UnsatisfiedLinkError from NativeSz's load attempts, including ones before a later
 * name loaded, and returns them as a new array.
 */
package com.elratia.common.core.util;

import java.util.ArrayList;

public class NativeSzInfo
{
    private static ArrayList<UnsatisfiedLinkError> failureList = new ArrayList<>();

    private NativeSzInfo() {
        // Prevent instantiation.
    }

    static void addFailure(UnsatisfiedLinkError err) {
        failureList.add(err);
    }

    public static UnsatisfiedLinkError [] listFailures() {
        UnsatisfiedLinkError [] array = new UnsatisfiedLinkError [failureList.size()];

        failureList.toArray(array);
        return array;
    }
}
