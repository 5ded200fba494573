/*
 * Collects the node address, user name and password on the guide's first step and, when the user
 * moves on, checks that all three are filled in and copies them into the guide's node connection
 * info. It then reads the node's existing configuration through `NodeGuide.getNodeConfig` and
 * hands the result to `NodeGuide.setNode(Node)`, which fills in the notify port and host addresses
 * that later steps use. Each failure is turned into a localized message plus a list of recovery
 * hints and thrown as an unchecked `IllegalArgumentExceptionWithRecovery`. `refresh` goes the
 * other way, showing the guide's node values and the configuration path the guide computes.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJPasswordField;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DownLevelNodeException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Guide step that collects the node address and the user credentials
 * needed to connect to the node.
 */
public class NodeStep010_BasicNodeInfo extends GuideStepPanel
{
	// ---------------------------------------------------------- Class Members
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeStep010_BasicNodeInfo.class.getName());

	// ---------------------------------------------------------- Class Members
	private HSJTextField fldAddress = new HSJTextField();

	private HSJTextField fldUser = new HSJTextField();

	private HSJPasswordField fldPwd = new HSJPasswordField();

	/**
	 * Read-only display of the configuration file path; it is filled only by setInitialValues,
	 * never typed by the user.
	 */
	private DataLabel fldPath = new DataLabel();

	// ------------------------------------------------------------ Constructor
	public NodeStep010_BasicNodeInfo(GuideDialog mainFrame, GuideControl control, int ID)
	{
		super(mainFrame, control, ID);
		init();
	}

	private void init()
	{
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("name"));
		initPanel();
	}

	protected void jbInit()
	{
		JLabel lblAddress = new JLabel(rbh.getStdMsg("address"));
		JLabel lblUser = new JLabel(rbh.getStdMsg("user"));
		JLabel lblPwd = new JLabel(rbh.getText("password"));
		JLabel lblPath = new JLabel(rbh.getStdMsg("install_path"));

		HSJTextArea lblDesc = new HSJTextArea();

		JPanel jp = new JPanel();

		jp.setPreferredSize(getGuide().getPreferredPanelSize());
		jp.setLayout(new GridBagLayout());

		getStepPanel().setLayout(new GridBagLayout());

		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);

		lblDesc.setText(rbh.getText("ext1") + "\n\n" + rbh.getText("ext2"));
		lblDesc.setLineWrap(true);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);

		fldAddress.setColumns(15);
		fldUser.setColumns(15);
		fldPwd.setColumns(15);

		// The description spans both columns; the empty panel added last in row 6 takes all spare
		// width and height, so the label and field rows stay packed at the top left.
		jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0, 0));
		jp.add(lblAddress, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));
		jp.add(fldAddress, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));
		jp.add(lblUser, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldUser, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(lblPwd, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldPwd, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(lblPath, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldPath, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(new JPanel(), new GridBagConstraints(2, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getStepPanel().revalidate();

		fldAddress.requestFocus();
	}

	public void performAction(int action)
	{
	}

	// Copies the entered values into the node connection information
	private void saveData()
	{
		updateJobFromGUI(getGuide().getNode());
	}

	/**
	 * Calling methods required a throw Exception
	 */
	public Object loadDataForNextStep() throws Exception
	{
		// Any exception from updateJobFromGUI passes straight out to the caller; the null return
		// means this step hands no object to the next one.
		saveData();
		return null;
	}

	// ---------------------------------------------------------------- Methods
	/**
	 * Update the ConnectionInfo object with the data on the GUI
	 */
	public void updateJobFromGUI(ConnectionInfo ci)
	{
		Throwable root = null;
		String errMsg = null;
		String recovery = null;
		int num = 0;

		// All three values must be non-empty. User and address are trimmed before the check, but
		// the password is not, so a password of only spaces passes.
		if (!areCredentailsPresent())
		{
			errMsg = rbh.getText("required_params");
			num = 2;
			recovery = "recoveryREQ";
			IllegalArgumentExceptionWithRecovery iaewr = new IllegalArgumentExceptionWithRecovery(
				getRecovery(recovery, num), errMsg, null);
			throw iaewr;
		}

		// The password is stored untrimmed, and the alias is set to the same string as the system
		// name.
		ci.setUserName(fldUser.getText().trim());
		ci.setSystemName(fldAddress.getText().trim());
		ci.setSystemAlias(ci.getSystemName());
		ci.setPassword(new String(fldPwd.getPassword()));

		// Verify the SystemName looks valid
		ci.validateAliasAndSystemName();

		try
		{
			// The order matters: ci must already hold the address and credentials, because
			// getNodeConfig opens its connection with ci's values. It reads the file at
			// guide.getPath(), which follows the ASP group of the guide's node (the same object as
			// ci when called from saveData).
			getGuide().setNode(getGuide().getNodeConfig(ci));
		}
		catch (Exception ex)
		{
			root = ex;

			// Unwrap nested ResourceUnavailableExceptions to find the real cause
			if (ex instanceof ResourceUnavailableException)
			{
				// Walks the cause chain while it is still a ResourceUnavailableException. For
				// example, RUE(RUE(UnknownHostException)) ends at the UnknownHostException. It
				// stops early at an RUE with no cause, which then falls to the unexpected-error
				// branch.
				do
				{
					if (root.getCause() == null)
						break;
					root = root.getCause();
				}
				while (root instanceof ResourceUnavailableException);
			}

			// num is how many recovery keys getRecovery reads. Here "recoveryFR" with 2 reads
			// recoveryFR1 and recoveryFR2.
			if (root instanceof ActionFailedException)
			{
				errMsg = rbh.getMsg("file_not_read");
				recovery = "recoveryFR";
				num = 2;
			}
			else if (root instanceof DownLevelNodeException)
			{
				errMsg = rbh.getMsg("down_level_node", ci.getSystemName());
				recovery = "recoveryDLN";
				num = 1;
			}
			else if (root instanceof UnknownHostException)
			{
				errMsg = rbh.getMsg("unknown_host", ci.getSystemName());
				recovery = "recovery";
				num = 3;
			}
			else if (root instanceof NoRouteToHostException)
			{
				errMsg = rbh.getMsg("no_route_node", ci.getSystemName());
				recovery = "recovery";
				num = 3;
			}
			else if (root instanceof AS400SecurityException)
			{
				// Uses the security exception's own text and falls back to the generic credentials
				// message only when that text is null or blank.
				errMsg = root.getLocalizedMessage();

				if (errMsg == null || errMsg.trim().length() < 1)
					errMsg = rbh.getMsg("invalid_credentials", ci.getSystemName());

				recovery = "recoveryPW";
				num = 2;
			}
			else if (root instanceof ConnectException)
			{
				errMsg = root.getLocalizedMessage();

				if (errMsg == null || errMsg.trim().length() < 1)
				{
					throw new RuntimeException(rbh.getMsg("unexpected_error"), ex);
				}
				else
				{
					// The exception text is matched by prefix against localized strings, so the
					// branch chosen depends on the message language matching the resource bundle.
					if ((errMsg != null) && (errMsg.startsWith(rbh.getText("connection_timed_out"))))
					{
						errMsg = rbh.getMsg("timed_out", ci.getSystemName());
						recovery = "recovery";
						num = 3;
					}
					else if ((errMsg != null) && (errMsg.startsWith(rbh.getText("connection_refused"))))
					{
						errMsg = rbh.getMsg("refused", ci.getSystemName());

						recovery = "recovery";
						num = 3;
					}

					// If neither prefix matches, recovery stays null. The exception then carries
					// the raw ConnectException text and no recovery options.
					IllegalArgumentExceptionWithRecovery iaewr = new IllegalArgumentExceptionWithRecovery(
						getRecovery(recovery, num), errMsg, ex);
					throw iaewr;
				}
			}
			else // Just assume unexpected unspecified error
			{
				// Also covers the IllegalArgumentException that setNotifyPort throws when the
				// stored notify port lies outside 1025–65535. With recovery null, no recovery list
				// is attached.
				errMsg = rbh.getMsg("unexpected_error");
				num = 0;
			}

			IllegalArgumentExceptionWithRecovery iaewr = new IllegalArgumentExceptionWithRecovery(
				getRecovery(recovery, num), errMsg, ex);
			throw iaewr;
		}
	}

	/**
	 * A Way to get recovery items into the list
	 *
	 * @param recovery
	 * @param num
	 * @return
	 */
	private String[] getRecovery(String recovery, int num)
	{
		// A null key gives a null array rather than an empty one. A non-null key with num 0 would
		// give an empty array.
		if (recovery == null) return null;

		String[] list = new String[num];

		for (int i = 0; i < num; i++)
		{
			list[i] = rbh.getMsg(recovery + Integer.toString((i + 1)));
		}

		return list;
	}

	public NodeGuide getGuide()
	{
		return (NodeGuide) getGuideControl();
	}

	public void refresh()
	{
		// Repopulates the fields from the guide's node info so that values entered earlier
		// reappear when the user returns to this step.
		setInitialValues(getGuide().getNode());
	}

	public void setInitialValues(ConnectionInfo ci)
	{
		fldAddress.setText(ci.getSystemName());
		fldUser.setText(ci.getUserName());

		// guide.getPath() recomputes the path on every call. "*NONE", "*SYSBASE" or a failed
		// lookup gives the default path; any other group name is prefixed as "/GROUP/...".
		fldPath.setText(getGuide().getPath());
		fldAddress.requestFocus();
	}

	public void enableSubPanel(boolean enable)
	{
		fldAddress.requestFocus();
	}

	/**
	 * Returns true only when user, address and password are all non-empty, using the same trimming
	 * rules as updateJobFromGUI.
	 */
	private boolean areCredentailsPresent()
	{
		String user = fldUser.getText().trim();
		String system = fldAddress.getText().trim();
		String pwd = new String(fldPwd.getPassword());

		if (user.length() >= 1 && system.length() >= 1 && pwd.length() >= 1)
			return true;

		return false;
	}

	/**
	 * Unchecked exception that carries the error message, the original cause and an optional array
	 * of localized recovery hints, which may be null.
	 */
	class IllegalArgumentExceptionWithRecovery extends RuntimeException implements RecoverableException
	{
		private String list[] = null;

		public IllegalArgumentExceptionWithRecovery(String list[], String errMsg, Exception source)
		{
			super(errMsg, source);
			setRecoveryOptions(list);
		}

		public String[] getRecoveryOptions()
		{
			return list;
		}

		public void setRecoveryOptions(String[] options)
		{
			list = options;
		}
	}
}
