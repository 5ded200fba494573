/*
 * Shows the messages for one job in a table, as a modal or modeless dialog. A static show method
 * builds the dialog, centres it over its owner window and hands it to fetchAndShow. Construction
 * runs jbInit, which wires a SortableTable over a QhstViewerTM model to a JobDataSetProducer built
 * from the job name, user, number, routing ID and optional start and end times. fetchData builds a
 * dataset through that producer and reloads the table, and the hidden F5 button also reloads it. A
 * popup menu on the table opens a details dialog for a single selected message.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.FetchDialog;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QhstViewerDialog extends FetchDialog {
    private static final Logger logger = LogManager.getLogger(QhstViewerDialog.class);
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(QhstViewerDialog.class);

	private JScrollPane qhstViewerScrollPane = new JScrollPane();
	private SortableTable qhstViewerTable;
	private QhstViewerTM qhstViewerTM;
	private String jobName;
	private String jobUser;
	private String jobNumber;
	private BasicIdentifier routingID;
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JPopupMenu popupMenu;
	private JButton closeButton = new JButton();
	private JButton hiddenRefreshF5Button = new JButton();
	private JobPanel jobPanel;
	private JobDataSetProducer producer;
	private Date startTime;
	private Date endTime;
	
	/**
	 * The Dialog-owner constructor never sets startTime or endTime, so both stay null when jbInit
	 * builds the producer.
	 */
	private QhstViewerDialog(Dialog dialog, boolean modal, String jobName, String jobUser, String jobNumber, BasicIdentifier routingID)
	{
		super(dialog, rbh.getText("Title"), modal);
		this.jobName = jobName;
		this.jobUser = jobUser;
		this.jobNumber = jobNumber;
		this.routingID = routingID;
		
		// jbInit reads routingID and the job fields assigned above, so it must run after them.
		jbInit();
		
		pack();
	}
	
	private QhstViewerDialog(Frame frame, boolean modal, String jobName, String jobUser, String jobNumber, BasicIdentifier routingID, Date startTime, Date endTime)
	{
		super(frame, rbh.getText("Title"), modal);
		this.jobName = jobName;
		this.jobUser = jobUser;
		this.jobNumber = jobNumber;
		this.routingID = routingID;
		// The times must be stored before jbInit, because jbInit passes them to the producer it
		// creates.
		this.startTime = startTime;
		this.endTime = endTime;
				
		jbInit();

		pack();
	}

	public static void showQhstViewerDialog(Frame frame, boolean modal, String jobName, String jobUser, String jobNumber, BasicIdentifier routingID) {
        // Passing null for both times gives the same producer input as the Dialog overload.
        showQhstViewerDialog(frame, modal, jobName, jobUser, jobNumber, routingID, null, null);
	}

	public static void showQhstViewerDialog(Frame frame, boolean modal, String jobName, String jobUser, String jobNumber, BasicIdentifier routingID, Date startTime, Date endTime) {
		QhstViewerDialog qhstvd = new QhstViewerDialog(frame, modal, jobName, jobUser, jobNumber, routingID, startTime, endTime);
		WindowSizing.centerWindowOverWindow(frame, qhstvd, true);
		fetchAndShow(qhstvd);
	}	
	
	public static void showQhstViewerDialog(Dialog dialog, boolean modal, String jobName, String jobUser, String jobNumber, BasicIdentifier routingID) {
		QhstViewerDialog qhstvd = new QhstViewerDialog(dialog, modal, jobName, jobUser, jobNumber, routingID);
		WindowSizing.centerWindowOverWindow(dialog, qhstvd, true);
		fetchAndShow(qhstvd);
	}	

    @Override
	protected void fetchData() throws Exception {
		// The table reads its data through the producer, so hand the
		// newly built dataset to the producer before reloading.
		DataSet ds = producer.buildDataSet();
		producer.ds = ds;
		qhstViewerTable.reload();
	}

	//Component initialization
	private void jbInit() {
		
		TitleUtil.fixTitle(this, routingID);
		
		//
		// Create and install the TableModel
		//
		qhstViewerTM = new QhstViewerTM(null);
		
		qhstViewerTable = new SortableTable(qhstViewerTM);

		qhstViewerTable.setRowSelectionAllowed(true);
		qhstViewerTable.setColumnSelectionAllowed(false);
		
		producer =
			new JobDataSetProducer(
				jobName,
				jobUser,
				jobNumber,
				routingID,
				2, startTime, endTime);

		qhstViewerTable.setProducer(producer);
		
		JTableHeader header = qhstViewerTable.getTableHeader();

		header.setReorderingAllowed(true);

		// setupPopupMenu attaches a listener to the table's selection model, so it needs
		// qhstViewerTable to exist already.
		setupPopupMenu();
		registerPopupMenu(popupMenu);

		closeButton.setHorizontalAlignment(SwingConstants.RIGHT);
		closeButton.setText(rbh.getStdMsg("close_verb"));
		closeButton.addActionListener(new CancelButton_actionAdapter(this));

		// The button stays invisible but is registered as the refresh button below, so F5 reaches
		// hiddenRefreshF5Button_actionPerformed without any visible control.
		hiddenRefreshF5Button.setVisible(false);
		hiddenRefreshF5Button.addActionListener(
			new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
					hiddenRefreshF5Button_actionPerformed();
				}
			}
		);

		qhstViewerScrollPane.setPreferredSize(new Dimension(650, 400));
		qhstViewerScrollPane.getViewport().add(qhstViewerTable, null);

		// The close button is registered as both the default button and the cancel button.
		setDefaultButton(closeButton);
		setCancelButton(closeButton);
		setRefreshButton(hiddenRefreshF5Button);
		setDefaultHelp(CommonHelpManager.ID_OS400_QHST_VIEWER);

		getContentPane().setLayout(gridBagLayout);

		setResizable(true);
		
		jobPanel = new JobPanel(jobName, jobUser, jobNumber, null);
		// The job panel and the scroll pane both have weightx 1.0, but only the scroll pane has
		// weighty 1.0, so it takes all extra height when the dialog is resized. The close button
		// is anchored east with no fill, so it keeps its own size.
		getContentPane().add(jobPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
		getContentPane().add(qhstViewerScrollPane,    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
        getContentPane().add(closeButton,    new GridBagConstraints(0, 2, 1, 1, 10, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 8), 0, 0));

	}

	private void setupPopupMenu() {

	    HSAction msgDtails = new HSAction() {

	        @Override
	        public void actionPerformed(ActionEvent ae) {
	            showDetails();
	        }

	    };

	    qhstViewerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

	        @Override
	        public void valueChanged(ListSelectionEvent ev) {

	            // Details is enabled only for exactly one selected row; zero rows or several rows
	            // disable it.
	            msgDtails.setEnabled(qhstViewerTable.getSelectedRowCount() == 1);
	        }
	    });

	    popupMenu = new JPopupMenu();

	    popupMenu.add(msgDtails);
	    popupMenu.addSeparator();
	    
	    msgDtails.setName(rbh.getText("Message_details"));

	    // The copy entries are added to the same popup, and the mouse and key listeners receive
	    // msgDtails as well as the table and menu.
	    TableUtilities.addCopyMenuToTable(qhstViewerTable, popupMenu, new PopupMouseListener(qhstViewerTable, popupMenu, msgDtails), new PopupKeyListener(qhstViewerTable, popupMenu, msgDtails), true);
	}

	private void showDetails() {
	    try {

	        // getSelectedRow returns -1 when nothing is selected, and the check below then skips
	        // the details dialog.
	        int selectedRow = qhstViewerTable.getSelectedRow();
	        if (selectedRow >= 0) {
	            OS400Message busObj = qhstViewerTM.getRow(selectedRow);
	            OS400MessageDetailsDialog rfd = new OS400MessageDetailsDialog(this, true, busObj, 4);
	            WindowSizing.centerWindowOverWindow(this, rfd, true);
	            rfd.setVisible(true);
	        }
	    } catch (Exception ex) {
	        String errorText = "showDetails exception.";
	        logger.debug(errorText, ex);
	    }
	}

	
	private void cancelButton_actionPerformed() {
		cancelButtonAction();
	}
	
	private void hiddenRefreshF5Button_actionPerformed() {
		//
		// This button, in reality, ends up being a hook to allow F5 to refresh the table
		//
		
		qhstViewerTable.repaint();
		// The table is repainted first and then reloaded through its producer.
		qhstViewerTable.reload();
	}
	
	/**
	 * Forwards the close button's action to the private cancelButton_actionPerformed, which ends
	 * in cancelButtonAction.
	 */
	class CancelButton_actionAdapter implements java.awt.event.ActionListener {
		QhstViewerDialog adaptee;

		CancelButton_actionAdapter(QhstViewerDialog adaptee) {
			this.adaptee = adaptee;
		}

        @Override
		public void actionPerformed(ActionEvent e) {
			adaptee.cancelButton_actionPerformed();
		}
	}
}
