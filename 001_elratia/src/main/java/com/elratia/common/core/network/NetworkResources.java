/*
 * Supplies the fixed English display texts for the network classes as a Java resource bundle:
 * ListResourceBundle calls getContents to get key/value pairs and serves lookups from them. Keys
 * are grouped by the class whose texts they hold, each beginning with that class's name. The
 * stdMsg_ keys carry message patterns with {0} and {1} placeholders that whoever formats them
 * fills in.
 */
package com.elratia.common.core.network;

import java.util.ListResourceBundle;

public class NetworkResources extends ListResourceBundle {

    /**
     * Each row is a two-element key/value pair. The array is created as String[][], so storing a
     * non-String value in it would throw ArrayStoreException even though the declared type is
     * Object[][].
     */
    private static final Object[][] contents = new String[][] {

            // LegacyDQEntry
            {"LegacyDQEntry_text_status", "Status"},
            {"LegacyDQEntry_text_data", "Data"},
            {"LegacyDQEntry_text_cross_system_react", "Cross-System Reactivity"},
            {"LegacyDQEntry_text_redirection", "Redirection"},
            {"LegacyDQEntry_text_unknown", "Unknown"},

            // Packet
            {"Packet_text_update", "Update"},
            {"Packet_text_delete", "Delete"},
            {"Packet_text_unknown", "UNKNOWN"},
            {"Packet_text_pending", "Pending"},
            {"Packet_text_in_process", "In Process"},
            {"Packet_text_completed", "Completed"},
            {"Packet_text_failed", "Failed"},

            // PacketDistribution
            {"PacketDistribution_text_in_process", "In Process"},
            {"PacketDistribution_text_completed", "Completed"},
            {"PacketDistribution_text_failed", "Failed"},
            {"PacketDistribution_text_not_processed", "Not Processed"},
            {"PacketDistribution_text_reversed", "Reversed"},
            {"PacketDistribution_text_unknown", "UNKNOWN"},

            // PacketDistributionRequest
            {"PacketDistributionRequest_text_update", "Update"},
            {"PacketDistributionRequest_text_delete", "Delete"},
            {"PacketDistributionRequest_text_unknown", "Unknown"},
            {"PacketDistributionRequest_text_install", "Install"},
            {"PacketDistributionRequest_text_reverse", "Reverse"},

            // Standard messages
            {"stdMsg_metric_key", "Metric key"},
            {"stdMsg_bad_data", "Invalid data exists.  Use getErrors() method for details."},
            {"stdMsg_bad_data", "{0} exceeds maximum length of {1}."},
            {"stdMsg_cannot_be_null", "{0} cannot be null."},
            {"stdMsg_invalid_value", "{0} value {1} is not valid."},

                          };

    /**
     * Returns the shared static array itself rather than a copy, so every bundle instance reads
     * the same rows.
     */
    protected Object[][] getContents() {

        return contents;

    }
}
