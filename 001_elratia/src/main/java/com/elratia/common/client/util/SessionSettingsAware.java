/*
 * Two-method contract for saving session settings and restoring them.
 */
package com.elratia.common.client.util;

public interface SessionSettingsAware {
   public void saveSessionSettings();
   public void restoreSessionSettings();
}
