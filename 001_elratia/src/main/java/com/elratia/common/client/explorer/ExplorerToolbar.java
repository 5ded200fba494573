package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A toolbar holding an editable system chooser plus optional connect and disconnect buttons; with
 * a null chooser action the chooser, its listeners and most public queries are skipped.
 */
public class ExplorerToolbar extends JToolBar
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ExplorerToolbar.class.getName());
	/**
	 * Shared collator set to primary strength, so alias sorting ignores case and accents; the
	 * static block must run before any sort uses it.
	 */
	public static final Collator CASE_INSENSITIVE_COMPARATOR = Collator.getInstance();
	static
	{
		CASE_INSENSITIVE_COMPARATOR.setStrength(Collator.PRIMARY);
	}

	private static final Logger logger = LogManager.getLogger(ExplorerToolbar.class);

	/** The panel that holds the system chooser and its label */
	private JPanel pnlChooser;
	private GridBagLayout gbChooser = new GridBagLayout();

	/** The system chooser box */
	private JComboBox systemChooser;

	/** The Action for connecting to a system */
	private HSAction connect;

	/** The Action for disconnecting from a system */
	private HSAction disconnect;

	/** The Action for the system chooser */
	private HSAction chooser;

	/** The optional Refresh button. */
	private JButton refreshButton = null;

	/** The manager to retrieve aliases/systems from. */
	private IConnectionInfoManager connectionManager;

	/**
	 * With no actions nothing but the toolbar itself is built, and the chooser-based methods
	 * return null or do nothing.
	 */
	public ExplorerToolbar()
	{
		this(null, null, null);
	}

	/**
	 * Constructor - Creates the system chooser with a default Action, and adds whatever other Actions are passed in.
	 *
	 * @param connect The connect Action.
	 * @param disconnect The disconnect Action.
	 */
	public ExplorerToolbar(HSAction connect, HSAction disconnect)
	{
		this(connect, disconnect, new HSAction());
	}

	/**
	 * Constructor
	 *
	 * @param connect The connect Action.
	 * @param disconnect The disconnect Action.
	 * @param chooser The action for the chooser combo
	 */
	public ExplorerToolbar(HSAction connect, HSAction disconnect, HSAction chooser)
	{
		this.connect = connect;
		this.disconnect = disconnect;
		this.chooser = chooser;
		// The chooser action is stripped of its command and connection requirement, so selecting
		// an entry never acts on its own; connecting goes through the Enter key or the connect
		// button.
		if (this.chooser != null)
		{
			this.chooser.setActionable(false);
			this.chooser.setActionCommand("");
			this.chooser.setServerConnectionRequired(false);
		}

		setFloatable(false);
		setupChooserAndButtons();

		// Without this manager the chooser is disabled and no list is loaded; later calls that
		// reach the manager would then fail.
		connectionManager = (IConnectionInfoManager)ManagerRegistry.getManager("COMMON.ConnectionInfoManager");
		if (connectionManager == null)
		{
			logger.debug("Unable to obtain a reference to the connection manager.");
			if (systemChooser != null)
			{
				systemChooser.setEnabled(false);
			}
		}
		else
		{
			updateConnections();
		}
	}

	/**
	 * Order matters: the chooser panel comes first, then connect, disconnect and a separator, and
	 * the Enter listener needs the connect button already made.
	 */
	private void setupChooserAndButtons()
	{
		if (chooser != null)
		{
			pnlChooser = new JPanel();
			pnlChooser.setMaximumSize(new Dimension(260, 40));

			systemChooser = new JComboBox();
			systemChooser.setAction(chooser);
			systemChooser.setEditable(true);
			systemChooser.setToolTipText(rbh.getText("SystemToolTip"));

			JLabel nameLabel = new JLabel(rbh.getText("Address"));
			nameLabel.setEnabled(false);

			pnlChooser.setLayout(gbChooser);
			pnlChooser.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			pnlChooser.add(systemChooser, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

			add(pnlChooser);
			addSeparator();
		}

		final JButton connectButton;
		if (connect != null)
		{
			connectButton = addActionToToolBar(connect);
		}
		else
		{
			connectButton = null;
		}
		if (disconnect != null)
		{
			addActionToToolBar(disconnect);
			addSeparator();
		}

		if (chooser != null)
		{
			setupSystemChooserListeners(connectButton);

			systemChooser.setRenderer(new ConnectionCellRenderer());
			// The editor component is replaced when the UI changes, so the listeners must be added again.
			systemChooser.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("UI"))
					{
						setupSystemChooserListeners(connectButton);
					}
				}
			});
		}
	}

	/**
	 * Assumes the combo editor component is a JTextField; a custom editor of another type fails
	 * this cast.
	 */
	private void setupSystemChooserListeners(final JButton connectButton)
	{
		JTextField editor = (JTextField)systemChooser.getEditor().getEditorComponent();
		editor.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				// Ignore
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Ignore
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// The popup is hidden before the click so the connect action sees the typed
					// text rather than an open list.
					systemChooser.hidePopup();
					if (connectButton != null)
					{
						connectButton.doClick();
					}
				}
			}
		});
	}

	/**
	 * Sets the renderer used on the system chooser.
	 */
	public void setSystemChooserRenderer(DefaultListCellRenderer renderer)
	{
		systemChooser.setRenderer(renderer);
	}

	/**
	 * Sets the button that is optionally placed in the toolbar to refresh the explorer. This button is placed directly in
	 * the toolbar without the benefit of an Action. This is not initially part of the toolbar. It must be added once
	 * after calling this method. A typical usage would be - makeTopPanel.add(toolbar, new GridBagConstraints(0, 0, 2, 1,
	 * 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	 * makeTopPanel.add(toolbar.getRefreshButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
	 * GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	 *
	 * @param button The refresh button.
	 */
	public void setRefreshButton(JButton button)
	{
		this.refreshButton = button;
	}

	/**
	 * Returns the button that is optionally placed in the toolbar to refresh the explorer. This button is placed directly
	 * in the toolbar without the benefit of an Action. This is not initially part of the toolbar. It must be added once
	 * after calling this method. A typical usage would be - makeTopPanel.add(toolbar, new GridBagConstraints(0, 0, 2, 1,
	 * 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	 * makeTopPanel.add(toolbar.getRefreshButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
	 * GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	 *
	 * @return The refresh button.
	 */
	public JButton getRefreshButton()
	{
		return (this.refreshButton);
	}

	/**
	 * Returns the ConnectionInfo object for system in the system chooser.
	 */
	public ConnectionInfo getSelectedSystem()
	{
		if (chooser == null) { return (null); }
		JTextField editor = (JTextField)systemChooser.getEditor().getEditorComponent();
		String alias = editor.getText().trim();

		// Blank or whitespace-only text gives null and creates nothing.
		if (alias.length() == 0) { return (null); }

		ConnectionInfo ci = null;

		try
		{
			ci = connectionManager.getByAlias(alias);

			if (ci == null)
			{
				ci = searchForAlias(alias);
			}

			if (ci == null)
			{
				ci = makeTemporaryConnection(alias);
			}
		}
		catch (ResourceUnavailableException ex)
		{
			throw new RuntimeException(rbh.getMsg("unable_retrieve_info"), ex);
		}

		return (ci);
	}

	/**
	 * Creates a temporary connection and adds it to the manager.
	 */
	private ConnectionInfo makeTemporaryConnection(String name) throws ResourceUnavailableException
	{
		ConnectionInfo ci = new ConnectionInfo();
		ci.setSystemAlias(name);
		ci.setSystemName(name);
		ci.setConnectOption(ConnectionInfo.DIRECT_CONNECT);
		ci.setTemporary(true);
		connectionManager.save(ci);
		return ((ConnectionInfo)ci.clone());
	}

	/**
	 * Set the selected item in the system chooser to the given value.
	 *
	 * @param newSystem The new system name.
	 * @param createIt True to create a temporary connection if the system is not found.
	 */
	public void setSelectedSystem(String newSystem, boolean createIt)
	{
		if (newSystem == null || newSystem.trim().equals("")) { return; }

		if (chooser == null) { return; }

		ConnectionInfo ci = null;

		boolean updateConnections = false;

		try
		{
			ci = connectionManager.getByAlias(newSystem);

			if (ci == null)
			{
				ci = searchForAlias(newSystem);
			}

			if (ci == null && createIt)
			{
				ci = makeTemporaryConnection(newSystem);
				updateConnections = true;
			}
		}
		catch (ResourceUnavailableException ex)
		{
			throw new RuntimeException(rbh.getMsg("unable_select_info"), ex);
		}

		if (ci == null) { return; }

		final ConnectionInfo finalCi = ci;
		final boolean finalUpdateConnections = updateConnections;

		// The selection runs later on the event thread, so the chooser may not show the value yet
		// when this method returns.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (finalUpdateConnections)
				{
					updateConnections();
				}

				systemChooser.setSelectedItem(finalCi);
			}
		});
	}

	/**
	 * Enables and disables the combo box only.
	 */
	public void setChooserEnabled(boolean enabled)
	{
		// Only the chooser action is toggled; the combo follows it through its action binding.
		if (chooser != null)
		{
			chooser.setEnabled(enabled);
		}
	}

	/**
	 * Retrieves a list of system aliases from the connection manager.
	 *
	 * @return list of systems
	 */
	public String[] getSystemList()
	{
		if (chooser == null) { return (null); }

		try
		{
			return (connectionManager.listAliases());
		}
		catch (ResourceUnavailableException ex)
		{
			throw new RuntimeException(rbh.getMsg("unable_retrieve_info_list"), ex);
		}
	}

	/**
	 * This will force the system chooser to read its list of systems from the connection manager again.
	 */
	public void updateConnections()
	{
		// This can create a temporary connection from whatever text is typed before the list is
		// rebuilt.
		ConnectionInfo selectedItem = getSelectedSystem();
		try
		{
			String[] systemList = null;

			if (connectionManager != null)
			{
				systemList = connectionManager.listAliases(true);
				Arrays.sort(systemList, CASE_INSENSITIVE_COMPARATOR);
			}

			systemChooser.removeAllItems();
			for (int i = 0; i < systemList.length; ++i)
			{
				ConnectionInfo ci = connectionManager.getByAlias(systemList[i]);
				// Temporary entries are kept out of the list; a temporary selection is still
				// restored below if the manager still holds it.
				if (!ci.isTemporary())
				{
					systemChooser.addItem(ci);
				}
			}

			if (selectedItem != null)
			{
				ConnectionInfo ci = connectionManager.getByAlias(selectedItem.getSystemAlias());

				if (ci != null)
				{
					systemChooser.setSelectedItem(ci);
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure is only logged.
			logger.debug("Unable to rebuild the list of aliases.", ex);
		}
	}

	/**
	 * @param action The action you want represented in the toolbar.
	 * @return JButton that represents the button.
	 */
	protected JButton addActionToToolBar(HSAction action)
	{
		JButton button = new JButton();

		button.setAction(action);
		button.setFocusable(false);
		button.setText("");
		// Buttons show only icons: text and mnemonic are cleared and the long description serves
		// as tooltip.
		button.setMnemonic(0);
		button.setToolTipText(action.getLongDescription());

		ImageIcon icon = action.getSmallIcon();
		if (icon != null)
		{
			button.setIcon(icon);
		}

		add(button);

		return (button);
	}

	@Override
	public void updateUI()
	{
		// The UI update is deferred to the event dispatch thread.
		try

		{
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
				public void run()
				{
					ExplorerToolbar.super.updateUI();
				}
			});

		}
		catch (Exception e1)
		{
			// Ignored.
		}
	}

	private ConnectionInfo searchForAlias(String alias)
	{
		// The exact lookup is repeated here, so callers may skip it; manager failures are logged
		// and treated as no match.
		if (alias == null || alias.length() == 0) { return (null); }
		try
		{
			ConnectionInfo ci = connectionManager.getByAlias(alias);
			if (ci != null) { return (ci); }

			// If we got here, then the alias wasn't found by getByAlias,
			// so look for a case-insensitive match among all aliases.
			String[] array = connectionManager.listAliases();
			for (int i = 0; i < array.length; ++i)
			{
				// The first case-insensitive match in listing order wins when aliases differ only
				// by case.
				if (alias.equalsIgnoreCase(array[i]))
				{
					return (connectionManager.getByAlias(array[i]));
				}
			}
		}
		catch (ResourceUnavailableException ex)
		{
			logger.debug("Unable to search for a connection info object.", ex);
		}
		return (null);
	}

	class ConnectionCellRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			JLabel l = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value == null) { return l; }

			ConnectionInfo ci = (ConnectionInfo)value;
			// Mode 1 shows the host icon; every other mode, including unknown ones, shows the
			// system icon.
			if (ci.getMode() != ConnectionInfo.HOST)
			{
				l.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/system_16.png"));
			}
			else
			{
				l.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/host_16.png"));
			}

			if (ci.isTemporary())
			{
				l.setEnabled(false);
				// Temporary entries are greyed out and their text wrapped in the "temporary"
				// message.
				l.setText(rbh.getMsg("temporary", l.getText()));
			}
			else
			{
				l.setEnabled(true);
			}

			return l;
		}

	}
}
