package com.elratia.common.client.network;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.common.tl.network.RuntimeNodeProxyDM;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* <code>SystemFinderDialog</code> is a modal presentation of
* the list of Runtime Systems from which one can be selected.
*/
public class SystemFinderDialog extends HSJDialog
{
	/**
	 * Failures loading the node list are logged here at debug level and also shown to the user by
	 * getData.
	 */
	private static final Logger logger = LogManager.getLogger(SystemFinderDialog.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SystemFinderDialog.class);

	private Action selectAction;
	private RuntimeNodeProxy selection = null;
	/**
	 * Rows in hfTable follow this array's order, so a selected row index is also an index into it.
	 */
	private RuntimeNodeProxy[] data;
	private boolean includeRemote;
	private SystemFinderTM hfTM = null;
	private HSJTable hfTable = null;
	private JButton selectButton = null;
	private JButton cancelButton = null;

	/**
	 * Constructor.
	 *
	 * @param dialog the parent
	 * @param includeRemote whether remote nodes are included in the list
	 */
	private SystemFinderDialog(Dialog dialog, boolean includeRemote)
	{
		super(dialog, true);
		this.includeRemote = includeRemote;
		initialize();
	}

	/**
	 * Constructor.
	 *
	 * @param frame the parent
	 * @param includeRemote whether remote nodes are included in the list
	 */
	private SystemFinderDialog(Frame frame, boolean includeRemote)
	{
		super(frame, true);
		this.includeRemote = includeRemote;
		initialize();
	}

	private void addListeners()
	{
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonAction();
			}
		});

		hfTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent ev)
			{
				// getSelectedRow returns -1 when nothing is selected, so Select is enabled only
				// while a row is chosen.
				selectAction.setEnabled(hfTable.getSelectedRow() != -1);
			}
		});
	}

	private void createActions()
	{
		selectAction = new AbstractAction(rbh.getStdMsg("select_verb")) {
			@Override
			public void actionPerformed(ActionEvent ev)
			{
				int index = hfTable.getSelectedRow();
				if (index > -1)
				{
					// The view row is used directly as an index into data, so table rows must stay
					// in model order for this lookup to be correct.
					selection = data[index];
					// selection is set before the dialog is dismissed, so showFinder returns it;
					// Cancel leaves it null.
					cancelButtonAction();
				}
			}
		};
	}

	/**
	 * Get the address of the selected Runtime System.
	 *
	 * @return the address of the selected Runtime System
	 */
	public String getAddress()
	{
		// Needs a prior selection; after Cancel, selection is null.
		return selection.getAddress();
	}

	/**
	 * Loads the list before the dialog is shown. On failure the error is displayed and data keeps
	 * its earlier value, which is null on first use and gives an empty table.
	 */
	private void getData(String productName, ProductIID pid)
	{
		try
		{
			RuntimeNodeProxyDM runtimeNodeProxyDM = (RuntimeNodeProxyDM) ManagerRegistry.getManagerStartsWith(pid,
					"NETWORK.RuntimeNodeProxyDM");
			// A null productName asks for the unfiltered list.
			if (productName != null)
			{
				data = runtimeNodeProxyDM.getList(includeRemote, productName);
			}
			else
			{
				data = runtimeNodeProxyDM.getList(includeRemote);
			}
		}
		catch (Exception ex)
		{
			logger.debug("Error encountered while getting Remote Systems list", ex);
			ThrowableDialog.showThrowable(getParent(), rbh.getText("error"), ex.getMessage(), ex);
		}
		// This runs outside the try, so the table is refreshed even after a failed lookup. pack
		// comes after it so the size reflects the loaded rows.
		hfTM.setData(data);
		pack();
	}

	/**
	 * Get the description of the selected Runtime System.
	 *
	 * @return the description of the selected Runtime System
	 */
	public String getDescription()
	{
		// Needs a prior selection; after Cancel, selection is null.
		return selection.getSystemDescription();
	}

	/**
	 * Get the name of the selected Runtime System.
	 *
	 * @return the name of the selected Runtime System
	 */
	public String getHost()
	{
		// Needs a prior selection; after Cancel, selection is null.
		return selection.getSystemName();
	}

	/**
	 * The order matters. jbInit builds selectButton from selectAction, addListeners needs hfTable
	 * and cancelButton, and the context menu needs both the table and the action.
	 */
	private void initialize()
	{
		createActions();
		jbInit();
		addListeners();
		setupContextMenu();
	}

	private void jbInit()
	{
		// Get container.
		Container cp = getContentPane();

		JPanel buttonPanel = new JPanel();

		// Set layout.
		cp.setLayout(new GridBagLayout());

		setTitle(rbh.getText("select_system"));

		hfTM = new SystemFinderTM();

		hfTable = new HSJTable(hfTM);
		hfTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		hfTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		hfTable.getTableHeader().setReorderingAllowed(false);
		hfTable.setUseGreyBarRenderer(true);

		hfTable.setPreferredScrollableViewportSize(new Dimension(580, 300));
		// Column 2 is the description column, so it gets most of the 580 pixel viewport width.
		hfTable.getColumnModel().getColumn(2).setPreferredWidth(280);

		cp.add(new JScrollPane(hfTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));

		selectButton = new JButton(selectAction);
		cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);

		// set the cancel/default button specific to this panel
		setCancelButton(cancelButton);
		setDefaultButton(selectButton);

		cp.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Starts disabled because no row is selected yet; the selection listener enables it later.
		selectAction.setEnabled(false);
	}

	private void setupContextMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(selectAction);
		menu.addSeparator();

		registerPopupMenu(menu);

		TableUtilities.addCopyMenuToTable(hfTable, menu, new PopupMouseListener(hfTable, menu, selectAction), true);
	}

	/**
	 * Show the <code>SystemFinderDialog</code> centered in the parent frame.
	 *
	 * @param parent the parent frame
	 * @param productName the product name used to filter the list, or null for all
	 * @return a <code>RuntimeNodeProxy</code> instance representing the selection or
	 * null if none
	 */
	public static RuntimeNodeProxy showFinder(Window parent, String productName)
	{
		// Uses DIRECT_CONNECT for the manager lookup and leaves remote nodes out.
		return showFinder(parent, productName, ProductIID.DIRECT_CONNECT);
	}

	/**
	 * Show the <code>SystemFinderDialog</code> centered in the parent frame.
	 *
	 * @param parent the parent frame
	 * @return a <code>RuntimeNodeProxy</code> instance representing the selection or
	 * null if none
	 */
	public static RuntimeNodeProxy showFinder(Window parent)
	{
		// Uses the unfiltered list with DIRECT_CONNECT.
		return showFinder(parent, null, ProductIID.DIRECT_CONNECT);
	}

	/**
	 * Show the <code>SystemFinderDialog</code> centered in the parent frame.
	 *
	 * @param parent the parent frame
	 * @param pid the product ID used to look up the manager that lists the Runtime Systems.
	 * @return a <code>RuntimeNodeProxy</code> instance representing the selection or
	 * null if none
	 */
	public static RuntimeNodeProxy showFinder(Window parent, ProductIID pid)
	{
		return showFinder(parent, null, pid);
	}

	/**
	 * Show the <code>SystemFinderDialog</code> centered in the parent frame.
	 *
	 * @param parent the parent frame
	 * @param pid the product ID used to look up the manager that lists the Runtime Systems.
	 * @param productName the product name used to filter the list, or null for all
	 * @return a <code>RuntimeNodeProxy</code> instance representing the selection or
	 * null if none
	 */
	public static RuntimeNodeProxy showFinder(Window parent, String productName, ProductIID pid)
	{
		// Remote nodes are excluded unless a caller asks for them.
		return showFinder(parent, productName, pid, false);
	}

	/**
	 * Show the <code>SystemFinderDialog</code> centered in the parent frame.
	 *
	 * @param parent the parent frame
	 * @param pid the product ID used to look up the manager that lists the Runtime Systems.
	 * @param productName the product name used to filter the list, or null for all
	 * @param includeRemote - boolean to determine whether remote nodes are to be included in the result set.
	 * @return a <code>RuntimeNodeProxy</code> instance representing the selection or
	 * null if none
	 */
	public static RuntimeNodeProxy showFinder(Window parent, String productName, ProductIID pid, boolean includeRemote)
	{
		SystemFinderDialog hfd;

		// Only a Frame or Dialog can be the owner; any other Window is rejected.
		if (parent instanceof Frame)
		{
			hfd = new SystemFinderDialog((Frame) parent, includeRemote);
		}
		else if (parent instanceof Dialog)
		{
			hfd = new SystemFinderDialog((Dialog) parent, includeRemote);
		}
		else
		{
			throw new IllegalArgumentException("parent Window must be a Frame or Dialog!");
		}

		hfd.getData(productName, pid);
		// The dialog is modal, so this returns only after it closes, and selection then holds the
		// chosen node or null.
		hfd.showCentered();
		return hfd.selection;
	}
}
