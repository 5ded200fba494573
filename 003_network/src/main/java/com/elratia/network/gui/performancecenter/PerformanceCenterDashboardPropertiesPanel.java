/*
 * Builds and runs a Swing form for editing one performance center dashboard: its name, its host, a
 * node or a node group, and which metrics to show as current values and as history over a chosen
 * range. The constructor turns the tab index into a config slot and loads that dashboard's
 * PERFORMANCECENTER.* properties into a selection, or uses default settings for a new one. initGui
 * fills the widgets from that selection and wires the listeners, and buildGui only places them.
 * validateSettings checks the name against the stored dashboard names and changes nothing.
 * saveSettings does no name check of its own; it rewrites every dashboard's indexed properties in
 * sorted order and returns the tab position of the saved dashboard.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterDashboardPropertiesPanel extends JPanel
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDashboardPropertiesPanel.class);
	private static Logger logger = LogManager.getLogger(PerformanceCenterDashboardPropertiesPanel.class);
	/**
	 * Labels shared by all eight history range combo boxes; the selected index, not the text, is
	 * what is loaded and saved as a range, so positions 0 to 3 must keep this order.
	 */
	private String[] dateRange = { PerformanceCenterDashboardSelection.HISTORY_RANGE_DAY_TXT, PerformanceCenterDashboardSelection.HISTORY_RANGE_WEEK_TXT,
			PerformanceCenterDashboardSelection.HISTORY_RANGE_MONTH_TXT, PerformanceCenterDashboardSelection.HISTORY_RANGE_YEAR_TXT };
	/**
	 * Holds the dashboard name; validateSettings and saveSettings both trim it on the left and
	 * right before use.
	 */
	private RestrictedInputTextField nameTextField = new RestrictedInputTextField(30, true);
	/**
	 * Items are Host objects from connected peers that pass the version filter, shown by
	 * ProxyListCellRenderer.
	 */
	private JComboBox hostComboBox = new JComboBox();
	/**
	 * Items are Node objects of the selected host; enabled only while the node radio button is
	 * chosen.
	 */
	private JComboBox nodeComboBox = new JComboBox();
	private JRadioButton nodeRadioButton = new JRadioButton(rbh.getText("node"));
	/**
	 * Items are DistributionList objects of the selected host; enabled only while the node group
	 * radio button is chosen.
	 */
	private JComboBox nodeGroupComboBox = new JComboBox();
	private JRadioButton nodeGroupRadioButton = new JRadioButton(rbh.getText("node_group"));
	/**
	 * Each metric has three controls: a checkbox for its current value, a checkbox for its history
	 * and a combo box of history ranges, which is enabled only while the history checkbox is on.
	 */
	private JCheckBox aspCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT);
	private JCheckBox aspHistoryCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT);
	private JComboBox aspHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox cpuCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT);
	private JCheckBox cpuHistoryCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT);
	private JComboBox cpuHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox dbFaultsCheckbox = new JCheckBox(PerformanceMetrics.MEMORY_DB_FAULTS_TEXT);
	private JCheckBox dbFaultsHistoryCheckbox = new JCheckBox(PerformanceMetrics.MEMORY_DB_FAULTS_TEXT);
	private JComboBox dbFaultsHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox nonDBFaultsCheckbox = new JCheckBox(PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT);
	private JCheckBox nonDBFaultsHistoryCheckbox = new JCheckBox(PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT);
	private JComboBox nonDBFaultsHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox diskBusyCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_BUSY_TEXT);
	private JCheckBox diskBusyHistoryCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_BUSY_TEXT);
	private JComboBox diskBusyHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox diskUsageCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_USED_TEXT);
	private JCheckBox diskUsageHistoryCheckbox = new JCheckBox(PerformanceMetrics.DISK_PERCENT_USED_TEXT);
	private JComboBox diskUsageHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox responseTimeCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_INTERACTIVE_RESPONSE_TEXT);
	private JCheckBox responseTimeHistoryCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_INTERACTIVE_RESPONSE_TEXT);
	private JComboBox responseTimeHistoryComboBox = new JComboBox(dateRange);
	private JCheckBox jobsInSystemCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT);
	private JCheckBox jobsInSystemHistoryCheckbox = new JCheckBox(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT);
	private JComboBox jobsInSystemHistoryComboBox = new JComboBox(dateRange);
	/**
	 * Application config for "NETWORK"; every dashboard's settings live here under keys ending in
	 * its config index, read by the constructor and rewritten by saveSettings.
	 */
	private IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
	/**
	 * 0 means a new dashboard; a value n above 0 edits the dashboard stored at config index n - 1.
	 */
	private int tabbedPaneIndex;
	/**
	 * Supplies the connected peer list used to build the host list and to look up the host's OID
	 * when saving.
	 */
	private NetworkServerConnection networkServerConnection;

	/**
	 * Picks the config slot from the tab index: for example, tabbedPaneIndex 2 reads every
	 * PERFORMANCECENTER key ending in ".1", and the METRICS string is parsed by the selection's
	 * constructor. A NODE_OR_NODE_GROUP value that is missing, empty or "NODE" selects a node; any
	 * other value selects a node group. Index 0 starts from a default selection instead, and the
	 * GUI is filled before it is laid out.
	 */
	public PerformanceCenterDashboardPropertiesPanel(int tabbedPaneIndex, NetworkServerConnection networkServerConnection)
	{
		this.tabbedPaneIndex = tabbedPaneIndex;
		this.networkServerConnection = networkServerConnection;
		PerformanceCenterDashboardSelection performanceCenterDashboardSelection = null;

		if (tabbedPaneIndex > 0)
		{
			// Existing dashboard: load its saved settings from the configuration.
			int configIndex = tabbedPaneIndex - 1;
			String metricString = configManager.getProperty("PERFORMANCECENTER.METRICS." + configIndex);
			performanceCenterDashboardSelection = new PerformanceCenterDashboardSelection(metricString);
			String oID = configManager.getProperty("PERFORMANCECENTER.OID_KEY." + configIndex);
			performanceCenterDashboardSelection.setOID(oID);
			String hostSystemIID = configManager.getProperty("PERFORMANCECENTER.HOST_SYSTEMIID." + configIndex);
			performanceCenterDashboardSelection.setHostSystemIID(hostSystemIID);
			String hostProductIID = configManager.getProperty("PERFORMANCECENTER.HOST_PRODUCTIID." + configIndex);
			performanceCenterDashboardSelection.setHostProductIID(hostProductIID);
			String hostName = configManager.getProperty("PERFORMANCECENTER.HOST_NAME." + configIndex);
			performanceCenterDashboardSelection.setHostName(hostName);
			String nodeSystemIID = configManager.getProperty("PERFORMANCECENTER.NODE_SYSTEMIID." + configIndex);
			performanceCenterDashboardSelection.setNodeSystemIID(nodeSystemIID);
			String nodeProductIID = configManager.getProperty("PERFORMANCECENTER.NODE_PRODUCTIID." + configIndex);
			performanceCenterDashboardSelection.setNodeProductIID(nodeProductIID);
			String nodeName = configManager.getProperty("PERFORMANCECENTER.NODE_NAME." + configIndex);
			performanceCenterDashboardSelection.setNodeName(nodeName);
			String nodeGroupKey = configManager.getProperty("PERFORMANCECENTER.NODE_GROUP." + configIndex);
			performanceCenterDashboardSelection.setNodeGroup(nodeGroupKey);
			String nodeGroupName = configManager.getProperty("PERFORMANCECENTER.NODEGROUP_NAME." + configIndex);
			performanceCenterDashboardSelection.setNodeGroupName(nodeGroupName);
			String nodeOrNodeGroup = configManager.getProperty("PERFORMANCECENTER.NODE_OR_NODE_GROUP." + configIndex);
			// A dashboard saved without this key therefore opens in node mode.
			performanceCenterDashboardSelection.setNodeSelected((nodeOrNodeGroup == null || nodeOrNodeGroup.isEmpty()) || nodeOrNodeGroup.equals("NODE"));
		}
		else
		{
			// New dashboard with default settings.
			performanceCenterDashboardSelection = new PerformanceCenterDashboardSelection();

		}

		initGui(performanceCenterDashboardSelection);
		buildGui();
	}

	/**
	 * Fills every widget from the given selection and attaches all listeners. The order of steps
	 * matters: the host list is filled after the host listener is attached, the node and node
	 * group lists are then rebuilt with the saved items preselected, and the history combo boxes
	 * are enabled last, so the states set by enableNodeComponents are corrected.
	 */
	private void initGui(final PerformanceCenterDashboardSelection performanceCenterDashboardSelection)
	{
		// Dashboard names indexed by config slot; null when no dashboard has been saved yet.
		String[] availableViewStrings = configManager.getPropertyArray("PERFORMANCECENTER.AVAILABLE_VIEW");

		if (availableViewStrings != null && tabbedPaneIndex > 0)
		{
			// The edited dashboard's name sits at tabbedPaneIndex - 1; this relies on the array
			// having at least tabbedPaneIndex entries.
			nameTextField.setText(availableViewStrings[tabbedPaneIndex - 1]);
		}

		// Sizes the host box like a 10-column text field; the node and node group boxes copy this
		// size further down.
		hostComboBox.setPreferredSize((new HSJTextField(10)).getPreferredSize());
		// The host can be chosen only for a new dashboard, or when no names are stored; an
		// existing dashboard keeps its host.
		hostComboBox.setEnabled(availableViewStrings == null || tabbedPaneIndex == 0);
		// Reloads the node and node group lists for whichever host becomes selected.
		// setSelectedItem on the host box below also fires this listener, which is why the code
		// after the host loop clears both lists again before refilling them with preselection.
		hostComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Host selectedHost = (Host) hostComboBox.getSelectedItem();
				Node[] nodes;
				// Clears the entries from the previous host so that nodes of two hosts are never
				// mixed.
				nodeComboBox.removeAllItems();
				nodeGroupComboBox.removeAllItems();

				try
				{
					nodes = NetworkMRHelper.getNodeDM(new SystemIID(selectedHost.getSystemIID())).getList();
					for (int j = 0; j < nodes.length; j++)
					{
						ProductInstance nodeProductInstance = NetworkMRHelper.getProductInstanceDM(new SystemIID(selectedHost.getSystemIID())).get(nodes[j].getProductIID());

						// Keeps only nodes at version 11 modification 7 or later: 11.6 and 10.x
						// are dropped, while 11.7 and 12.0 are kept.
						if (nodeProductInstance.getVersion() >= 11 && (nodeProductInstance.getVersion() != 11 || nodeProductInstance.getModificationLevel() >= 7))
						{
							nodeComboBox.addItem(nodes[j]);
						}
					}

				}
				catch (Exception ex)
				{
					// Any failure disables the node box; nodes added before the failure stay in
					// the list.
					nodeComboBox.setEnabled(false);
					logger.debug("Unable to retrieve nodes");
				}

				try
				{
					DistributionList[] nodeGroups = NetworkMRHelper.getDistributionListDM(new SystemIID(selectedHost.getSystemIID())).getList();
					// The node group option is offered only if the host has at least one group. A
					// null list makes the loop below throw, which lands in the catch and disables
					// the box.
					nodeGroupRadioButton.setEnabled(nodeGroups != null && nodeGroups.length > 0);
					for (int i = 0; i < nodeGroups.length; i++)
					{
						nodeGroupComboBox.addItem(nodeGroups[i]);
					}
				}
				catch (Exception ex)
				{
					nodeGroupComboBox.setEnabled(false);
					logger.debug("Unable to retrieve node groups");
				}
			}
		});

		// Makes the two radio buttons mutually exclusive.
		ButtonGroup nodeNodeGroupButtonGroup = new ButtonGroup();
		nodeNodeGroupButtonGroup.add(nodeRadioButton);
		nodeNodeGroupButtonGroup.add(nodeGroupRadioButton);
		nodeGroupRadioButton.setSelected(!performanceCenterDashboardSelection.isNodeSelected());
		nodeRadioButton.setSelected(performanceCenterDashboardSelection.isNodeSelected());
		// Applies the node-only metric rules for the saved mode; the history range boxes it
		// disables are re-enabled from their checkboxes further down.
		enableNodeComponents(performanceCenterDashboardSelection.isNodeSelected());
		// Switching to node mode enables the node box, disables the group box and makes the
		// node-only metrics available again.
		nodeRadioButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				nodeComboBox.setEnabled(nodeRadioButton.isSelected());
				nodeGroupComboBox.setEnabled(!nodeRadioButton.isSelected());

				// enable the node-only metric options
				enableNodeComponents(true);
			}
		});

		// Switching to group mode also clears and disables the node-only metrics, so a group
		// dashboard cannot keep them selected.
		nodeGroupRadioButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				nodeComboBox.setEnabled(!nodeGroupRadioButton.isSelected());
				nodeGroupComboBox.setEnabled(nodeGroupRadioButton.isSelected());

				enableNodeComponents(false);
			}

		});

		// All three boxes hold Proxy subclasses, so one renderer type shows each item's name.
		hostComboBox.setRenderer(new ProxyListCellRenderer());
		nodeGroupComboBox.setRenderer(new ProxyListCellRenderer());
		nodeComboBox.setRenderer(new ProxyListCellRenderer());

		// The saved host's product IID; the host whose product IID equals it is preselected below.
		int selectedHostInt = performanceCenterDashboardSelection.getHostProductIID();
		ConnectedPeerID[] connectedPeerIDList = networkServerConnection.getConnectedPeerIDList();
		Host host;
		ProductInstance hostProductInstance;

		// Only peers whose host and product instance can both be read and that pass the same
		// version filter as the nodes are offered; failing peers are only logged.
		List<Host> hostList = new ArrayList<Host>();
		for (int i = 0; i < connectedPeerIDList.length; i++)
		{
			try
			{
				host = NetworkMRHelper.getHostDM(connectedPeerIDList[i].getSystemIID()).get(connectedPeerIDList[i].getProductIID());
				hostProductInstance = NetworkMRHelper.getProductInstanceDM(connectedPeerIDList[i].getSystemIID()).get(connectedPeerIDList[i].getProductIID());
				if (hostProductInstance.getVersion() >= 11 && (hostProductInstance.getVersion() != 11 || hostProductInstance.getModificationLevel() >= 7))
					hostList.add(host);
			}
			catch (Exception e)
			{
				// Hosts whose configuration cannot be retrieved are left out of the list.
				logger.debug("Unable to retrieve Host.", e);
			}
		}

		Host[] hosts = hostList.toArray(new Host[hostList.size()]);
		// Sorts by alias when both hosts have one and by name otherwise. For example, hosts
		// aliased "b" and "a" sort as "a" then "b", but if one alias is empty the two names decide
		// the order.
		Arrays.sort(hosts, new Comparator<Host>()
		{
			@Override
			public int compare(Host host1, Host host2)
			{
				if (!host1.getAliasName().isEmpty() && !host2.getAliasName().isEmpty())
					return host1.getAliasName().compareTo(host2.getAliasName());
				else
					return host1.getName().compareTo(host2.getName());
			}
		});

		// Adding the first host makes it the selected item in the default model, so without a
		// saved match the first sorted host stays selected; a match replaces it and fires the host
		// listener.
		for (int i = 0; i < hosts.length; i++)
		{
			hostComboBox.addItem(hosts[i]);

			if (selectedHostInt == hosts[i].getProductIIDInt())
			{
				hostComboBox.setSelectedItem(hosts[i]);
			}
		}

		// Sets the combo box enable states from the saved mode, overriding what the host listener
		// left.
		boolean nodeSelected = performanceCenterDashboardSelection.isNodeSelected();
		nodeGroupComboBox.setPreferredSize(hostComboBox.getPreferredSize());
		nodeGroupComboBox.setEnabled(!nodeSelected);
		nodeComboBox.setPreferredSize(hostComboBox.getPreferredSize());
		nodeComboBox.setEnabled(nodeSelected);
		nodeRadioButton.setSelected(nodeSelected);

		// Null when no host qualified; the two blocks below then throw and their catches disable
		// the node and node group boxes.
		Host selectedHost = (Host) hostComboBox.getSelectedItem();

		try
		{
			// The saved node's product IID; a matching node is preselected.
			int selectedNodeInt = performanceCenterDashboardSelection.getNodeProductIID();
			Node[] nodes = NetworkMRHelper.getNodeDM(new SystemIID(selectedHost.getSystemIID())).getList();
			ProductInstance nodeProductInstance;

			// Discards the list the host listener built, so each node appears once.
			nodeComboBox.removeAllItems();
			for (int j = 0; j < nodes.length; j++)
			{
				nodeProductInstance = NetworkMRHelper.getProductInstanceDM(new SystemIID(selectedHost.getSystemIID())).get(nodes[j].getProductIID());

				if (nodeProductInstance.getVersion() >= 11 && (nodeProductInstance.getVersion() != 11 || nodeProductInstance.getModificationLevel() >= 7))
				{
					nodeComboBox.addItem(nodes[j]);
					if (selectedNodeInt == nodes[j].getProductIIDInt())
					{
						nodeComboBox.setSelectedItem(nodes[j]);
					}
				}
			}

		}
		catch (Exception e)
		{
			nodeComboBox.setEnabled(false);
			logger.debug("Unable to retrieve nodes");
		}

		try
		{
			// The saved node group ID is matched against each group's object ID.
			int selectedNodeGroupInt = performanceCenterDashboardSelection.getNodeGroupInt();
			DistributionList[] nodeGroups = NetworkMRHelper.getDistributionListDM(new SystemIID(selectedHost.getSystemIID())).getList();
			// Same rule as in the host listener: the group option needs a non-empty list.
			nodeGroupRadioButton.setEnabled(nodeGroups != null && nodeGroups.length > 0);
			nodeGroupComboBox.removeAllItems();
			for (int i = 0; i < nodeGroups.length; i++)
			{
				nodeGroupComboBox.addItem(nodeGroups[i]);
				if (selectedNodeGroupInt == nodeGroups[i].getObjectIDInt())
				{
					nodeGroupComboBox.setSelectedItem(nodeGroups[i]);
				}
			}
		}
		catch (Exception e)
		{
			nodeGroupComboBox.setEnabled(false);
			logger.debug("Unable to retrieve node groups");
		}

		// Copies the saved flags and range indices; each range index selects a position in
		// dateRange.
		aspCheckbox.setSelected(performanceCenterDashboardSelection.isAspSelected());
		aspHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isAspHistorySelected());
		aspHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getAspHistoryRange());
		cpuCheckbox.setSelected(performanceCenterDashboardSelection.isCpuSelected());
		cpuHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isCpuHistorySelected());
		cpuHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getCpuHistoryRange());
		dbFaultsCheckbox.setSelected(performanceCenterDashboardSelection.isDBFaultsSelected());
		dbFaultsHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isDBFaultsHistorySelected());
		dbFaultsHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getDBFaultsHistoryRange());
		nonDBFaultsCheckbox.setSelected(performanceCenterDashboardSelection.isNonDBFaultsSelected());
		nonDBFaultsHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isNonDBFaultsHistorySelected());
		nonDBFaultsHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getNonDBFaultsHistoryRange());
		diskBusyCheckbox.setSelected(performanceCenterDashboardSelection.isDiskBusySelected());
		diskBusyHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isDiskBusyHistorySelected());
		diskBusyHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getDiskBusyHistoryRange());
		diskUsageCheckbox.setSelected(performanceCenterDashboardSelection.isDiskUsageSelected());
		diskUsageHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isDiskUsageHistorySelected());
		diskUsageHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getDiskUsageHistoryRange());
		responseTimeCheckbox.setSelected(performanceCenterDashboardSelection.isResponseTimeSelected());
		responseTimeHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isResponseTimeHistorySelected());
		responseTimeHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getResponseTimeHistoryRange());
		jobsInSystemCheckbox.setSelected(performanceCenterDashboardSelection.isJobsInSystemSelected());
		jobsInSystemHistoryCheckbox.setSelected(performanceCenterDashboardSelection.isJobsInSystemHistorySelected());
		jobsInSystemHistoryComboBox.setSelectedIndex(performanceCenterDashboardSelection.getJobsInSystemHistoryRange());

		// Runs after enableNodeComponents, so each range box ends up enabled exactly when its
		// history checkbox is checked.
		aspHistoryComboBox.setEnabled(aspHistoryCheckbox.isSelected());
		cpuHistoryComboBox.setEnabled(cpuHistoryCheckbox.isSelected());
		dbFaultsHistoryComboBox.setEnabled(dbFaultsHistoryCheckbox.isSelected());
		nonDBFaultsHistoryComboBox.setEnabled(nonDBFaultsHistoryCheckbox.isSelected());
		diskBusyHistoryComboBox.setEnabled(diskBusyHistoryCheckbox.isSelected());
		diskUsageHistoryComboBox.setEnabled(diskUsageHistoryCheckbox.isSelected());
		responseTimeHistoryComboBox.setEnabled(responseTimeHistoryCheckbox.isSelected());
		jobsInSystemHistoryComboBox.setEnabled(jobsInSystemHistoryCheckbox.isSelected());

		// Each history checkbox keeps its own range box enabled only while it is checked; the same
		// pattern repeats for all eight metrics.
		aspHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				aspHistoryComboBox.setEnabled(aspHistoryCheckbox.isSelected());
			}
		});

		cpuHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cpuHistoryComboBox.setEnabled(cpuHistoryCheckbox.isSelected());
			}
		});

		dbFaultsHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dbFaultsHistoryComboBox.setEnabled(dbFaultsHistoryCheckbox.isSelected());
			}
		});

		nonDBFaultsHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				nonDBFaultsHistoryComboBox.setEnabled(nonDBFaultsHistoryCheckbox.isSelected());
			}
		});

		diskBusyHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				diskBusyHistoryComboBox.setEnabled(diskBusyHistoryCheckbox.isSelected());
			}
		});

		diskUsageHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				diskUsageHistoryComboBox.setEnabled(diskUsageHistoryCheckbox.isSelected());
			}
		});

		responseTimeHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				responseTimeHistoryComboBox.setEnabled(responseTimeHistoryCheckbox.isSelected());
			}
		});

		jobsInSystemHistoryCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jobsInSystemHistoryComboBox.setEnabled(jobsInSystemHistoryCheckbox.isSelected());
			}
		});

	}

	/**
	 * Turns the four node-only metrics (DB faults, non-DB faults, disk busy, disk usage) on or
	 * off; ASP, CPU, response time and jobs in system stay available in both modes. Their history
	 * range boxes are disabled in both cases until their checkboxes are toggled again. When
	 * disabling, the checkboxes are also unchecked, so updateSelection saves them as off.
	 */
	private void enableNodeComponents(boolean enable)
	{
		dbFaultsCheckbox.setEnabled(enable);
		dbFaultsHistoryCheckbox.setEnabled(enable);
		dbFaultsHistoryComboBox.setEnabled(false);
		nonDBFaultsCheckbox.setEnabled(enable);
		nonDBFaultsHistoryCheckbox.setEnabled(enable);
		nonDBFaultsHistoryComboBox.setEnabled(false);
		diskBusyCheckbox.setEnabled(enable);
		diskBusyHistoryCheckbox.setEnabled(enable);
		diskBusyHistoryComboBox.setEnabled(false);
		diskUsageCheckbox.setEnabled(enable);
		diskUsageHistoryCheckbox.setEnabled(enable);
		diskUsageHistoryComboBox.setEnabled(false);

		if (!enable)
		{
			dbFaultsCheckbox.setSelected(enable);
			dbFaultsHistoryCheckbox.setSelected(enable);
			nonDBFaultsCheckbox.setSelected(enable);
			nonDBFaultsHistoryCheckbox.setSelected(enable);
			diskBusyCheckbox.setSelected(enable);
			diskBusyHistoryCheckbox.setSelected(enable);
			diskUsageCheckbox.setSelected(enable);
			diskUsageHistoryCheckbox.setSelected(enable);
		}
	}

	/**
	 * Lays out the form on a grid: rows 0 to 3 hold the name, host, node and node group, and row 4
	 * holds the metrics panel. Inside it, the current values panel on the left and the history
	 * panel on the right list the metrics in the same row order (CPU, ASP, DB faults, non-DB
	 * faults, disk busy, disk usage, response time, jobs in system), so each current checkbox
	 * lines up with its history checkbox and range box.
	 */
	private void buildGui()
	{

		this.setLayout(new GridBagLayout());

		this.add(new JLabel(rbh.getStdMsg("name_noun") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// Spans three columns so the name field can grow wider than the combo boxes in the column
		// below.
		this.add(nameTextField, new GridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		this.add(new JLabel(rbh.getText("host")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		this.add(hostComboBox, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		this.add(nodeRadioButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		this.add(nodeComboBox, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		this.add(nodeGroupRadioButton, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		this.add(nodeGroupComboBox, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		JPanel metricsPanel = new JPanel(new GridBagLayout());
		metricsPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("items_to_include")));

		JPanel currentMetricsPanel = new JPanel(new GridBagLayout());
		currentMetricsPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("current_values")));

		JPanel historyMetricsPanel = new JPanel(new GridBagLayout());
		historyMetricsPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("history_values")));

		// Spans all four columns and takes the spare space, stretching horizontally.
		this.add(metricsPanel, new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		metricsPanel.add(currentMetricsPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		metricsPanel.add(historyMetricsPanel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		// positioning for the current and history values panels
		currentMetricsPanel.add(cpuCheckbox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(cpuHistoryCheckbox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(cpuHistoryComboBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(aspCheckbox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(aspHistoryCheckbox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(aspHistoryComboBox, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(dbFaultsCheckbox, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(dbFaultsHistoryCheckbox, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(dbFaultsHistoryComboBox, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(nonDBFaultsCheckbox, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(nonDBFaultsHistoryCheckbox, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(nonDBFaultsHistoryComboBox, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(diskBusyCheckbox, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(diskBusyHistoryCheckbox, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(diskBusyHistoryComboBox, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(diskUsageCheckbox, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(diskUsageHistoryCheckbox, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(diskUsageHistoryComboBox, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		currentMetricsPanel.add(responseTimeCheckbox, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(responseTimeHistoryCheckbox, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(responseTimeHistoryComboBox, new GridBagConstraints(1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

		// Weights of 1 put the spare space in this last cell, keeping the rows above packed at the
		// top.
		currentMetricsPanel.add(jobsInSystemCheckbox, new GridBagConstraints(0, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(jobsInSystemHistoryCheckbox, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		historyMetricsPanel.add(jobsInSystemHistoryComboBox, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

	}

	/**
	 * Returns false after showing an error dialog when the trimmed name is empty, or when it
	 * equals another stored dashboard name ignoring case. A new dashboard is checked against every
	 * name; an edited one skips its own slot tabbedPaneIndex - 1, so keeping its name passes. For
	 * example, with names ["CPU", "Disk"], editing tab 2 and typing "cpu" clashes with slot 0 and
	 * fails.
	 */
	public boolean validateSettings()
	{
		String[] availableViewStrings = configManager.getPropertyArray("PERFORMANCECENTER.AVAILABLE_VIEW");
		String name = Convert.trimL(nameTextField.getText());
		name = Convert.trimR(name);

		// A null or blank name falls to the else branch below; with no stored names, any non-empty
		// name passes.
		if (name != null && name.length() > 0)
		{
			if (availableViewStrings != null && availableViewStrings.length > 0)
			{
				if (tabbedPaneIndex == 0)
				{
					for (int i = 0; i < availableViewStrings.length; i++)
					{
						if (name.equalsIgnoreCase(availableViewStrings[i]))
						{
							String errorMessage = rbh.getMsg("name_exists", name);
							ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"), errorMessage, new IllegalStateException(errorMessage));
							return false;
						}
					}

				}
				else
				{
					for (int i = 0; i < availableViewStrings.length; i++)
					{
						if (i != (tabbedPaneIndex - 1))
						{
							if (name.equalsIgnoreCase(availableViewStrings[i]))
							{
								String errorMessage = rbh.getMsg("name_exists", name);
								ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"), errorMessage, new IllegalStateException(errorMessage));
								return false;
							}
						}

					}
				}
			}
		}
		else
		{
			String errorMessage = rbh.getMsg("name_required");
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"), errorMessage, new IllegalStateException(errorMessage));

			return false;
		}

		return true;

	}

	/**
	 * Rebuilds every stored dashboard from config into a map keyed by its config index, updates
	 * the edited one or adds the new one from the widgets, and sorts them all with the selection
	 * type's own ordering. It then rewrites every indexed key from 0 upward in that order, so
	 * config indexes and tab positions may shift, and returns the new position of the dashboard
	 * whose name equals the typed name, or 0 if none equals it.
	 */
	public int saveSettings()
	{

		PerformanceCenterDashboardSelection performanceCenterDashboardSelection;
		Map<Integer, PerformanceCenterDashboardSelection> selectionMap = new HashMap<Integer, PerformanceCenterDashboardSelection>();
		String dashboardName;
		String[] availableViewsStrings = configManager.getPropertyArray("PERFORMANCECENTER.AVAILABLE_VIEW");

		if (availableViewsStrings != null)
		{
			for (int i = 0; i < availableViewsStrings.length; i++)
			{
				performanceCenterDashboardSelection = new PerformanceCenterDashboardSelection();
				performanceCenterDashboardSelection.setDashboardName(availableViewsStrings[i]);
				performanceCenterDashboardSelection.setSelectedMetrics(configManager.getProperty("PERFORMANCECENTER.METRICS." + i));
				performanceCenterDashboardSelection.setOID(configManager.getProperty("PERFORMANCECENTER.OID_KEY." + i));
				performanceCenterDashboardSelection.setHostSystemIID(configManager.getProperty("PERFORMANCECENTER.HOST_SYSTEMIID." + i));
				performanceCenterDashboardSelection.setHostSystemIID(configManager.getProperty("PERFORMANCECENTER.HOST_SYSTEMIID." + i));
				performanceCenterDashboardSelection.setHostName(configManager.getProperty("PERFORMANCECENTER.HOST_NAME." + i));
				performanceCenterDashboardSelection.setNodeSystemIID(configManager.getProperty("PERFORMANCECENTER.NODE_SYSTEMIID." + i));
				performanceCenterDashboardSelection.setNodeName(configManager.getProperty("PERFORMANCECENTER.NODE_NAME." + i));
				performanceCenterDashboardSelection.setHostProductIID(configManager.getProperty("PERFORMANCECENTER.HOST_PRODUCTIID." + i));
				performanceCenterDashboardSelection.setNodeProductIID(configManager.getProperty("PERFORMANCECENTER.NODE_PRODUCTIID." + i));
				performanceCenterDashboardSelection.setNodeGroup(configManager.getProperty("PERFORMANCECENTER.NODE_GROUP." + i));
				performanceCenterDashboardSelection.setNodeGroupName(configManager.getProperty("PERFORMANCECENTER.NODEGROUP_NAME." + i));
				// The raw NODE_OR_NODE_GROUP text is passed to a String overload, unlike the
				// constructor, which converts it to a boolean itself.
				performanceCenterDashboardSelection.setNodeSelected(configManager.getProperty("PERFORMANCECENTER.NODE_OR_NODE_GROUP." + i));
				selectionMap.put(new Integer(i), performanceCenterDashboardSelection);
			}
		}

		dashboardName = Convert.trimR(Convert.trimL(nameTextField.getText()));

		if (tabbedPaneIndex == 0)
		{
			PerformanceCenterDashboardSelection newSelection = new PerformanceCenterDashboardSelection();
			if (availableViewsStrings != null)
			{
				// The next free index: with 3 stored dashboards at keys 0 to 2, the new one goes
				// to key 3.
				selectionMap.put(new Integer(availableViewsStrings.length), newSelection);
			}
			else
			{
				// The map is empty here, so key 1 is the only entry, and after sorting it is
				// written to index 0.
				selectionMap.put(new Integer(1), newSelection);

			}
			updateSelection(dashboardName, newSelection);

		}
		else
		{
			// The edited entry uses the same slot, tabbedPaneIndex - 1, that the constructor
			// loaded from.
			updateSelection(dashboardName, selectionMap.get(new Integer(tabbedPaneIndex - 1)));
		}

		Collection<PerformanceCenterDashboardSelection> values = selectionMap.values();
		PerformanceCenterDashboardSelection[] performanceCenterDashboardSelectionArray = values.toArray(new PerformanceCenterDashboardSelection[values.size()]);
		// The position after this sort becomes each dashboard's config index and its place in
		// AVAILABLE_VIEW.
		Arrays.sort(performanceCenterDashboardSelectionArray);
		int selectedTabIndex = 0;

		for (int j = 0; j < performanceCenterDashboardSelectionArray.length; j++)
		{
			// Exact, case-sensitive match on the trimmed name; if several entries match, the last
			// one wins.
			if (performanceCenterDashboardSelectionArray[j].getDashboardName().equals(dashboardName))
			{
				selectedTabIndex = j;
			}
			// Every slot's keys are overwritten; the entry count is the same as before or one
			// more, so each slot from 0 upward is rewritten.
			configManager.setProperty("PERFORMANCECENTER.AVAILABLE_VIEW." + j, performanceCenterDashboardSelectionArray[j].getDashboardName());
			configManager.setProperty("PERFORMANCECENTER.METRICS." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getMetricSelectedString()));
			configManager.setProperty("PERFORMANCECENTER.OID_KEY." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getOId()));
			configManager.setProperty("PERFORMANCECENTER.HOST_SYSTEMIID." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getHostSystemIID()));
			configManager.setProperty("PERFORMANCECENTER.HOST_NAME." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getHostName()));
			configManager.setProperty("PERFORMANCECENTER.NODE_SYSTEMIID." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getNodeSystemIID()));
			configManager.setProperty("PERFORMANCECENTER.NODE_NAME." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getNodeName()));
			configManager.setProperty("PERFORMANCECENTER.HOST_PRODUCTIID." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getHostProductIID()));
			configManager.setProperty("PERFORMANCECENTER.NODE_PRODUCTIID." + j, String.valueOf(performanceCenterDashboardSelectionArray[j].getNodeProductIID()));
			configManager.setProperty("PERFORMANCECENTER.NODE_GROUP." + j, performanceCenterDashboardSelectionArray[j].getNodeGroup());
			configManager.setProperty("PERFORMANCECENTER.NODEGROUP_NAME." + j, performanceCenterDashboardSelectionArray[j].getNodeGroupName());
			configManager.setProperty("PERFORMANCECENTER.NODE_OR_NODE_GROUP." + j, performanceCenterDashboardSelectionArray[j].getNodeOrNodeGroup());
		}

		return selectedTabIndex;

	}

	/**
	 * Copies the form state into the given selection: the name, all metric flags and range
	 * indices, the selected host and the OID of its peer, and then either the node or the node
	 * group. Only one of those two is set, so the other keeps whatever the selection already held.
	 */
	private void updateSelection(String dashboardName, PerformanceCenterDashboardSelection performanceCenterDashboardSelection)
	{
		performanceCenterDashboardSelection.setDashboardName(dashboardName);
		performanceCenterDashboardSelection.setAspSelected(aspCheckbox.isSelected());
		performanceCenterDashboardSelection.setAspHistorySelected(aspHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setAspHistoryRange(aspHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setCpuSelected(cpuCheckbox.isSelected());
		performanceCenterDashboardSelection.setCpuHistorySelected(cpuHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setCpuHistoryRange(cpuHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setDBFaultsSelected(dbFaultsCheckbox.isSelected());
		performanceCenterDashboardSelection.setDBFaultsHistorySelected(dbFaultsHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setDBFaultsHistoryRange(dbFaultsHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setNonDBFaultsSelected(nonDBFaultsCheckbox.isSelected());
		performanceCenterDashboardSelection.setNonDBFaultsHistorySelected(nonDBFaultsHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setNonDBFaultsHistoryRange(nonDBFaultsHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setDiskBusySelected(diskBusyCheckbox.isSelected());
		performanceCenterDashboardSelection.setDiskBusyHistorySelected(diskBusyHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setDiskBusyHistoryRange(diskBusyHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setDiskUsageSelected(diskUsageCheckbox.isSelected());
		performanceCenterDashboardSelection.setDiskUsageHistorySelected(diskUsageHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setDiskUsageHistoryRange(diskUsageHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setResponseTimeSelected(responseTimeCheckbox.isSelected());
		performanceCenterDashboardSelection.setResponseTimeHistorySelected(responseTimeHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setResponseTimeHistoryRange(responseTimeHistoryComboBox.getSelectedIndex());
		performanceCenterDashboardSelection.setJobsInSystemSelected(jobsInSystemCheckbox.isSelected());
		performanceCenterDashboardSelection.setJobsInSystemHistorySelected(jobsInSystemHistoryCheckbox.isSelected());
		performanceCenterDashboardSelection.setJobsInSystemHistoryRange(jobsInSystemHistoryComboBox.getSelectedIndex());

		// Must come before the loop, which compares peers against the host product IID this sets.
		performanceCenterDashboardSelection.setHost((Host) hostComboBox.getSelectedItem());
		ConnectedPeerID[] connectedPeerIDList = networkServerConnection.getConnectedPeerIDList();
		ProductIID productIID;

		// The first peer whose product ID equals the host's supplies the OID; with no match the
		// selection keeps its earlier OID.
		for (int i = 0; i < connectedPeerIDList.length; i++)
		{
			productIID = connectedPeerIDList[i].getProductIID();
			if (productIID.getID() == performanceCenterDashboardSelection.getHostProductIID())
			{
				performanceCenterDashboardSelection.setOID(String.valueOf(connectedPeerIDList[i].getConnectionInfo().getOid()));
				break;
			}
		}

		// Stores the mode, which decides below whether the node or the node group is recorded.
		performanceCenterDashboardSelection.setNodeSelected(nodeRadioButton.isSelected());

		if (nodeRadioButton.isSelected())
		{
			Node selectedNode = (Node) nodeComboBox.getSelectedItem();
			performanceCenterDashboardSelection.setNode(selectedNode);
		}
		else
		{
			performanceCenterDashboardSelection.setNodeGroup((DistributionList) nodeGroupComboBox.getSelectedItem());
		}

	}

	/**
	 * Renders any Proxy item as a plain label showing its name, and a null value, such as the
	 * selection of an empty box, as an empty string. One label instance is reused for every cell,
	 * and isSelected and cellHasFocus are ignored, so selected rows get no highlight.
	 */
	private class ProxyListCellRenderer extends JLabel implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setText(value == null ? "" : ((Proxy) value).getName());
			return this;
		}
	}
}
