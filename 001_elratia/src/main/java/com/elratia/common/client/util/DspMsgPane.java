package com.elratia.common.client.util;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Centralized class for displaying various dialogs. This ensures that all dialogs share common characteristics like
 * icons/titles/etc.
 * 
 * 
 */
public class DspMsgPane {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DspMsgPane.class);

	// We will never instantiate this class.
	private DspMsgPane() {
	}

	/**
	 * Shows a security information dialog with the specified message text.
	 * 
	 * @param parent
	 * @param msgText
	 */
	public static void showSecurity(Component parent, String msgText) {
		JOptionPane.showMessageDialog(parent, msgText, rbh.getText("security"), JOptionPane.INFORMATION_MESSAGE,
				HSImages.getImage("com/elratia/common/client/images/lock_information.png"));
	} // end of show Security

	/**
	 * Shows a yes/no confirmation with the specified message text.
	 * 
	 * @param parent
	 * @param msgText
	 */
	public static boolean showConfirmation(Component parent, String msgText) {

		int option = JOptionPane.showConfirmDialog(parent, msgText, rbh.getText("confirm"), JOptionPane.YES_NO_OPTION);
		// 0 is YES_OPTION. Closing the dialog or choosing No both give false.
		return option == JOptionPane.YES_OPTION;

	} // end of show Confirmation

	/**
	 * Shows a yes/no/cancel confirmation with the specified message text.
	 * 
	 * @param parent
	 * @param msgText
	 */
	public static int showConfirmationCancel(Component parent, String msgText) {
		int option = JOptionPane.showConfirmDialog(parent, msgText, rbh.getText("confirm"),
				JOptionPane.YES_NO_CANCEL_OPTION);
		// Note that if the user hit ESC, showConfirmDialog returns -1.
		// The spec says that only the YES_OPTION, NO_OPTION, or CANCEL_OPTION
		// should be returned, so we return CANCEL_OPTION for this case.
		if (option == JOptionPane.CLOSED_OPTION) {
			// Pressing ESC or closing the dialog yields -1 (CLOSED_OPTION), which is mapped here.
			option = JOptionPane.CANCEL_OPTION;
		}
		return option;
	} // end of show Confirmation

	/**
	 * Shows an alert with the specified message text, error message, and a title.
	 * 
	 * @param parent
	 * @param msgText
	 * @param ex
	 * @param title
	 */
	public static void showError(Component parent, String msgText, Exception ex, String title) {
		// Error and info variants share the same rendering. Only the caller-supplied title tells
		// them apart.
		show(parent, msgText, ex, title);
	}// end of show Error

	public static void showError(Component parent, Exception ex, String title) {
		showError(parent, null, ex, title);
	}

	/**
	 * Shows an information alert with the specified message text, error message, and a title.
	 * 
	 * @param parent
	 * @param msgText
	 * @param ex
	 * @param title
	 */
	public static void showInfo(Component parent, String msgText, Exception ex, String title) {
		show(parent, msgText, ex, title);
	}// end of show Info

	/**
	 * Shows an information alert with the specified exception and a title.
	 * 
	 * @param parent
	 * @param ex
	 * @param title
	 */
	public static void showInfo(Component parent, Exception ex, String title) {
		showInfo(parent, null, ex, title);
	}// end of show Info

	/**
	 * Logic for doing the bulk of the actual alerter. Builds the message from the text and the exception chain and shows
	 * it in a throwable dialog.
	 * 
	 * @param parent
	 * @param msgText
	 * @param ex
	 * @param title
	 */
	private static void show(Component parent, String msgText, Exception ex, String title) {
		String error = "";

		// Blank message text is dropped so the dialog does not start with an empty line.
		if ((msgText != null) && (msgText.trim().length() > 0)) {
			error = msgText.trim() + "\n";
		}

		String nextMsgText = ex.getMessage();
		if (nextMsgText == null) {
			// Exceptions with no message show their class text plus a localized marker, so the
			// first line is never blank.
			nextMsgText = ex.toString() + " - [" + rbh.getText("null_message") + "]";
		}
		error += nextMsgText;

		Throwable thrown = ex.getCause();
		// Appends one trimmed line per cause down the chain. Causes whose message is blank after
		// trimming add nothing.
		while (thrown != null) {
			nextMsgText = thrown.getMessage();
			if (nextMsgText == null) {
				nextMsgText = thrown.toString() + " - [" + rbh.getText("null_message") + "]";
			}
			if (nextMsgText.trim().length() > 0) {
				error += ("\n" + nextMsgText.trim());
			}
			thrown = thrown.getCause();
		}

		ThrowableDialog.showThrowable(parent, title, error, ex);
	}// end of show

} // end of class
