/*
 * Completes a product-update download guide by moving the downloaded files into place and listing
 * them. All the work runs once, from the constructor through init(). ProductMaintenanceFileAM
 * lists the files in the update path's "temp" subdirectory. Each file is then moved up into the
 * update path, replacing any existing copy, and the temp directory is removed. Failures are
 * reported to the user in dialogs, and the list is shown only when files were found.
 */
package com.elratia.network.gui.explorer.properties.download;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductMaintenanceFile;
import com.elratia.network.core.dm.ProductMaintenanceFileAM;
import com.elratia.network.module.dm.ProductMaintenanceFileAMImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadStep030_FinishedPanel extends GuideStepPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DownloadStep030_FinishedPanel.class.getName());
	private static Logger logger = LogManager.getLogger(DownloadStep030_FinishedPanel.class);

	private JList downloadedList = new JList();
	private JScrollPane scrollPane = new JScrollPane(downloadedList);

	public DownloadStep030_FinishedPanel(GuideDialog mainFrame, GuideControl control, int ID, String finishedStepName, String finishedStepDesc) {
		super(mainFrame, control, ID);
		setStepDescription(finishedStepDesc);
		setStepName(finishedStepName);
		init();
	}

	private void init() {
		initPanel();

		CommonMRHelper.getApplicationConfigManager("NETWORK");
		String updatePath = getGuide().getUpdatePath();
		ProductMaintenanceFileAM productMaintenanceFileAM = new ProductMaintenanceFileAMImpl();
		ProductMaintenanceFile productMaintFiles[] = null;

		try {
			String downloadLocation = null;
			// A path of exactly File.separator already ends in a separator, so no second one is added;
			// every other path gets File.separator appended. The same rule is repeated for each path built below.
			if (updatePath.equalsIgnoreCase(File.separator)) {
				downloadLocation = updatePath + "temp";
			} else {
				downloadLocation = updatePath + File.separator + "temp";
			}
			// getList may throw ResourceUnavailableException, which skips every move and the temp
			// cleanup and lands in the catch below; a null result leaves fileNames null, so
			// nothing is moved.
			productMaintFiles = productMaintenanceFileAM.getList(downloadLocation);
			Object fileNames[] = null;
			if (productMaintFiles != null) {
				// The array is declared as Object[] but created as String[], and the same names
				// are used both as list data and to build the file paths below.
				fileNames = new String[productMaintFiles.length];
				if (productMaintFiles != null) {
					for (int i = 0; i < productMaintFiles.length; i++) {
						fileNames[i] = productMaintFiles[i].getName();
					}
				}
				downloadedList.setListData(fileNames);
			}

			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {
					String downloadFile = null;
					if (updatePath.equalsIgnoreCase(File.separator)) {
						downloadFile = updatePath + "temp" + File.separator + fileNames[i];
					} else {
						downloadFile = updatePath + File.separator + "temp" + File.separator + fileNames[i];
					}
					File file = new File(downloadFile);
					
					// Next, we attempt to delete the old file, if not we'll warn the user.
					String destinationFile = null;
					if (updatePath.equalsIgnoreCase(File.separator)) {
						destinationFile = updatePath + fileNames[i];
					} else {
						destinationFile = updatePath + File.separator + fileNames[i];
					}
					// A failed delete only shows an error and the loop still attempts the rename;
					// each file is handled independently, so one failure does not stop the others.
					File originalFile = new File(destinationFile);
					if (originalFile.exists()) {
						if (!originalFile.delete()) {
							JOptionPane.showMessageDialog(getGuide().getDialog(), rbh.getMsg("error_delete_old_copy", fileNames[i], updatePath), rbh.getStdMsg("error_noun"),
									JOptionPane.ERROR_MESSAGE);
						}
					}
					
					// Finally, we attempt to rename the download (which is in the temp directory)
					// and then we go on our merry way to the next file, warning the user in case 
					// of trouble...
					if (!file.renameTo(originalFile)) {
						// When the rename fails, the download stays in the temp directory.
						JOptionPane.showMessageDialog(getGuide().getDialog(), rbh.getMsg("error_save_new_copy", fileNames[i], updatePath), rbh.getStdMsg("error_noun"),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			
			// Lastly, we don't need that temp download folder any more...delete it...
			File tempDir = new File(downloadLocation);
			// File.delete removes a directory only when it is empty, so any file left behind by a
			// failed rename keeps the temp directory in place; the boolean result is ignored.
			tempDir.delete();
		} catch (ResourceUnavailableException ex) {
			// The exception is logged at debug level only; the user sees it through
			// ThrowableDialog.
			logger.debug("Unable to download product update file", ex);
			ThrowableDialog.showThrowable(getGuide().getDialog(), rbh.getMsg("product_update_file_download_error"), ex);
		}
		// The list is visible only when getList returned at least one file; if getList threw,
		// productMaintFiles is still null and the list is hidden.
		this.scrollPane.setVisible(productMaintFiles != null && productMaintFiles.length > 0); 
	}

	/**
	 * Lays out the step description above the file list: weighty 0.1 against 1.0 gives the list
	 * most of the extra height.
	 */
	protected void jbInit() {
		JTextArea lblDesc = new JTextArea();
		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());
		getStepPanel().setLayout(new GridBagLayout());
		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(getStepDescription());
		lblDesc.setLineWrap(true);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);
		jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(6, 0, 6, 6), 0, 0));
		jp.add(this.scrollPane, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 6), 0, 0));
		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * These hooks do nothing; this step has no state to update after construction.
	 */
	@Override
	public void setLastStep() {
		// No op
	}

	public void performAction(int action) {
		// No op
	}

	public void refresh() {
		// No op
	}

	/**
	 * Casts the guide control to DownloadGuide, so this panel works only under a DownloadGuide;
	 * any other GuideControl causes a ClassCastException here.
	 */
	public DownloadGuide getGuide() {
		return (DownloadGuide) getGuideControl();
	}

	@Override
	public void enableSubPanel(boolean enable) {
		// No op
	}

}
