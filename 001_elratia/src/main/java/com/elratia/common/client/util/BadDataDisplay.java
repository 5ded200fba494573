package com.elratia.common.client.util;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * This class contains helper methods for displaying information about BadDataExceptions to user.
 *
 */
public abstract class BadDataDisplay {

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(BadDataDisplay.class);
    
    /**
     * Display a BadDataException to the user
     * 
     * @param window current Frame or Dialog window
     * @param ex BadDataException
     * @param message error message
     */
    public static void showException(final Window window, final BadDataException ex, String message) {
        String temp = message;
        String title = rbh.getText("title");
        // With no message given, the dialog body repeats the title.
        if (temp == null) {
            temp = title;
        }
        ThrowableDialog.showThrowable(window, title, temp, ex);
    }

    /**
     * Display warning associated with a BadDataException
     * 
     * @param parent current Dialog window
     * @param ex BadDataException
     * @return the loaded object if the user confirms, otherwise null
     */
    public static Object showWarning(final Window parent, final BadDataException ex) {
        String errorMessage = rbh.getMsg("details", ex.getMessage());
        int userResponse = JOptionPane.showConfirmDialog(parent, errorMessage, rbh.getText("bad_data"),
                                                         JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (userResponse == JOptionPane.YES_OPTION) {
            // User has elected to go on with the data that could be loaded.
            return (ex.getLoadedObject());
        } else {
            return (null);
        }
    }
}
