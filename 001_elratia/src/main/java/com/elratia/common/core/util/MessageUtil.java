package com.elratia.common.core.util;

import java.text.MessageFormat;

/**
 * Wraps MessageFormat.format; the fixed-arity overloads only pack their arguments into an array.
 */
public abstract class MessageUtil {
    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1) {
        return formatMsg(templateMsg, new Object[] { msgVar1 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2, Object msgVar3) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2, msgVar3 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2, Object msgVar3, Object msgVar4) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2, msgVar3, msgVar4 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2, Object msgVar3, Object msgVar4,
                    Object msgVar5) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2, msgVar3, msgVar4, msgVar5 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2, Object msgVar3, Object msgVar4,
                    Object msgVar5, Object msgVar6) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2, msgVar3, msgVar4, msgVar5, msgVar6 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted.
     */
    public static String formatMsg(String templateMsg, Object msgVar1, Object msgVar2, Object msgVar3, Object msgVar4,
                    Object msgVar5, Object msgVar6, Object msgVar7) {
        return formatMsg(templateMsg, new Object[] { msgVar1, msgVar2, msgVar3, msgVar4, msgVar5, msgVar6, msgVar7 });
    }

    /**
     * Returns a formatted message or throws an exception if the message cannot be formatted. The message is formatted using MessageFormat.format method with <code>msgVars</code> as the context.
     * 
     * @param templateMsg
     *            The message string
     * @param msgVars
     *            The context vars.
     * @return The formatted message.
     */
    public static String formatMsg(String templateMsg, Object[] msgVars) {

        // Need to override number grouping.
        for (int i = 0; i < msgVars.length; i++) {
            // As a string, 12345 prints as "12345" rather than a locale-grouped "12,345"; other
            // numeric types such as Short or Double are still grouped.
            if ((msgVars[i] instanceof Integer) || (msgVars[i] instanceof Long)) {
                msgVars[i] = msgVars[i].toString();
            }
        }
        // A null msgVars fails with NullPointerException in the loop above before this call.
        return MessageFormat.format(templateMsg, msgVars);
    }
}
