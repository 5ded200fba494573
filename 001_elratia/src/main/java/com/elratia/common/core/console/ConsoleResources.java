/*
 * Supplies the English display texts for console message types and reply-handling kinds, each
 * keyed by a "ConsoleMessage_text_" name, as a ListResourceBundle found by this class name.
 */
package com.elratia.common.core.console;

import java.util.ListResourceBundle;

public class ConsoleResources extends ListResourceBundle {

    /**
     * Typed Object[][] so getContents can return it directly; each row is a {key, text} pair, and
     * a repeated key would replace the earlier text.
     */
    private static final Object[][] contents = new String[][] {

            // ConsoleMessage
            {"ConsoleMessage_text_completion", "Completion"},
            {"ConsoleMessage_text_diagnostic", "Diagnostic"},
            {"ConsoleMessage_text_informational", "Informational"},
            {"ConsoleMessage_text_inquiry", "Inquiry"},
            {"ConsoleMessage_text_senders_copy", "Senders copy"},
            {"ConsoleMessage_text_request", "Request"},
            {"ConsoleMessage_text_request_with_prompting", "Request with prompting"},
            {"ConsoleMessage_text_notify", "Notify"},
            {"ConsoleMessage_text_escape", "Escape"},
            {"ConsoleMessage_text_notify_not_handled", "Notify not handled"},
            {"ConsoleMessage_text_escape_not_handled", "Escape not handled"},
            {"ConsoleMessage_text_reply_not_validity_checked", "Reply not validity checked"},
            {"ConsoleMessage_text_reply_validity_checked", "Reply validity checked"},
            {"ConsoleMessage_text_reply_message_default_used", "Reply message default used"},
            {"ConsoleMessage_text_reply_system_default_used", "Reply system default used"},
            {"ConsoleMessage_text_reply_from_system_reply_list", "Reply from system reply list"},

                          };

    protected Object[][] getContents() {

        // Returns the shared array itself, not a copy, so callers must not change it.
        return contents;

    }
}
