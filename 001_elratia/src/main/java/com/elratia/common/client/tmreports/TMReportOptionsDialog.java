package com.elratia.common.client.tmreports;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.OrderableDnDDualListSelectionPanel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.InterruptibleProcess;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class lets you display the report options dialog.
 * 
 */
public class TMReportOptionsDialog extends HSJDialog {

	// Logger for this class
	private static Logger logger = LogManager.getLogger(TMReportOptionsDialog.class);

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TMReportOptionsDialog.class);
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	// columns shifting constants
	public static final int SHIFT_UP = 6;
	public static final int SHIFT_DOWN = 8;

	private static final String PREVIEW_FILE_NAME = "PREVIEW";
	private static final String PREVIEW_FOLDER_NAME = "TEMP_PREVIEW";

	private static final String EXT_TXT = ".txt";
	private static final String EXT_PDF = ".pdf";
	private static final String EXT_HTML = ".html";
	private static final String EXT_HTM = ".htm";

	private static final String[] txtFileFilter = new String[] { EXT_TXT };
	private static final String[] pdfFileFilter = new String[] { EXT_PDF };
	private static final String[] txtHTMLFilter = new String[] { EXT_HTM, EXT_HTML };

	private String txtFileFilterDesc = rbh.getText("type_text");
	private String pdfFileFilterDesc = rbh.getText("type_pdf_text");
	private String txtHTMLFilterDesc = rbh.getText("type_html_text");
	private String htmlFilterDesc = rbh.getText("type_html");

	private TMReportFilter txtFF = null;
	private TMReportFilter pdfFF = null;
	private TMReportFilter txtHtmlFF = null;
	private TMReportFilter htmlFF = null;

	// Table model that is my report data source
	private TableModel tableModel = null;

	// The indexes of selected rows from table model
	private int[] selectedRows = null;

	// My running report options
	private TMReportOptions reportOptions = null;

	private JPanel pnlMain = null;
	private JPanel pnlHeader = null;
	private JPanel pnlCommand = null;

	private JButton btnSave = null;
	private JButton btnPreview = null;
	private JButton btnClose = null;

	private JLabel lblReport = null;
	private JLabel lblComment = null;
	private JLabel lblOutputType = null;
	private DataLabel lblReportValue = null;
	private JTextField txtComment = null;
	private JRadioButton optHTML = null;
	private JRadioButton optText = null;
	private JRadioButton optTextInHTML = null;
	private JRadioButton optTextInPDF = null;
	private OrderableDnDDualListSelectionPanel dualSelectionPanel = null;
	private ButtonGroup btngrpOutputType = null;

	private String txtSavedAs = "";
	// Saved file name
	private String savedFileName = null;

	// Saved file directory
	private String savedDirectory = null;

	private Insets stdInsets = new Insets(6, 6, 6, 6);

	private ListDataListener chgListner = null;

	private JFileChooser fileChooser = null;

	// application name for config manager
	private String appManager = null;

	private IApplicationConfigManager configMgr = null;

	private InterruptibleProcess interruptibleProcess;

	// A progress bar dialog used to represent the progress
	private ProgressBarDialog pbd = null;

	// Key names for persisted properties
	public static final String CONFIG_KEY = "TMReport";
	private static final String REPORT_KEY = CONFIG_KEY;
	private static final String FILE_PATH = "FilePath";
	private static final String USER_COMMENT = "UserComment";
	private static final String REPORT_TYPE = "ReportType";
	private static final String REPORT_COLUMNS = "ReportColumns";

	/**
	 * The number of rows at or above which a progress dialog is displayed when a report is saved.
	 */
	protected static final int PROGRESS_REQUIRED_THRESHOLD = 1000;

	/**
	 * This is the constructor used to display the dialog.
	 */
	public TMReportOptionsDialog(Frame parent, boolean modal, TableModel tm, TMReportOptions reportOptions, String applManager,
			String product) {
		super(parent, modal);

		// Save report data source
		this.tableModel = tm;

		// Save the options that control this report
		this.reportOptions = reportOptions;

		// Save the application manager name
		this.appManager = applManager;

		// Finish my initialization
		initialize(product);
	}

	/**
	 * This is the constructor used to display the dialog.
	 */
	public TMReportOptionsDialog(Dialog parent, boolean modal, TableModel tm, TMReportOptions reportOptions, String applManager,
			String product) {
		super(parent, modal);

		// Save report data source
		this.tableModel = tm;

		// Save the options that control this report
		this.reportOptions = reportOptions;

		// Save the application manager name
		this.appManager = applManager;

		// Finish my initialization
		initialize(product);
	}

	/**
	 * This is how you tell which rows in the table to include in the report. If this is not called or if you specifically set it to
	 * null, all rows that are in the table model at the time of report generation will be included in the report.
	 * 
	 * @param selectedRows
	 *            The selected rows to include in the report as in table.getSelectedRows()
	 */
	public void setSelectedRows(int[] selectedRows) {
		this.selectedRows = selectedRows;
	}

	/**
	 * This method initializes this dialog.
	 * 
	 * @param product
	 *            The product that is calling the report.
	 */
	private void initialize(String product) {

		this.setTitle(rbh.getMsg("title", product));
		this.setSize(new java.awt.Dimension(690, 490));
		// The content pane is built before the settings are loaded, because loading writes into
		// the comment field and the radio buttons.
		this.setContentPane(getPnlMain());
		// btnSave is created while the content pane is built, so this line must follow
		// setContentPane.
		this.setDefaultButton(btnSave);
		this.setDefaultHelp(CommonHelpManager.ID_ONDEMAND_REPORTING);

		configMgr = CommonMRHelper.getApplicationConfigManager(appManager);

		loadReportSettings(configMgr);
	}

	/**
	 * This is how to save generic settings common to all reports. Specifically these are the last used "save" location, the comment
	 * and the last used output type of text, text in an html wrapper, html only, or text in a pdf. Specific to an individual report
	 * are the selected data columns.
	 * 
	 * @param manager
	 *            The application configuration manager.
	 */
	public void saveReportSettings(IApplicationConfigManager manager) {
		// A null manager is rejected before any property is written.
		ValidationHelper.checkForNull(rbh.getText("config_manager"), manager);

		manager.setProperty(getLastUsedKey(FILE_PATH), reportOptions.getFilePath());
		manager.setProperty(getLastUsedKey(USER_COMMENT), reportOptions.getUserComment());
		// The output type is stored as its decimal code: 1 text, 3 text in HTML, 4 HTML, 5 text in
		// PDF.
		manager.setProperty(getLastUsedKey(REPORT_TYPE), new Integer(reportOptions.getOutputType()).toString());

		manager.setProperty(getLastUsedKey(REPORT_TYPE), new Integer(reportOptions.getOutputType()).toString());

		// save selected columns as report specific
		int[] cols = reportOptions.getSelectedColumns();
		// With no selected columns, the column setting stored earlier for this report is kept.
		if (cols.length > 0) {
			// Each column index is cut to one byte and stored as one character, so [0, 2, 5]
			// becomes a three character string. Only indexes that fit in one byte come back
			// unchanged.
			byte[] list = new byte[cols.length];
			for (int i = 0; i < cols.length; i++) {
				list[i] = (byte) cols[i];
			}
			String value = new String(list);
			manager.setProperty(getReportKey(REPORT_COLUMNS), value);
		}
	}

	// Key for a setting shared by all reports
	private String getLastUsedKey(String val) {
		return CONFIG_KEY + "." + val;
	}

	// Key for a setting of the current report only
	private String getReportKey(String val) {
		// The report name is part of the key, so each report keeps its own column choice while the
		// other settings are shared.
		return REPORT_KEY + "." + reportOptions.getReportName() + "." + val;
	}

	/**
	 * This is how to load generic settings common to all reports. Specifically these are the default "save" location, the comment and
	 * the last used output type of text, text in an html wrapper, html only, or text in a pdf. Specific to an individual report are
	 * preselected data columns.
	 * 
	 * @param manager
	 *            The application configuration manager.
	 */
	public void loadReportSettings(IApplicationConfigManager manager) {
		// txtComment and the radio buttons must already exist; initialize builds the content pane
		// before calling this method.
		ValidationHelper.checkForNull(rbh.getText("config_manager"), manager);
		String filePathSaved = manager.getProperty(getLastUsedKey(FILE_PATH));
		// With no stored path, or a stored path whose parent is not a directory, the default
		// product directory is used.
		if (filePathSaved == null) {
			filePathSaved = getDefaultProductDirectory();
		} else {
			File f = new File(filePathSaved);
			if (f != null) {
				try {
					String path = f.getParent();
					File p = new File(path);
					if (p != null && !p.isDirectory()) {
						filePathSaved = getDefaultProductDirectory();
					}
				} catch (Exception ex) {
					filePathSaved = getDefaultProductDirectory();
				}
			} else {
				filePathSaved = getDefaultProductDirectory();
			}
		}
		this.savedDirectory = filePathSaved;
		reportOptions.setFilePath(filePathSaved);

		String userComment = manager.getProperty(getLastUsedKey(USER_COMMENT));
		if (userComment == null) {
			userComment = "";
		}
		reportOptions.setUserComment(userComment);
		txtComment.setText(reportOptions.getUserComment());

		String outputType = manager.getProperty(getLastUsedKey(REPORT_TYPE));
		try {
			// A missing value also lands in the catch block, because parseInt throws
			// NumberFormatException for null.
			int type = Integer.parseInt(outputType);
			reportOptions.setOutputType(type);
		} catch (NumberFormatException ex) {
			// set default output type is html
			reportOptions.setOutputType(TMReportOptions.TYPE_HTML);
		}
		// This throws IllegalStateException when a stored number is not one of 1, 3, 4 or 5.
		setOutputType();

		// Retrieve the report specific column numbers
		String colStr = manager.getProperty(getReportKey(REPORT_COLUMNS));
		if ((colStr != null) && (colStr.length() > 0)) {
			// This reverses the one-byte-per-column encoding used in saveReportSettings.
			byte[] list = colStr.getBytes();
			if (list.length > 0) {
				int[] cols = new int[list.length];
				for (int i = 0; i < list.length; i++) {
					cols[i] = list[i];
				}
				//
				// If the columns retrieved from the appl config manager are corrupted or out of range, don't use them and log a
				// message to the logger.
				//
				if (isValidSelectedColumns(cols)) {
					reportOptions.setSelectedColumns(cols);
					setSelectedColumns();
				} else {
					logger.debug(rbh.getText("columns_corrupt"));
				}
			}
		}
	}

	/**
	 * This method initializes pnlMain.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlMain() {
		if (pnlMain == null) {
			GridBagConstraints gbHeader = new GridBagConstraints();
			gbHeader.fill = GridBagConstraints.BOTH;
			gbHeader.gridx = 0;
			gbHeader.gridy = 0;
			gbHeader.weighty = 1.0;
			gbHeader.weightx = 1.0;

			GridBagConstraints gbCommand = new GridBagConstraints();
			gbCommand.fill = GridBagConstraints.BOTH;
			gbCommand.gridx = 0;
			gbCommand.gridy = 1;
			pnlMain = new JPanel();
			pnlMain.setLayout(new GridBagLayout());
			pnlMain.setSize(new Dimension(400, 400));
			pnlMain.add(getPnlHeader(), gbHeader);
			pnlMain.add(getPnlCommand(), gbCommand);
		}
		return pnlMain;
	}

	/**
	 * This method initializes pnlHeader.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlHeader() {
		if (pnlHeader == null) {

			lblReport = new JLabel();
			lblReport.setText(rbh.getMsg("report_name"));
			lblReportValue = new DataLabel();
			lblReportValue.setText(reportOptions.getReportName());
			lblComment = new JLabel();
			lblComment.setText(rbh.getMsg("comment"));
			lblOutputType = new JLabel();
			lblOutputType.setText(rbh.getMsg("output_type"));

			GridBagConstraints gbReport = new GridBagConstraints();
			gbReport.gridx = 0;
			gbReport.gridy = 0;
			gbReport.weightx = 0;
			gbReport.insets = stdInsets;
			gbReport.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbReportValue = new GridBagConstraints();
			gbReportValue.gridx = 1;
			gbReportValue.gridy = 0;
			gbReportValue.gridwidth = 6;
			gbReportValue.weightx = 1;
			gbReportValue.insets = stdInsets;
			gbReportValue.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbComment = new GridBagConstraints();
			gbComment.gridx = 0;
			gbComment.gridy = 1;
			gbComment.weightx = 0.0;
			gbComment.insets = stdInsets;
			gbComment.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbCommentValue = new GridBagConstraints();
			gbCommentValue.gridx = 1;
			gbCommentValue.gridy = 1;
			gbCommentValue.gridwidth = 6;
			gbCommentValue.weightx = 0.0;
			gbCommentValue.insets = stdInsets;
			gbCommentValue.fill = GridBagConstraints.HORIZONTAL;

			// Add selection box for picking which columns to include in report
			// and the order that they appear in the report
			GridBagConstraints gbColumnSelection = new GridBagConstraints();
			gbColumnSelection.gridx = 0;
			gbColumnSelection.gridy = 2;
			gbColumnSelection.gridwidth = 7;
			gbColumnSelection.weighty = 1.0;
			gbColumnSelection.weightx = 1.0;
			gbColumnSelection.insets = stdInsets;
			gbColumnSelection.fill = GridBagConstraints.BOTH;

			GridBagConstraints gbSaveAs = new GridBagConstraints();
			gbSaveAs.gridx = 0;
			gbSaveAs.gridy = 3;
			gbSaveAs.weightx = 0.0;
			gbSaveAs.insets = stdInsets;
			gbSaveAs.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbSaveAsValue = new GridBagConstraints();
			gbSaveAsValue.gridx = 1;
			gbSaveAsValue.gridy = 3;
			gbSaveAsValue.gridwidth = 4;
			gbSaveAsValue.weightx = 1.0;
			gbSaveAsValue.fill = GridBagConstraints.HORIZONTAL;
			gbSaveAsValue.insets = stdInsets;

			GridBagConstraints gbBtnSaveAs = new GridBagConstraints();
			gbBtnSaveAs.gridx = 5;
			gbBtnSaveAs.gridy = 3;
			gbBtnSaveAs.insets = stdInsets;

			GridBagConstraints gbReplaceFile = new GridBagConstraints();
			gbReplaceFile.gridx = 6;
			gbReplaceFile.gridy = 3;
			gbReplaceFile.insets = stdInsets;

			GridBagConstraints gbOutputType = new GridBagConstraints();
			gbOutputType.gridx = 0;
			gbOutputType.gridy = 4;
			gbOutputType.weightx = 0.0;
			gbOutputType.insets = stdInsets;
			gbOutputType.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbOptHtml = new GridBagConstraints();
			gbOptHtml.gridx = 1;
			gbOptHtml.gridy = 4;
			gbOptHtml.insets = stdInsets;

			GridBagConstraints gbOptText = new GridBagConstraints();
			gbOptText.gridx = 2;
			gbOptText.gridy = 4;
			gbOptText.insets = stdInsets;

			GridBagConstraints gbTextAsHTML = new GridBagConstraints();
			gbTextAsHTML.gridx = 3;
			gbTextAsHTML.gridy = 4;
			gbTextAsHTML.anchor = GridBagConstraints.WEST;
			gbTextAsHTML.insets = stdInsets;
			gbTextAsHTML.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gbTextAsPDF = new GridBagConstraints();
			gbTextAsPDF.gridx = 4;
			gbTextAsPDF.gridy = 4;
			gbTextAsPDF.anchor = GridBagConstraints.WEST;
			gbTextAsPDF.insets = stdInsets;
			gbTextAsPDF.fill = GridBagConstraints.HORIZONTAL;

			pnlHeader = new JPanel();
			pnlHeader.setLayout(new GridBagLayout());
			pnlHeader.add(lblReport, gbReport);
			pnlHeader.add(lblReportValue, gbReportValue);
			pnlHeader.add(lblComment, gbComment);
			pnlHeader.add(getTxtComment(), gbCommentValue);
			pnlHeader.add(getDualSelectionPanel(), gbColumnSelection);
			pnlHeader.add(lblOutputType, gbOutputType);
			pnlHeader.add(getOptHTML(), gbOptHtml);
			pnlHeader.add(getOptText(), gbOptText);
			pnlHeader.add(getOptTextInHTML(), gbTextAsHTML);
			pnlHeader.add(getOptTextInPDF(), gbTextAsPDF);
			getBtngrpOutputType();

			// Runs before any stored settings are loaded, so reportOptions must already hold a
			// valid output type code here or this throws.
			setOutputType();
		}
		return pnlHeader;
	}

	/**
	 * Radio button displays to the user the last selected report output type. This should not normally be called by user code except
	 * initially upon loading persisted configuration settings or by my code related to file savings.
	 */
	private void setOutputType() {
		// The codes match the ones generateReport writes: 1 text, 3 text in HTML, 4 HTML, 5 text
		// in PDF.
		switch (reportOptions.getOutputType()) {
		case TMReportOptions.TYPE_TEXT:
			optText.setSelected(true);
			break;
		case TMReportOptions.TYPE_HTML_AS_TEXT:
			optTextInHTML.setSelected(true);
			break;
		case TMReportOptions.TYPE_HTML:
			optHTML.setSelected(true);
			break;
		case TMReportOptions.TYPE_PDF:
			optTextInPDF.setSelected(true);
			break;
		default:
			throw new IllegalStateException("Undefined output type: " + reportOptions.getOutputType());
		}
	}

	private OrderableDnDDualListSelectionPanel getDualSelectionPanel() {
		// A new panel is built on every call; the field must be set before setSelectedColumns,
		// which fills it.
		dualSelectionPanel = new OrderableDnDDualListSelectionPanel(TMColumn.TM_COLUMN_FLAVOR);
		dualSelectionPanel.setLeftCategoryName(rbh.getMsg("available_columns"), '0');
		dualSelectionPanel.setRightCategoryName(rbh.getMsg("selected_columns"), '0');
		dualSelectionPanel.setShiftLeftButtonLabel(rbh.getMsg("remove"), '0');
		dualSelectionPanel.setShiftRightButtonLabel(rbh.getMsg("add"), '0');
		dualSelectionPanel.setShiftUpButtonLabel(rbh.getMsg("move_up"), '0');
		dualSelectionPanel.setShiftDownButtonLabel(rbh.getMsg("move_down"), '0');
		dualSelectionPanel.allowManualInput(false);
		dualSelectionPanel.setComparator(new TMColumnComparator());
		chgListner = new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				checkButtonState();
			}

			public void intervalAdded(ListDataEvent e) {
				checkButtonState();
			}

			public void intervalRemoved(ListDataEvent e) {
				checkButtonState();
			}
		};
		// Save and Preview follow whether the selected list is empty.
		dualSelectionPanel.addChangeListenerToRightList(chgListner);
		setSelectedColumns();
		return dualSelectionPanel;
	}

	/**
	 * Methods checks whether passed columns are within the proper ranges.
	 * 
	 * @param list
	 *            The selected columns list.
	 * @return True if the list is a valid selected columns list, False if not.
	 */
	private boolean isValidSelectedColumns(int[] list) {
		for (int x = 0; x < list.length; x++) {
			// An index equal to the column count passes this check; setSelectedColumns later drops
			// it.
			if ((list[x] < 0) || (list[x] > tableModel.getColumnCount())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Report specific column numbers are fetched from persisted application configuration manager. The numbers represent the offsets
	 * into the table model that are to be used in the report. This method shifts the names from the availableColumns and the
	 * selectedColumns lists to their corresponding TM Column in the dual selection panel.
	 */
	private void setSelectedColumns() {
		ArrayList<TMColumn> selectedAL = new ArrayList<>();
		ArrayList<TMColumn> availableAL = new ArrayList<>();

		// Copy the selected columns
		// Make sure they are in the range of possible columns
		int[] chosenColumns = reportOptions.getSelectedColumns();
		for (int i = 0; i < chosenColumns.length; i++) {
			int wrkColumn = chosenColumns[i];
			// Indexes outside 0 to columnCount-1 are skipped rather than rejected.
			if (wrkColumn < 0 || wrkColumn >= tableModel.getColumnCount()) {
				continue;
			}
			selectedAL.add(new TMColumn(tableModel.getColumnName(wrkColumn), wrkColumn));
		}
		// Create the list of available columns
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			boolean alreadyChosen = false;
			for (int j = 0; j < chosenColumns.length; j++) {
				if (chosenColumns[j] == i) {
					alreadyChosen = true;
					break;
				}
			}
			if (!alreadyChosen) {
				availableAL.add(new TMColumn(tableModel.getColumnName(i), i));
			}
		}

		TMColumn[] availableCols = {};
		availableCols = availableAL.toArray(availableCols);
		TMColumn[] selectedCols = {};
		selectedCols = selectedAL.toArray(selectedCols);
		dualSelectionPanel.setInitialValues(availableCols, selectedCols);
	}

	protected void checkButtonState() {
		// Listeners can fire while the header is built, before the command buttons exist.
		if (dualSelectionPanel == null || btnPreview == null || btnSave == null) {
			return;
		}
		boolean empty = dualSelectionPanel.isRightListEmpty();

		btnPreview.setEnabled(!empty);
		btnSave.setEnabled(!empty);
	}

	/**
	 * This method initializes pnlCommand.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlCommand() {

		if (pnlCommand == null) {

			GridBagConstraints gbCancel = new GridBagConstraints();
			gbCancel.insets = stdInsets;

			GridBagConstraints gbOK = new GridBagConstraints();
			gbOK.insets = stdInsets;
			gbOK.weightx = 1.0;
			gbOK.anchor = GridBagConstraints.EAST;

			pnlCommand = new JPanel();
			pnlCommand.setLayout(new GridBagLayout());
			pnlCommand.add(getBtnPreview(), gbOK);
			pnlCommand.add(getBtnSave(), gbCancel);
			pnlCommand.add(getBtnClose(), gbCancel);
		}
		return pnlCommand;
	}

	/**
	 * There is no difference when saving and preview - they both go to a file. This method initializes the save button.
	 * 
	 * @return JButton
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(rbh.getMsg("save"));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						generateReport(false);
					} catch (Exception ex) {
						DspMsgPane.showError(TMReportOptionsDialog.this, ex, rbh.getStdMsg("error"));
					}
				}
			});
		}
		return btnSave;
	}

	/**
	 * There is no difference when saving and preview - they both go to a file. This method initializes the preview button.
	 * 
	 * @return JButton
	 */
	private JButton getBtnPreview() {
		if (btnPreview == null) {
			btnPreview = new JButton();
			btnPreview.setText(rbh.getMsg("preview"));
			btnPreview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						generateReport(true);
					} catch (Exception ex) {
						DspMsgPane.showError(TMReportOptionsDialog.this, ex, rbh.getStdMsg("error"));
					}
				}
			});
		}
		return btnPreview;
	}

	/**
	 * This is called from either the preview or the save button actions.
	 * 
	 * @param preview
	 *            True if this is a preview report generation, False if it is not.
	 */
	private void generateReport(boolean preview) {
		// The preview flag is stored first so the options carry it even when validation below
		// stops the run.
		reportOptions.setPreview(preview);
		// isSaveValid sets txtSavedAs to the final file name; everything after this line reads
		// that field.
		if (!isSaveValid(preview)) {
			return;
		}

		// Save columns in selected order
		Object[] wrkItems = dualSelectionPanel.getRightCategoryItems();
		TMColumn[] selectedItems = new TMColumn[wrkItems.length];
		System.arraycopy(wrkItems, 0, selectedItems, 0, wrkItems.length);

		int[] selectedColumns = new int[selectedItems.length];
		for (int i = 0; i < selectedItems.length; i++) {
			selectedColumns[i] = selectedItems[i].column;
		}
		reportOptions.setSelectedColumns(selectedColumns);

		// save user's preferences
		reportOptions.setUserComment(txtComment.getText());
		reportOptions.setFilePath(txtSavedAs);

		// Decide what type of output being requested.
		reportOptions.setIncludePageBreak(false);
		if (optTextInHTML.isSelected()) {
			reportOptions.setOutputType(TMReportOptions.TYPE_HTML_AS_TEXT);
		} else if (optTextInPDF.isSelected()) {
			reportOptions.setOutputType(TMReportOptions.TYPE_PDF);
			reportOptions.setIncludePageBreak(true);
			// PDF output is paged, 43 rows per page.
			reportOptions.setPageSize(43);
		} else if (optText.isSelected()) {
			reportOptions.setOutputType(TMReportOptions.TYPE_TEXT);
		} else if (optHTML.isSelected()) {
			reportOptions.setOutputType(TMReportOptions.TYPE_HTML);
		}

		// construct does the file work off the event thread; finished runs on the event thread
		// once construct has returned.
		SwingWorkerTarget worker = new SwingWorkerTarget() {
			boolean didReportBuild = true;

			public void construct() {
				try {

					// Don't write to the file if it cannot be read
					File f2chk = new File(txtSavedAs);
					// A file that exists but cannot be read is treated as held by another program,
					// and nothing is written to it.
					if (f2chk.exists() && !f2chk.canRead()) {
						throw new FileInUseException(txtSavedAs);
					}

					// This is where all of the work is done
					int num_records = 0;
					if (selectedRows == null) {
						num_records = tableModel.getRowCount();
					} else {
						num_records = selectedRows.length;
					}

					// The progress dialog is only shown for a save of PROGRESS_REQUIRED_THRESHOLD
					// rows or more, for example 1000 rows, and never for a preview. An earlier
					// dialog is closed first so only one is open.
					if (!preview && num_records >= PROGRESS_REQUIRED_THRESHOLD) {
						if (pbd != null) {
							pbd.close();
						}
						pbd = new ProgressBarDialog(TMReportOptionsDialog.this, reportOptions.getReportName() + " Report Progress",
								"Generating " + reportOptions.getReportName() + " Report", num_records, true);
						pbd.setInterruptibleProcess(interruptibleProcess);
					}

					TMReportGenerator tmrg = new TMReportGenerator(tableModel, selectedRows, reportOptions, pbd);
					tmrg.run();
				} catch (Exception ex) {
					if (pbd != null) {
						pbd.cancelAndClose();
					}
					// Clearing this flag stops finished from opening the file or closing the
					// dialog after a failure.
					didReportBuild = false;
					DspMsgPane.showError(TMReportOptionsDialog.this, ex, rbh.getStdMsg("error"));
				}
			}

			// Runs on the event-dispatching thread.
			public void finished() {
				// The progress dialog is closed on every path, including a successful build.
				if (pbd != null) {
					pbd.cancelAndClose();
				}

				if (didReportBuild) {
					// view the file just save or preview
					boolean viewReport = false;
					if (!preview) {
						if (DspMsgPane.showConfirmation(TMReportOptionsDialog.this, rbh.getMsg("like_to_view"))) {
							viewReport = true;
						}
					} else {
						viewReport = true;
					}
					if (viewReport) {
						try {
							// Don't read the file if it cannot be read
							File f2chk = new File(txtSavedAs);
							if (!f2chk.exists()) {
								throw new FileMissingException(txtSavedAs);
							}
							if (!f2chk.canRead()) {
								throw new FileInUseException(txtSavedAs);
							}

							// The file is opened through the Windows command shell, which starts
							// the program tied to its extension.
							Runtime.getRuntime().exec("cmd /c \"" + txtSavedAs + "\"");
						} catch (Exception ex) {
							ThrowableDialog.showWarning(TMReportOptionsDialog.this, rbh.getMsg("unable_to_view_file", txtSavedAs),
									ex);
						}
					}
					// Only a save closes the dialog. Closing goes through cancelButtonAction,
					// which also stores the settings.
					if (!preview) {
						// The save button was selected so close the dialog
						cancelButtonAction();
					}
				}
			}
		};
		suspendAndRun(worker);
	}

	/**
	 * Square away a few things before really closing the report generator dialog.
	 * 
	 */
	public void cancelButtonAction() {
		// The manager is fetched again before the current options are stored on close.
		configMgr = CommonMRHelper.getApplicationConfigManager(appManager);
		saveReportSettings(configMgr);
		super.cancelButtonAction();
	}

	/**
	 * Find (and create if necessary) the directory where we save my preview reports to.
	 * 
	 * @return The fully qualified path to the preview directory.
	 */
	private String getPreviewDirectory() {
		String previewDirectory = getDefaultProductDirectory() + FILE_SEPARATOR + PREVIEW_FOLDER_NAME;
		File previewHome = new File(previewDirectory);
		if (previewHome.exists()) {
			if (previewHome.isDirectory()) {
				return previewDirectory;
			}
			throw new RuntimeException(rbh.getMsg("file_conflict", previewDirectory));
		}
		// mkdirs also creates any missing parent folders; failure is reported as an exception.
		if (!previewHome.mkdirs()) {
			throw new RuntimeException(rbh.getMsg("preview_directory_not_created", previewDirectory));
		}
		return previewDirectory;
	}

	/**
	 * Create the fully qualified name of the preview file.
	 * 
	 * @param includeExt
	 *            True to append the extension of the selected output type, false for no extension.
	 * @return The preview file name.
	 */
	private String getPreviewFileName(boolean includeExt) {
		// The preview files are always in the same directory so they can easily be deleted
		String dftDirectoryName = getPreviewDirectory();

		String fileName = PREVIEW_FILE_NAME;
		fileName = dftDirectoryName + FILE_SEPARATOR + fileName;
		if (!includeExt) {
			return fileName;
		} else {
			if (optText.isSelected()) {
				fileName += EXT_TXT;
			} else if (optTextInPDF.isSelected()) {
				fileName += EXT_PDF;
			} else {
				fileName += EXT_HTML;
			}
		}
		return fileName;
	}

	/**
	 * Append the correct extension to the end of the file name. If an extension is already present, strip it off.
	 * 
	 * @return String The file name with the correct extension included.
	 */
	private String getExtension(String fileName) {
		String oldExt = null;
		String newExt = null;
		int dotIndex = fileName.lastIndexOf('.');
		// A dot at index 0, as in ".txt", does not count as an extension.
		if (dotIndex > 0) {
			oldExt = fileName.substring(dotIndex);
			// A suffix longer than ".html" is treated as part of the name. With HTML selected,
			// "a.config" becomes "a.config.html".
			if (oldExt.trim().length() > EXT_HTML.length()) {
				oldExt = null;
			}
		} else {
			oldExt = null;
		}
		if (optText.isSelected()) {
			newExt = EXT_TXT;
			if (oldExt != null && oldExt.equalsIgnoreCase(EXT_TXT)) {
				return fileName;
			}
		} else if (optTextInPDF.isSelected()) {
			newExt = EXT_PDF;
			if (oldExt != null && oldExt.equalsIgnoreCase(EXT_PDF)) {
				return fileName;
			}
		} else {
			newExt = EXT_HTML;
			if (oldExt != null && (oldExt.equalsIgnoreCase(EXT_HTM) || oldExt.equalsIgnoreCase(EXT_HTML))) {
				return fileName;
			}
		}
		String newFileName = fileName;
		if (oldExt != null) {
			// Only the known report extensions are replaced: with PDF selected, "sales.txt"
			// becomes "sales.pdf", while "sales.csv" becomes "sales.csv.pdf".
			if (oldExt.equalsIgnoreCase(EXT_TXT) || oldExt.equalsIgnoreCase(EXT_PDF) || oldExt.equalsIgnoreCase(EXT_HTML)
					|| oldExt.equalsIgnoreCase(EXT_HTM)) {
				newFileName = fileName.substring(0, dotIndex);
			}
		}
		return newFileName + newExt;
	}

	/**
	 * Checks whether the file name lies in the preview directory with the preview file name.
	 * 
	 * @return True if the file name is a preview file name.
	 */
	private boolean isPreviewNamed(String fileName) {
		String DFT_PREVIEW_NAME = getPreviewFileName(false);
		// The preview name has no extension, so this matches the preview file of any output type.
		return fileName.startsWith(DFT_PREVIEW_NAME);
	}

	/**
	 * This method determines and checks the file name that is to contain the report. For a save the user picks the file and is asked
	 * before an existing file is replaced; a preview always replaces the preview file.
	 * 
	 * @param preview
	 *            True if this is a preview report.
	 * @return True if the file can be used, False if not.
	 */
	private boolean isSaveValid(boolean preview) {
		boolean replaceExistingFile = false;
		String fileName = txtSavedAs;
		// A preview always writes the fixed preview file and may replace it. A save that still
		// names the preview file starts the chooser from a fresh default name instead.
		if (preview) {
			fileName = getPreviewFileName(true);
			replaceExistingFile = true;
		} else if (isPreviewNamed(fileName)) {
			fileName = null;
			txtSavedAs = "";
		}
		if (!preview) {
			File f = getFileToSaveFinder();
			if (f == null) {
				txtSavedAs = "";
				return false;
			} else {
				fileName = f.getPath();
			}
		}

		fileName = getExtension(fileName);
		txtSavedAs = fileName;
		File f = new File(fileName);

		String directoryName = f.getParent();
		// A bare file name is placed in the user's home directory.
		if (directoryName == null) {
			// No directory was specified so it will be user's home directory
			directoryName = GuiUserHome.getUserHomeDirectory();
			// Rebuild new fully qualified name
			fileName = directoryName + FILE_SEPARATOR + fileName;
			txtSavedAs = fileName;
			f = new File(fileName);
		}
		if (directoryName != null) {
			File fileDir = new File(directoryName);
			if (!fileDir.isDirectory()) {
				if (!DspMsgPane.showConfirmation(this, rbh.getMsg("dir_not_valid"))) {
					return false;
				}
				// mkdir creates only the last folder, so a missing parent folder makes this fail.
				if (!fileDir.mkdir()) {
					DspMsgPane.showError(this, new RuntimeException(rbh.getMsg("directory_not_created", directoryName)),
							rbh.getMsg("error_panel_name"));
					return false;
				}
			}
		}
		if (!f.isFile()) {
			try {
				// This next statement should check whether we can create the
				// the file or if we can overwrite an existing file. Neither
				// of these cases require the user to confirm anything.
				if (f.createNewFile()) {
					// Remove file newly created
					f.delete();
				}
			} catch (IOException e) {
				DspMsgPane.showError(this, new RuntimeException(rbh.getMsg("file_not_created"), e),
						rbh.getMsg("error_panel_name"));
				txtSavedAs = "";
				return false;
			}
		} else {
			// An existing file is replaced on a save only after the user confirms. A preview only
			// needs the file to be writable.
			if (!replaceExistingFile) {
				if (DspMsgPane.showConfirmation(this, rbh.getMsg("file_already_exists"))) {
					return true;
				} else {
					txtSavedAs = "";
					return false;
				}
			} else {
				if (!f.canWrite()) {
					DspMsgPane.showError(this, new RuntimeException(rbh.getMsg("file_protected")),
							rbh.getMsg("error_panel_name"));
					txtSavedAs = "";
					return false;
				}
			}
		}
		txtSavedAs = fileName;
		return true;
	}

	/**
	 * This method initializes btnClose.
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnClose() {
		if (btnClose == null) {
			btnClose = new JButton();
			btnClose.setText(rbh.getMsg("close"));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Close only hides the dialog; unlike a save, it does not store the settings.
					hide();
				}
			});
		}

		return btnClose;
	}

	/**
	 * This method initializes txtComment.
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtComment() {
		if (txtComment == null) {
			txtComment = new JTextField();
			txtComment.setText(reportOptions.getUserComment());
		}
		return txtComment;
	}

	/**
	 * This method initializes optHTML.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getOptHTML() {
		if (optHTML == null) {
			optHTML = new JRadioButton();
			optHTML.setText(rbh.getMsg("html"));
		}
		return optHTML;
	}

	/**
	 * This method initializes optText.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getOptText() {
		if (optText == null) {
			optText = new JRadioButton();
			optText.setText(rbh.getMsg("text"));
		}
		return optText;
	}

	/**
	 * Find (and create if necessary) the default product directory.
	 * 
	 * @return The fully qualified path to the product directory.
	 */
	private String getDefaultProductDirectory() {
		// Folders that are missing are created; a plain file at this path raises an error.
		String defaultDirectory = GuiUserHome.getUserHomeDirectory() + FILE_SEPARATOR + "Sample Vendor" + FILE_SEPARATOR
				+ "Robot SPACE 3";

		File previewHome = new File(defaultDirectory);
		if (previewHome.exists()) {
			if (previewHome.isDirectory()) {
				return defaultDirectory;
			}
			throw new RuntimeException(rbh.getMsg("file_conflict", defaultDirectory));
		}
		if (!previewHome.mkdirs()) {
			throw new RuntimeException(rbh.getMsg("directory_not_created", defaultDirectory));
		}
		return defaultDirectory;
	}

	/**
	 * This method displays the file chooser dialog which allows the user to specify a fully qualified name to the report file. The
	 * report file can be the not fully qualified name but this method adds the directory and the standard extension to the name based
	 * on the selected type filter.
	 * 
	 * @return The fully quallified name of the file to contain the user's report.
	 */
	private File getFileToSaveFinder() {
		if (savedDirectory == null) {
			savedDirectory = getDefaultProductDirectory();
		}

		// A name of one character or less is treated as empty and replaced by the report name plus
		// the extension for the selected type.
		if (txtSavedAs == null || txtSavedAs.trim().length() <= 1) {
			// get default file name
			txtSavedAs = getDefaultSaveName(savedDirectory);
		} else {
			// A name without a path separator is placed in the last saved directory.
			if (txtSavedAs.indexOf(FILE_SEPARATOR) < 0) {
				txtSavedAs = savedDirectory + FILE_SEPARATOR + txtSavedAs;
			}
		}

		// Start in the file's directory or in the saved directory
		File f = new File(txtSavedAs);
		String directoryName = f.getParent();
		if (directoryName == null) {
			directoryName = savedDirectory;
		}
		JFileChooser fc = getFileChooser(directoryName);

		// savedFileName, when set, decides both the start folder and the preselected file.
		if (savedFileName != null) {
			File savedF = new File(savedFileName);
			fc.setCurrentDirectory(savedF);
			fc.setSelectedFile(savedF);
		} else {
			File savedF = new File(txtSavedAs);
			fc.setCurrentDirectory(savedF);
			fc.setSelectedFile(savedF);
		}

		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			txtSavedAs = file.getPath();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Returns the file chooser used to pick the report file, created on first use. It selects files only, offers only the report file
	 * type filters and preselects the filter that matches the chosen output type.
	 * 
	 * @param directoryName
	 *            The directory the chooser starts in when it is created.
	 * @return The file chooser widget that the user is to call.
	 */
	private JFileChooser getFileChooser(String directoryName) {
		if (fileChooser == null) {
			// The chooser is created once, so its start directory comes from the first call only;
			// the filter is chosen again on every call.
			fileChooser = new JFileChooser(directoryName);
			if (txtFF == null) {
				createFileFilters();
			}
			fileChooser.addChoosableFileFilter(pdfFF);
			fileChooser.addChoosableFileFilter(txtFF);
			fileChooser.addChoosableFileFilter(txtHtmlFF);
			fileChooser.addChoosableFileFilter(htmlFF);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Only the report filters are offered; the all-files filter is removed.
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		// The preselected filter follows the chosen output type; HTML is the fallback.
		if (optText.isSelected()) {
			fileChooser.setFileFilter(txtFF);
		} else if (optTextInPDF.isSelected()) {
			fileChooser.setFileFilter(pdfFF);
		} else if (optTextInHTML.isSelected()) {
			fileChooser.setFileFilter(txtHtmlFF);
		} else {
			fileChooser.setFileFilter(htmlFF);
		}
		return fileChooser;
	}

	private void createFileFilters() {
		txtFF = new TMReportFilter(txtFileFilterDesc, txtFileFilter);
		pdfFF = new TMReportFilter(pdfFileFilterDesc, pdfFileFilter);
		txtHtmlFF = new TMReportFilter(txtHTMLFilterDesc, txtHTMLFilter);
		// Both HTML filters accept ".htm" and ".html"; only their descriptions differ.
		htmlFF = new TMReportFilter(htmlFilterDesc, txtHTMLFilter);
	}

	/**
	 * This method builds the default file name from the report name. The default file name will always have an extension that
	 * matches the selected output type.
	 * 
	 * @param directory
	 *            The user's directory where all reports are to be stored.
	 * @return The fully qualified default file name.
	 */
	private String getDefaultSaveName(String directory) {
		String fileName = reportOptions.getReportName();
		// The extension is taken from the report name alone, and the directory is added
		// afterwards.
		return directory + FILE_SEPARATOR + getExtension(fileName);
	}

	/**
	 * This method initializes optTextInHTML.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getOptTextInHTML() {
		if (optTextInHTML == null) {
			optTextInHTML = new JRadioButton();
			optTextInHTML.setText(rbh.getMsg("text_html"));
		}
		return optTextInHTML;
	}

	/**
	 * This method initializes optTextInPDF.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getOptTextInPDF() {
		if (optTextInPDF == null) {
			optTextInPDF = new JRadioButton();
			optTextInPDF.setText(rbh.getMsg("text_pdf"));
		}
		return optTextInPDF;
	}

	/**
	 * This method initializes btngrpOutputType.
	 * 
	 * @return javax.swing.ButtonGroup
	 */
	private ButtonGroup getBtngrpOutputType() {
		if (btngrpOutputType == null) {
			btngrpOutputType = new ButtonGroup();
			btngrpOutputType.add(optHTML);
			btngrpOutputType.add(optText);
			btngrpOutputType.add(optTextInHTML);
			btngrpOutputType.add(optTextInPDF);
		}
		return btngrpOutputType;
	}

	/**
	 * Set a interruptible process to use with this report. If set, and a progress dialog is shown, and there is a valid interruptible
	 * process set, then you will be allowed to cancel the report from the progress bar.
	 * 
	 */
	public void setInterruptibleProcess(InterruptibleProcess process) {
		this.interruptibleProcess = process;
	}
}
