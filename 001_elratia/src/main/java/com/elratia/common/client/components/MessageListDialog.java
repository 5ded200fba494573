/*
 * Modal dialog that shows a message with an icon, an optional scrollable list of strings, and
 * either one close button or, in confirm mode, Yes and No buttons. Passing JOptionPane.YES_OPTION
 * as the last constructor argument selects confirm mode; otherwise the warn flag picks the warning
 * or info form. Each constructor stores its arguments and calls init, which builds the layout in
 * jbInit and then centers the dialog. The Yes button sets confirmed, which
 * showMessageListDialogConfirm turns into a JOptionPane result, and main demonstrates all three
 * forms in turn.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.ClipboardUtil;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageListDialog extends HSJDialog {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(MessageListDialog.class);

	/**
	 * Window to center over; null falls back to centering on the screen.
	 */
	private Window myParent;

	private JPanel pnlMain = new JPanel();
	private JPanel pnlLogic = new JPanel();
	private JPanel pnlCommands = new JPanel();

	private GridBagLayout gbMain = new GridBagLayout();
	private GridBagLayout gbLogic = new GridBagLayout();
	private GridBagLayout gbCommands = new GridBagLayout();

	private JScrollPane pnlScroll;

	private JList listMsg;
	private JButton btnCancel;
	private JButton btnOK;
	private JButton btnClipboard;

	private String[] msgList;
	private String msg;
	private String title;
	private boolean warning;
	/**
	 * Any value other than JOptionPane.YES_OPTION, including the default -1, gives the
	 * close-button form.
	 */
	private int confirmOption = -1;

	/**
	 * Set only by the Yes button; stays false for No, close or any other way out.
	 */
	private boolean confirmed = false;

	public MessageListDialog(Frame frame, String title, String message,
			String[] msgList, boolean warn) {
		this(frame, title, message, msgList, warn, -1);
	}

	public MessageListDialog(Frame frame, String title, String message,
			String[] msgList, boolean warn, int yesOption) {
		super(frame, true);

		this.title = title;
		this.msg = message;
		this.msgList = msgList;
		this.warning = warn;
		this.myParent = frame;
		this.confirmOption = yesOption;

		init();
	}

	public MessageListDialog(Dialog dialog, String title, String message,
			String[] msgList, boolean warn) {
		this(dialog, title, message, msgList, warn, -1);
	}

	public MessageListDialog(Dialog dialog, String title, String message,
			String[] msgList, boolean warn, int yesOption) {
		super(dialog, true);

		this.title = title;
		this.msg = message;
		this.msgList = msgList;
		this.warning = warn;
		this.myParent = dialog;
		this.confirmOption = yesOption;

		init();
	}

	private void init() {
		jbInit();
		if (myParent != null) {
			WindowSizing.centerWindowOverWindow(myParent, this, false);
		} else {
			WindowSizing.centerWindow(this, true);
		}
	}

	private void jbInit() {

		// In confirm mode the close button becomes the No button.
		String closeBtnText = rbh.getStdMsg("close_verb");
		char closeMnemonic = rbh.getStdChar("close_verb_mnemonic");
		if (confirmOption == JOptionPane.YES_OPTION) {
			closeBtnText = rbh.getStdMsg("no");
			closeMnemonic = rbh.getStdChar("no_mnemonic");
		}

		boolean showScrollPnl = false;
		// Only the first entry is checked: {"", "b"} shows no list, as do null, an empty array or
		// an empty first string.
		if (msgList != null && msgList.length > 0
				&& msgList[0].length() > 0) {
			listMsg = new JList(msgList);

			pnlScroll = new JScrollPane();
			// Fixed preferred size of 600 by 100 pixels; longer lists scroll.
			pnlScroll.setPreferredSize(new Dimension(600, 100));
			pnlScroll.getViewport().add(listMsg);
			pnlScroll
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pnlScroll
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

			showScrollPnl = true;
		}

		setTitle(title);

		btnCancel = new JButton(closeBtnText);
		btnCancel.setMnemonic(closeMnemonic);

		// The Yes button is created in every mode but only added and shown in confirm mode.
		btnOK = new JButton(rbh.getStdMsg("yes"));
		btnOK.setMnemonic(rbh.getStdChar("yes_mnemonic"));

		setCancelButton(btnCancel);
		setCancelButton(btnCancel);
		setDefaultButton(btnCancel);

		btnClipboard = new JButton(rbh.getStdMsg("copy_clipboard"));
		btnClipboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				doCopyClipboard();
			}
		});

		pnlMain.setLayout(gbMain);
		pnlLogic.setLayout(gbLogic);
		pnlCommands.setLayout(gbCommands);

		JLabel lblMessage = new JLabel(msg);
		Icon icon;
		// Help icon for confirm mode, otherwise the error icon for warnings and the info icon for
		// the rest.
		if (confirmOption == JOptionPane.YES_OPTION) {
			// use the help icon
			icon = HSImages
					.getImage("com/elratia/common/client/images/help_32.png");
		} else if (warning) {
			icon = HSImages
					.getImage("com/elratia/common/client/images/error_32.png");
		} else {
			icon = HSImages
					.getImage("com/elratia/common/client/images/info_32.png");
		}
		lblMessage.setIcon(icon);

		getContentPane().add(pnlMain);
		// pnlMain rows: 0 message label, 1 pnlLogic holding the list, which takes all extra
		// height, 2 the command row.
		pnlMain.add(pnlLogic, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// Command row: column 0 spacer, 1 Yes (confirm only), 2 close or No. Outside confirm mode
		// the spacer has weightx 1 and pushes the button right; in confirm mode every weight is 0,
		// so GridBagLayout centers the buttons as a group.
		int centerOrEast = GridBagConstraints.SOUTHEAST;
		float fillOrFloat = 1;
		if (confirmOption == JOptionPane.YES_OPTION) {
			centerOrEast = GridBagConstraints.CENTER;
			btnOK.setVisible(true);
			pnlCommands.add(btnOK, new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(6, 6, 6, 6), 0, 0));

			fillOrFloat = 0;
			icon = HSImages
					.getImage("com/elratia/common/client/images/help_32.png");
		} else {
			btnOK.setVisible(false);
		}

		// spacer for center alignment
		pnlCommands.add(new JPanel(), new GridBagConstraints(0, 0, 1, 1,
				fillOrFloat, 0, centerOrEast, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlMain.add(pnlCommands, new GridBagConstraints(0, 2, 1, 1, 1, 0,
				centerOrEast, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
						0, 0), 0, 0));
		pnlCommands.add(btnCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				centerOrEast, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
				0, 0));
		// The label carries both the message text and the mode icon.
		pnlMain.add(lblMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						6, 6, 6, 6), 0, 0));

		if (showScrollPnl) {
			pnlLogic.add(pnlScroll, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(6, 6, 6, 6), 0, 0));
		}

		// Close or No leaves confirmed false.
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonAction();
			}
		});

		btnOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before closing so showMessageListDialogConfirm can read it afterwards.
				confirmed = true;
				cancelButtonAction();
			}
		});
	}

	private void doCopyClipboard() {
		// Joins entries with newlines and no trailing one: {"a", "b"} gives "a\nb".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < msgList.length; ++i) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(msgList[i]);
		}

		ClipboardUtil.writeStringToClipboard(sb.toString());
	}

	/**
	 * Builds a confirm-mode dialog and reads confirmed once showCentered returns: YES_OPTION only
	 * after the Yes button, NO_OPTION for every other way of closing.
	 */
	public static int showMessageListDialogConfirm(HSJFrame f, String[] msgs,
			String title, String message) {

		MessageListDialog mld = new MessageListDialog(f, title, message, msgs,
				false, JOptionPane.YES_OPTION);
		mld.centerOverParent();
		mld.showCentered();
		if (mld.confirmed) {
			return JOptionPane.YES_OPTION;
		} else {
			return JOptionPane.NO_OPTION;
		}

	}

	/**
	 * Demo: shows a frame, then a confirm dialog whose choice is printed, then the info and
	 * warning forms with the same list, then exits; each step starts from the previous step's
	 * finished callback, so they run one after another.
	 */
	public static final void main(String[] args) {
		final HSJFrame f = new HSJFrame();

		final String[] s = { "Warning Object one is here.",
				"Warning object 2 is here.",
				"Warning object 3 (three) is here",
				"Warning object 4 (is here).", "Object Warning 5 is present",
				"Suprise!  Object 6 is present...",
				"Just trying to get to the next level." };

		final String title1 = "Delete Confirmation";
		final String title2 = "Delete Warnings";
		final String title3 = "Delete Information";

		final String msg = "The following warnings are fake;";
		final String msg1 = "This is a test as a Confirmation Dialog; continue to do fake action?";

		f.suspendAndRun(new SwingWorkerTarget() {
			@Override
			public void construct() {
				f.setPreferredSize(new Dimension(400, 400));
				f.setTitle("Testing MessageListDialog");
				f.getContentPane()
						.add(new JLabel(
								"Testing as Confirm, then Old School as Info, and old School as Warning."));
				WindowSizing.centerWindow(f, true);
				f.setVisible(true);
			}

			@Override
			public void finished() {
				f.suspendAndRun(new SwingWorkerTarget() {
					@Override
					public void construct() {
						System.out
								.println(MessageListDialog
										.showMessageListDialogConfirm(f, s,
												"Delete Confirmation", msg1) == JOptionPane.YES_OPTION ? "You chose to continue."
										: "You chose to cancel.");
					}

					@Override
					public void finished() {
						f.suspendAndRun(new SwingWorkerTarget() {
							@Override
							public void construct() {
								MessageListDialog mld = new MessageListDialog(
										f, title3, msg, s, false);
								mld.showCentered();
							}

							@Override
							public void finished() {
								f.suspendAndRun(new SwingWorkerTarget() {
									@Override
									public void construct() {
										MessageListDialog mld = new MessageListDialog(
												f, title2, msg, s, true);
										mld.showCentered();
									}

									@Override
									public void finished() {
										System.exit(0);
									}
								});
							}
						});
					}
				});
			}
		});

	}
}
