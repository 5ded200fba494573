/*
 * Builds a modal dialog with one row per transport-layer connection flagged for auto-reconnect,
 * and logs in every row whose user name and password are already filled in. Each row's
 * ButtonAction checks the fields, then calls the explorer's connectOrFail inside an HSSwingWorker.
 * It stores any exception in failureArray at that row's index and then shows the outcome in the
 * row's status label. When the success count reaches the row count, the dialog hides itself after
 * one second. Clicking a failed status cell sends the stored exception to the matching problem
 * dialog, or to the credentials flow for expired passwords, and retries the login when that flow
 * returns true.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJPasswordField;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ComponentUtil;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerAlreadyConnectedException;
import com.elratia.common.tl.ex.PeerNotLicensedException;
import com.elratia.common.tl.network.DuplicateIdentifierException;
import com.elratia.common.tl.network.HostStartingException;
import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class AutoConnectDialog extends HSJDialog {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AutoConnectDialog.class.getName());

	private static final Color TABLE_BACKGROUND = UIManager.getColor("Table.background");
	private static final Color TABLE_GRIDCOLOR = UIManager.getColor("Table.gridColor");
	private static final Font TABLE_FONT = UIManager.getFont("Table.font");
	private static final Color TABLEHEADER_COLOR = UIManager.getColor("TableHeader.background");
	private static final Font TABLEHEADER_FONT = UIManager.getFont("TableHeader.font");
	private static Border TABLEHEADER_CELLBORDER = UIManager.getBorder("TableHeader.cellBorder");

	/**
	 * Filtered connections sorted by alias; index i is row i in every parallel array below and the
	 * index each ButtonAction and FailureDisplayer holds.
	 */
	private ConnectionInfo[] conArray;
	/**
	 * A key is present only when that connection's stored password is non-blank; the value put is
	 * always TRUE, and hasSavedPwd tests only presence, using the same conArray elements as keys.
	 */
	private Map<ConnectionInfo, Boolean> savedPwds = Collections.synchronizedMap(new HashMap<ConnectionInfo, Boolean>());

	/**
	 * Row-indexed controls created by buildGUI; they stay null when no connection qualifies.
	 */
	private HSJTextField[] userArray;
	private HSJPasswordField[] passwordArray;
	private JButton[] buttonArray;
	private JLabel[] labelArray;
	/**
	 * Last connect exception for each row, or null after a success or before any attempt; the
	 * worker writes it and finished and FailureDisplayer read it.
	 */
	private Throwable[] failureArray;
	/**
	 * Incremented inside each worker's construct after a successful connect; finished compares it
	 * with conArray.length to decide when to auto-close.
	 */
	private int connectionCount;

	private NETExplorerFrame explorer;

	/**
	 * Standard constructor.
	 * @param parent
	 *            The explorer frame that owns this dialog.
	 * @param array
	 *            The connections to consider for auto-connect.
	 */
	AutoConnectDialog(NETExplorerFrame parent, ConnectionInfo[] array) {
		// The dialog is created modal and owned by the explorer frame.
		super(parent, true);

		explorer = parent;

		ValidationHelper.checkForNull("Parent", parent);

		// Must run before buildGUI, which reads conArray to size the arrays and rows.
		buildConnectionArray(array);

		buildGUI();
	}


	private void buildConnectionArray(ConnectionInfo[] array) {
		// The array and its elements must be non-null, since every element is dereferenced below.
		ValidationHelper.checkForNull("Info Array", array);

		// Pull out all of the CONNECT connections that are set to auto-reconnect.
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			ConnectionInfo ci = array[i];
			if (ci.getConnectOption() == ConnectionInfo.TRANSPORT_LAYER && ci.isAutoReconnect()) {
				list.add(ci);
			}
		}

		// Convert back to an array.
		conArray = new ConnectionInfo[list.size()];
		list.toArray(conArray);

		// Sort the alias names in ascending order.
		Arrays.sort(conArray, new AliasComparator());

		//Determine which connections have passwords saved.
		String pwd;
		for (int i = 0; i < conArray.length; i++) {
			pwd = conArray[i].getPassword();
			if (pwd != null && pwd.trim().length() > 0) {
				savedPwds.put(conArray[i], Boolean.TRUE);
			}
		}
	}


	private void buildGUI() {
		// With no qualifying connection, the method returns before setting the title or creating
		// any controls.
		if (conArray.length == 0) {
			return;
		}

		setTitle(rbh.getText("title"));

		// Six header columns match the six cells added per data row; column 4 is blank because it
		// sits above the login buttons.
		JPanel headerPanel = new JPanel(new GridBagLayout());
		headerPanel.setBackground(TABLEHEADER_COLOR);
		JLabel aliasHeaderLabel = makeHeader(rbh.getText("alias"));
		aliasHeaderLabel.setPreferredSize(new Dimension(100, 18));
		headerPanel.add(aliasHeaderLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JLabel ipAddressHeaderLabel = makeHeader(rbh.getText("ipaddress"));
		ipAddressHeaderLabel.setPreferredSize(new Dimension(100, 18));
		headerPanel.add(ipAddressHeaderLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JLabel userNameHeaderLabel = makeHeader(rbh.getText("user_name"));
		userNameHeaderLabel.setPreferredSize(new Dimension(98, 18));
		headerPanel.add(userNameHeaderLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JLabel passwordHeaderLabel = makeHeader(rbh.getText("password"));
		passwordHeaderLabel.setPreferredSize(new Dimension(98, 18));
		headerPanel.add(passwordHeaderLabel, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		headerPanel.add(makeHeader(""), new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		headerPanel.add(makeHeader(rbh.getText("status")), new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		userArray = new HSJTextField[conArray.length];
		passwordArray = new HSJPasswordField[conArray.length];
		buttonArray = new JButton[conArray.length];
		labelArray = new JLabel[conArray.length];
		failureArray = new Throwable[conArray.length];

		// Create the "data" panel that will contain a row of controls
		// for each system to be auto-connected.
		JPanel dataPanel = new JPanel(new GridBagLayout());
		dataPanel.setBackground(TABLE_BACKGROUND);
		Color background;
		ConnectionInfo ci;
		String username;
		String password;

		for (int i = 0; i < conArray.length; i++) {
			background = null;
			// Alternating shading: rows 0, 2, 4 use the table background and rows 1, 3 use
			// HSJTable.darkColor.
			if (i % 2 == 0) {
				background = TABLE_BACKGROUND;
			} else {
				background = HSJTable.darkColor;
			}

			ci = conArray[i];

			// The same action serves the button and Enter in either text field, so pressing Enter
			// runs the same checks and login.
			ButtonAction action = new ButtonAction(i);
			buttonArray[i] = new JButton(action);
			userArray[i] = new HSJTextField();
			userArray[i].addActionListener(action);
			userArray[i].setColumns(10);
			username = ci.getUserName();
			if (username == null) {
				username = "";
			}
			// The user name is trimmed for display, but the password is shown exactly as stored.
			userArray[i].setText(username.trim());
			passwordArray[i] = new HSJPasswordField();
			passwordArray[i].addActionListener(action);
			passwordArray[i].setColumns(10);
			password = ci.getPassword();
			if (password == null) {
				password = "";
			}
			passwordArray[i].setText(password);
			// The status cell starts as a non-breaking space so the empty label still renders with
			// its fixed size.
			labelArray[i] = makeLabelCell("<html>&nbsp;</html>", background, 200);
			labelArray[i].addMouseListener(new FailureDisplayer(i));

			// Cells go in strict column order, six per row, so dataPanel component j is column j %
			// 6 of row j / 6; the alignment loop below depends on this.
			dataPanel.add(makeLabelCell(ci.getSystemAlias(), background, 192), new GridBagConstraints(0, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			dataPanel.add(makeLabelCell(ci.getSystemName(), background, 140), new GridBagConstraints(1, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			dataPanel.add(makeCell(userArray[i], background), new GridBagConstraints(2, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			dataPanel.add(makeCell(passwordArray[i], background), new GridBagConstraints(3, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			dataPanel.add(makeCell(buttonArray[i], background), new GridBagConstraints(4, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			dataPanel.add(labelArray[i], new GridBagConstraints(5, i, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			// Create a document listener to see if a button should be enabled or disabled.
			DoubleDocumentListener l = new DoubleDocumentListener(userArray[i], passwordArray[i], buttonArray[i]);
			// Sets the button's initial enabled state before the doClick below. A disabled Swing
			// button ignores doClick, so only rows with both fields non-blank start connecting.
			l.checkFields();

			// If username and password were supplied, immediately connect.
			buttonArray[i].doClick();
		}

		JButton buttonClose = new JButton(rbh.getStdMsg("close"));
		buttonClose.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				cancelButtonAction();
			}
		});
		setCancelButton(buttonClose);

		// The overall dialog group.
		JPanel panel = new JPanel(new GridBagLayout());

		// Place the column headers at the top.
		panel.add(headerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Place the panel housing the connection rows in a scroll pane.
		JScrollPane dataScroller = new JScrollPane(dataPanel);
		dataScroller.setBorder(BorderFactory.createEmptyBorder());
		dataScroller.getVerticalScrollBar().setUnitIncrement(10);
		dataScroller.getVerticalScrollBar().setBlockIncrement(10);
		panel.add(dataScroller, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// If the Alloy Look&Feel is in place, use its table scroll pane border; otherwise put a "well" around the scroller.
		if (UIManager.getLookAndFeel() instanceof AlloyLookAndFeel) {
			panel.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
		} else {
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
		}

		// Place the dialog group in the dialog.
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
		getContentPane().add(buttonClose, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		// Try to get column alignment perfect.
		Component[] headerStuff = headerPanel.getComponents();
		Component[] dataStuff = dataPanel.getComponents();
		Dimension d = null;
		for (int i = 0; i < headerStuff.length; i++) {
			int w = headerStuff[i].getPreferredSize().width;
			for (int j = i; j < dataStuff.length; j += headerStuff.length) {
				w = Math.max(w, dataStuff[j].getPreferredSize().width);
			}

			d = new Dimension(w, headerStuff[i].getHeight());
			headerStuff[i].setSize(d);
			ComponentUtil.setPreferredWidth((JComponent) headerStuff[i], w);

			for (int j = i; j < dataStuff.length; j += headerStuff.length) {
				d = new Dimension(w, dataStuff[j].getHeight());
				dataStuff[i].setSize(d);
				ComponentUtil.setPreferredWidth((JComponent) dataStuff[j], w);
			}
		}

		// Adjust the height and width of the dialog itself.
		// Be careful not to go overboard.
		d = this.getSize();
		int h = d.height;
		int w = d.width;
		// Height is capped at 400. The loop starts at index five, the status column, and narrows
		// each status cell by the scroll bar width so the vertical scroll bar fits without
		// widening the rows.
		if (h > 400) {
			h = 400;
			d.height = 400;

			Dimension dataStuffD;
			double dataStuffWidth;
			for (int i = headerStuff.length - 1; i < dataStuff.length; i += headerStuff.length) {
				dataStuffD = dataStuff[i].getSize();
				dataStuffWidth = dataStuffD.getWidth() - UIManager.getInt("ScrollBar.width");
				dataStuffD.setSize(dataStuffWidth, dataStuffD.getHeight());
				dataStuff[i].setSize(d);
				ComponentUtil.setPreferredWidth((JComponent) dataStuff[i], (int) dataStuffWidth);
			}
		}
		// Width is capped at 788, otherwise padded by 10: 700 becomes 710, and 900 becomes 788.
		if (w > 788) {
			w = 788;
			d.width = w;
		} else {
			w = w + 10;
			d.width = w;
		}
		setSize(d);
		setResizable(false);

	}

	// Make a data cell.
	private JLabel makeLabelCell(String string, Color background, int width) {
		// The fixed preferred size is width by 20; the label is opaque so its background colour
		// paints.
		JLabel label = new JLabel(string);
		label.setPreferredSize(new Dimension(width, 20));
		label.setOpaque(true);
		label.setFont(TABLE_FONT);
		setCellBackgroundBorder(label, background);
		return label;
	}

	// Make a cell to hold a control.
	private JPanel makeCell(JComponent component, Color background) {
		// Fill NONE keeps the control at its own preferred size, centred, while the wrapping panel
		// carries the cell border and background.
		JPanel cellPanel = new JPanel(new GridBagLayout());
		cellPanel.add(component, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		setCellBackgroundBorder(cellPanel, background);
		return cellPanel;
	}

	private void setCellBackgroundBorder(JComponent component, Color background) {
		component.setBorder(BorderFactory.createLineBorder(TABLE_GRIDCOLOR));
		component.setBackground(background);
	}

	// Make a header cell.
	private JLabel makeHeader(String s) {
		JLabel l = new JLabel(s, JLabel.CENTER);
		l.setFont(TABLEHEADER_FONT);
		l.setBorder(TABLEHEADER_CELLBORDER);
		return l;
	}

	// A button to connect.
	class ButtonAction extends AbstractAction {

		/**
		 * Row this action logs in; it indexes conArray and every parallel array.
		 */
		int index;

		ButtonAction(int index) {
			super(rbh.getText("login"));
			this.index = index;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The typed user name and password are set on the object returned by clone(), not on
			// conArray[index], whose password decides hasSavedPwd.
			final ConnectionInfo ci = (ConnectionInfo) conArray[index].clone();
			JLabel label = labelArray[index];
			String username = userArray[index].getText().trim();
			char[] passwordChars = passwordArray[index].getPassword();

			// Resets the colour, since an earlier failure or success may have left the label red
			// or green.
			label.setForeground(UIManager.getColor("Label.foreground"));

			// An empty field only shows a prompt and returns before any control is disabled or any
			// worker starts.
			if (username.length() == 0) {
				label.setText(rbh.getText("please_enter_a_user_name"));
				return;
			} else if (passwordChars.length == 0) {
				label.setText(rbh.getText("please_enter_a_password"));
				return;
			}

			ci.setUserName(username);
			ci.setPassword(new String(passwordChars));

			label.setText(rbh.getText("connecting"));
			// The row's controls stay disabled for the whole attempt; only the failure branch of
			// finished enables them again.
			buttonArray[index].setEnabled(false);
			userArray[index].setEnabled(false);
			passwordArray[index].setEnabled(false);

			HSSwingWorker sw = new HSSwingWorker() {
				public Object construct() {
					// Cleared first so a retry after a failure does not keep reporting the old
					// exception.
					failureArray[index] = null;
					try {
						// Any exception from the connect is kept rather than shown, and the status
						// cell later offers it on click.
						explorer.connectOrFail(ci, hasSavedPwd(index));
						connectionCount++;
					} catch (Exception ex) {
						failureArray[index] = ex;
					}
					return null;
				}

				public void finished() {
					if (failureArray[index] == null) {
						label.setForeground(new Color(30, 180, 30));
						label.setText(rbh.getText("connected"));
						// Once every row has connected, for example the third success of three, a
						// single-shot one-second timer hides the dialog if it is still visible.
						if (connectionCount == conArray.length) {
							Timer timer = new Timer(1000, new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent ev) {
									if (isShowing()) {
										setVisible(false);
									}
								}
							});
							timer.setRepeats(false);
							timer.start();
						}
					} else {
						// An expired password gets its own link text because clicking it leads to
						// the credentials flow instead of an error dialog.
						boolean isExpired = isExpired(failureArray[index]);
						StringBuffer sb = new StringBuffer("<html>");
						if (isExpired) {
							sb.append("Expired");
						} else {
							sb.append(rbh.getText("failed"));
						}
						sb.append(", <font color=\"blue\"><u>");
						if (isExpired) {
							sb.append("Click to change password");
						} else {
							sb.append(rbh.getText("click_for_details"));
						}
						sb.append("</u></font></html>.");
						label.setForeground((Color) UIManager.get("ElraTia.errorForeground"));
						label.setText(sb.toString());
						// Re-enabling the row lets the user correct credentials and retry with the
						// button or Enter.
						buttonArray[index].setEnabled(true);
						userArray[index].setEnabled(true);
						passwordArray[index].setEnabled(true);
					}
				}
			};
			sw.start();
		}
	}

	/**
	 * True when the exception's message, or its direct cause's message, contains "Password is
	 * expired." in any letter case; deeper causes are not examined.
	 */
	private boolean isExpired(Throwable t) {
		if (t == null) {
			return false;
		}

		if (t.getMessage() != null && t.getMessage().toUpperCase().contains("Password is expired.".toUpperCase())) {
			return true;
		} else if (t.getCause() != null && t.getCause().getMessage() != null && t.getCause().getMessage().toUpperCase().contains("Password is expired.".toUpperCase())) {
			return true;
		}

		return false;
	}


	private boolean hasSavedPwd(int index) {
		return savedPwds.containsKey(conArray[index]);
	}

	// The failure cell - to display a status message.
	class FailureDisplayer extends MouseAdapter {

		int index;

		FailureDisplayer(int index) {
			super();
			this.index = index;
		}

		@Override
		public void mouseClicked(MouseEvent ev) {
			Throwable t = failureArray[index];
			// Clicks on a row with no recorded failure do nothing.
			if (t == null) {
				return;
			}
			NetworkServerConnection nsc = explorer.getServerConnectionInfo();
			
			// if the auth failed due to expired password then throw our invalid credentials exception so that the correct dialog pops up
			Throwable cause = t.getCause();
			// Here only the cause's message is checked for the expired text, whereas isExpired
			// also checks the exception's own message. Anything that is neither an
			// InvalidCredentialsException nor marked expired is routed by type to the server
			// connection's problem dialogs, with a generic throwable dialog as the fallback.
			if( !(t instanceof InvalidCredentialsException) &&
					(cause == null || cause.getMessage() == null || !cause.getMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) ) {
				
				if (t instanceof HostStartingException) {
					nsc.showStartingProblem(AutoConnectDialog.this, (HostStartingException) t, conArray[index]);
				} else if (t instanceof PeerAlreadyConnectedException) {
					nsc.showAlreadyConnectedProblem(AutoConnectDialog.this, (PeerAlreadyConnectedException) t, conArray[index]);
				} else if (t instanceof DuplicateIdentifierException) {
					nsc.showDuplicateIdentifierProblem(AutoConnectDialog.this, (DuplicateIdentifierException) t);
				} else if (t instanceof PeerNotLicensedException) {
					nsc.showNotLicensedProblem(AutoConnectDialog.this, (PeerNotLicensedException) t, conArray[index]);
				} else {
					ThrowableDialog.showThrowable(AutoConnectDialog.this, rbh.getText("unable_to_connect_to_the_host") + conArray[index].getSystemAlias() + "'", t);
				}
				// we then need to launch the change password dialog
			} else {
				
				// An expired cause is wrapped in an InvalidCredentialsException so the cast passed
				// to showCredentialsProblem holds; an existing InvalidCredentialsException passes
				// through unchanged.
				if(cause != null && cause.getMessage() != null && cause.getMessage().toUpperCase().contains("PASSWORD IS EXPIRED")) {
					InvalidCredentialsException ice = new InvalidCredentialsException("Password is expired.", cause);
					t = ice;
				}
				
				// Unlike ButtonAction, this works on the conArray element itself, so the password
				// set below is put on it directly.
				ConnectionInfo ci = conArray[index];
				
				String pwdEntered = String.copyValueOf(passwordArray[index].getPassword());
				
				boolean clearPWD = false;
				
				// if there is no password saved on connection info and there was one entered we want to 
				// copy the password so when we already have checked the change password page we can login
				if((ci.getPassword() == null || ci.getPassword().trim().length() < 1) && 
						(pwdEntered != null && pwdEntered.trim().length() > 0 ) ) {
					ci.setPassword(pwdEntered);
					clearPWD = true;
				}
				
				if (nsc.showCredentialsProblem(AutoConnectDialog.this, (InvalidCredentialsException) t, ci, hasSavedPwd(index), false)) {
					// The field is refilled from ci before the temporary password is cleared, so
					// the retry below submits the password left by the credentials flow.
					passwordArray[index].setText(ci.getPassword());
					
					if(clearPWD) {
						ci.setPassword("");
					}

					// The retry re-runs ButtonAction for this row with the refreshed password
					// field.
					if(buttonArray[index] != null)
						buttonArray[index].doClick();
				}
			}
		}
	}

	// Used to sort an array of connection infos based on the alias name.
	class AliasComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			// Aliases must be non-null, because both are upper-cased before comparing.
			String s1 = ((ConnectionInfo) o1).getSystemAlias().toUpperCase();
			String s2 = ((ConnectionInfo) o2).getSystemAlias().toUpperCase();
			return s1.compareTo(s2);
		}
	}

	// Enables a row's login button only while both user name and password are filled in.
	class DoubleDocumentListener implements DocumentListener {

		JTextField tf1, tf2;
		JButton button;

		DoubleDocumentListener(JTextField tf1, JTextField tf2, JButton b) {
			this.tf1 = tf1;
			// Registers itself on both documents, so every edit in either field re-evaluates the
			// button.
			tf1.getDocument().addDocumentListener(this);
			this.tf2 = tf2;
			tf2.getDocument().addDocumentListener(this);
			button = b;
		}

		void checkFields() {
			String s1 = tf1.getText();
			String s2 = tf2.getText();
			// Whitespace-only text counts as empty, so a password of spaces keeps the button
			// disabled.
			if (s1.trim().length() > 0 && s2.trim().length() > 0) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			checkFields();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			checkFields();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			checkFields();
		}
	}

}
