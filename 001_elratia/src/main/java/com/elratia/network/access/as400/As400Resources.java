/*
 * Supplies English message templates and field labels for the AS400 access code as a
 * ListResourceBundle keyed by string, where {0}, {1} and {2} mark positional arguments.
 */
package com.elratia.network.access.as400;

import java.util.ListResourceBundle;

public class As400Resources extends ListResourceBundle {
    private static final Object[][] contents;
    
    static {
        // The array is created as String[][] and held as Object[][], so every value is a String
        // and getString works for each key.
        contents = new String[][] {
                {"CommonAMAS400_msg_not_authorized", "Not authorized to {0} {1}."},
                {"CommonAMAS400_msg_not_authorized_with_name", "Not authorized to {0} {1}/{2}."},
                {"CommonAMAS400_msg_not_exist", "{0} {1} does not exist."},
                {"CommonAMAS400_msg_not_exist_with_name", "{0} {1}/{2} does not exist."},
                {"CommonAMAS400_text_object_library", "Object Library"},
                {"CommonAMAS400_text_object_name", "Object Name"},
                {"CommonAMAS400_text_object_type", "Object Type"},
                {"PerformanceMetricsCollectorAMAS400_msg_collection_started", "Performance Metrics Collection has been started."},
                {"PerformanceMetricsCollectorAMAS400_msg_collection_ended", "Performance Metrics Collection has been ended."}
            };
    }
    
    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself, which ListResourceBundle reads to build its key lookup.
        return contents;
    }

}
