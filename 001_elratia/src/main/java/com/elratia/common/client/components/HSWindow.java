package com.elratia.common.client.components;

import com.elratia.common.client.util.SwingWorkerTarget;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * What the application's frames and dialogs ({@link HSJFrame}, {@link HSJDialog}) share: running work
 * while the window is suspended, default and cancel buttons, popup registration and close state.
 */
public interface HSWindow
{
	/**
	 * Disables the window and shows the wait cursor while the worker runs.
	 */
	public void suspendAndRun(SwingWorkerTarget worker);

	/**
	 * Registers a popup menu with this window.
	 */
	public void registerPopupMenu(JPopupMenu pm);

	public void cancelButtonAction();

	public void setCancelButton(JButton cancelButton);

	public void setDefaultButton(JButton defaultButton);

	/**
	 * Reports the window's close state, as the interface comment describes.
	 */
	public boolean wasClosed();
}
