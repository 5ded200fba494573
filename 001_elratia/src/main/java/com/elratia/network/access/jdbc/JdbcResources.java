/*
 * Holds English message and label text for the JDBC data managers of this package, as a
 * ListResourceBundle. Each key starts with the name of the class that uses it, followed by msg_ or
 * text_. Values that carry numbered placeholders such as {0} use java.text.MessageFormat syntax.
 * The table is built once in a static initializer, and getContents hands the same array back on
 * every call.
 */
package com.elratia.network.access.jdbc;

import java.util.ListResourceBundle;

public class JdbcResources extends ListResourceBundle {

    /**
     * The whole key/value table is shared by every instance and assigned once, when the class
     * loads.
     */
    private static final Object[][] contents;

    static {
        // Each row is a {key, value} pair, and ResourceBundle.getString(key) returns the value.
        // Some values take arguments in MessageFormat syntax. For example,
        // "StatusAMJdbc_msg_assigned" formatted with "Assigned", "QSYSOPR" and "ADMIN" gives
        // "Assigned to QSYSOPR by ADMIN". "StatusAMJdbc_msg_status_history_message_number"
        // formatted with "Hold" and 12 gives "Hold - Message Number is 12". Values with no
        // placeholders, such as "Created.", are plain text. A key looked up but not in this table
        // makes getString throw MissingResourceException unless a parent bundle supplies it.
        String[][] strings = { //
                { "DistributionListDMJdbc_msg_another_already_exists", "Another Node Group named {0} already exists." },
                { "DistributionListDMJdbc_msg_already_exists", "Node Group named {0} already exists." },

                { "PacketAMJdbc_msg_created", "Created." },
                { "PacketAMJdbc_msg_install_now", "Original install date/time INSTALL NOW." },
                { "PacketAMJdbc_msg_install_date_time", "Original install date/time {0}." },

                { "PacketDistributionAMJdbc_msg_reverse_requested", "Packet distribution reverse requested." },
                { "PacketDistributionAMJdbc_msg_resend_attempted", "Resend distribution attempted." },
                { "PacketDistributionAMJdbc_msg_unknown", "*UNKNOWN*" },

                { "PacketDistributionDMJdbc_text_all_distributions", "All Distributions" },
                { "PacketDistributionDMJdbc_text_completed_distributions", "Completed Distributons" },
                { "PacketDistributionDMJdbc_text_not_completed_distributions", "Not Completed Distributions" },
                { "PacketDistributionDMJdbc_text_failed_distributions", "Failed Distributions" },
                { "PacketDistributionDMJdbc_text_in_process_distributions", "In-Process Distributions" },
                { "PacketDistributionDMJdbc_text_todays_distributions", "Today's Installations" },
                { "PacketDistributionDMJdbc_text_all_distributions", "All Distributions" },
                { "PacketDistributionDMJdbc_text_packet_description", "Packet Description" },
                { "PacketDistributionDMJdbc_text_destination_node", "Destination Node" },

                { "PerformanceMetricsDMJdbc_text_all_performance_metrics", "All Performance Metrics" },
                { "PerformanceMetricsDMJdbc_text_todays_performance_metrics", "Todays Performance Metrics" },
                { "PerformanceMetricsDMJdbc_text_todays_cpu_history", "Todays CPU History" },

                { "ProductMetricsDMJdbc_text_all_product_metrics", "All Product Metrics" },
                { "ProductMetricsDMJdbc_text_todays_product_metrics", "Todays Product Metrics" },

                { "SecuredObjectHeaderDMJdbc_msg_already_exists", "Secured Object Header named {0} already exists." },

                { "SecuredRoleDMJdbc_msg_already_exists", "Secured Role named {0} already exists." },
                { "SecuredRoleDMJdbc_msg_another_already_exists", "Another Secured Role named  {0} already exists." },

                { "StatusAMJdbc_msg_status_history_message_number", "{0} - Message Number is {1}" },
                { "StatusAMJdbc_msg_replied_by", "{0} {1} by {2}" },
                { "StatusAMJdbc_msg_assigned", "{0} to {1} by {2}" },
                { "StatusAMJdbc_msg_unassigned", "{0} by {1}" },
                { "StatusAMJdbc_text_unknown", "UNKNOWN" },
                { "StatusAMJdbc_text_user_profile", "User Profile" },

                { "StatusDMJdbc_text_all_statuses", "All" },
                { "StatusDMJdbc_text_acknowledged_statuses", "Acknowledged" },
                { "StatusDMJdbc_text_unacknowledged_statuses", "Waiting" },
                { "StatusDMJdbc_text_todays_statuses", "Today's Statuses" },
                { "StatusDMJdbc_text_attention_statuses", "Attention" },
                { "StatusDMJdbc_text_warning_statuses", "Warning" },
                { "StatusDMJdbc_text_info_statuses", "Informational" },
                { "StatusDMJdbc_text_unack_attention_statuses", "Waiting Attention" },
                { "StatusDMJdbc_text_unack_info_statuses", "Waiting Informational" },
                { "StatusDMJdbc_text_unack_warning_statuses", "Waiting Warning" },
                { "StatusDMJdbc_text_reply_waiting_statuses", "Reply Waiting" },
                { "StatusDMJdbc_text_reply_sent_statuses", "Reply Sent" },
                { "StatusDMJdbc_text_replied_statuses", "Replied" },
                { "StatusDMJdbc_text_my_statuses", "My Statuses" },
                { "StatusDMJdbc_text_unassigned_statuses", "Unassigned" },
                { "StatusDMJdbc_text_assigned_statuses", "Assigned" },
                { "StatusDMJdbc_text_host_date_time", "Host Date & Time" },
                { "StatusDMJdbc_text_node_date_time", "Node Date & Time" },
                { "StatusDMJdbc_text_text", "Text" },
                { "StatusDMJdbc_text_assigned_to", "Assigned To" },
                { "StatusDMJdbc_text_acknowledge_waiting", "Acknowledge Waiting" },
                { "StatusDMJdbc_text_reply_status", "Reply Status" },
                { "StatusDMJdbc_text_ticket", "Ticket" },
                { "StatusDMJdbc_text_notes", "Notes" },

                { "UserApplicationDMJdbc_msg_already_exists", "Another User Application named {0} already exists." },
                { "UserApplicationDMJdbc_msg_invalid_alert_device",
                        "Robot ALERT device name {0} does not exist or is invalid." }, };

        // A String[][] can be stored in the Object[][] field through array covariance. Storing
        // anything other than a String into one of its rows would throw ArrayStoreException.
        contents = strings;
    }

    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself, not a copy.
        return contents;
    }

}
