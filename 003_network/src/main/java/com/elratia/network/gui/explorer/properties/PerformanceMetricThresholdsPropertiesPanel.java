/*
 * A properties panel for a product instance: it shows three check boxes that turn escalation of
 * attention, warning and informational severities on or off, beside a metric selector and three
 * severity combo boxes. setObject copies the instance's escalation flags into the check boxes,
 * getObject writes the check box states back into that same instance, and saveObject sends it to
 * the product-instance access manager. loadOptions decides whether the owning dialog may be
 * edited. It finds the node that hosts the instance, then checks the node's release and, for newer
 * releases, its live runtime state, and switches the dialog to read-only when the test fails.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceAM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unchecked warnings come from the raw JComboBox type used for the selectors below.
 */
@SuppressWarnings("unchecked")
public class PerformanceMetricThresholdsPropertiesPanel extends PropertiesPanel
{
	/**
	 * Labels and messages are looked up in a resource bundle keyed by this class's fully qualified
	 * name.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricThresholdsPropertiesPanel.class.getName());
	private static Logger logger = LogManager.getLogger(PerformanceMetricThresholdsPropertiesPanel.class);

	private JPanel statusServerityPanel = new JPanel();
	private JCheckBox attentionCheckBox = new JCheckBox(rbh.getStdMsg("attention_noun"));
	private JCheckBox warningCheckBox = new JCheckBox(rbh.getStdMsg("warning_noun"));
	private JCheckBox informationalCheckBox = new JCheckBox(rbh.getStdMsg("informational_noun"));

	/**
	 * Holds the instance last given to setObject; getObject changes and returns this same object,
	 * so setObject (or resetFields) must run before getObject.
	 */
	private ProductInstance productInstance;
	
	private JComboBox attentionComboBox = new JComboBox();
	private JComboBox warningComboBox = new JComboBox();
	private JComboBox informationalComboBox = new JComboBox();

	private JLabel metricLabel = new JLabel(rbh.getText("metric"));
	private JComboBox metricComboBox = new JComboBox();

	/**
	 * Any exception from building the layout is only logged at debug level, so the panel can still
	 * be created with a partial layout.
	 */
	public PerformanceMetricThresholdsPropertiesPanel(BasicIdentifier rid)
	{
		super(rid);
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			logger.debug("Error creating dialog.", e);
		}
	}

	protected String getPreferredTitle()
	{
		return rbh.getText("title");
	}

	/**
	 * The object must be a ProductInstance, or the cast throws ClassCastException. okToEdit starts
	 * false, and every path that does not set it to true leaves the dialog read-only.
	 */
	protected void loadOptions(Object object) throws Exception
	{
		NetworkMRHelper.getProductInstanceDM(getRoutingID()).get((ProductIID) getRoutingID());
		ProductInstance productInstance = (ProductInstance) object;

		// See if the node in which this object is associated is either 
		// active or running 
		boolean okToEdit = false;

		ProductInstance nodeProductInstance = null;
		// A product code of "NOD" (matched ignoring case) means the instance is itself the node.
		// Otherwise the node is fetched by its node IID, and if that lookup throws, the error is
		// logged and the node stays null, which makes the panel read-only.
		if (productInstance.getProductCode().equalsIgnoreCase("NOD")) {
			nodeProductInstance = productInstance;
		}
		else {
			ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getRoutingID());
			try {
				nodeProductInstance = productInstanceDM.get(new ProductIID(productInstance.getNodeProductIID()));
			}
			catch (Exception ex) {
				logger.error("Error retrieving Node Product Instance for Product Instance with ProductIID " + productInstance.getProductIIDInt(), ex);
			}
		}
		
		if ( nodeProductInstance != null )
		{
			if ( nodeProductInstance.getVersion() < 11 )
			{
				// do nothing
			}
			// For release 10 and above, edit rights depend on the node's live state reported by
			// the runtime node info, not on its version alone.
			RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());
			if ( nodeRelMod.getRelease() >= 10 )
			{
				try
				{
					RuntimeNodeProxy[] runTimeNodeProxy = NetworkMRHelper.getRuntimeNodeInfoAM(getRoutingID()).getNodeInfo();
					for (int i = 0; i < runTimeNodeProxy.length; i++)
					{
						// A node compares its own IID with each runtime entry, while any other
						// product compares the IID of its hosting node. For example, a non-node
						// instance whose node IID is 7 matches the runtime entry with IID 7.
						if ((productInstance.getProductCode().equalsIgnoreCase("NOD") && productInstance.getProductIIDInt() == runTimeNodeProxy[i].getProductIIDInt()) ||
								(!productInstance.getProductCode().equalsIgnoreCase("NOD") && productInstance.getNodeProductIID() == runTimeNodeProxy[i].getProductIIDInt()))
						{
							//active or running
							okToEdit = runTimeNodeProxy[i].getState() == RuntimeNodeProxy.ONLINE || 
										runTimeNodeProxy[i].getState() == RuntimeNodeProxy.ONLINE_SECURE;
							// The first matching entry decides; if no entry matches, okToEdit
							// stays false.
							break;
						}
					}
				}
				catch (RemoteManagerNotFoundException ex)
				{
					// When the host or node status cannot be reached, an error dialog is shown and
					// okToEdit stays false, so the panel opens read-only instead of failing.
					logger.debug("The Host is no longer available.", ex);
					ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_no_longer_available"), ex);
				}
				catch (ResourceUnavailableException ex)
				{
					logger.debug("Unable to retrieve node status", ex);
					ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("node_status_error"), ex);
				}
			}
			else if ( nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease() && nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification())
			{
				// Below release 10, editing is allowed only on the minimum supported release with
				// a modification at least the minimum's. For example, with a minimum of 9.2, a
				// node at 9.3 is editable, while 9.1 or 8.5 is read-only.
				okToEdit = true;
			}
			else
			{
				// disable the properties panel by setting it to read only versus disabled.
				okToEdit = false;
			}
		}
		else
		{
			// disable the properties panel by setting it to read only versus disabled. 
			okToEdit = false;
		}
		
		PropertiesDialog pd = getPropertiesDialog();
		
		// The dialog is only ever switched to read-only here and never back, so the editable state
		// depends on the dialog's own default.
		if ( !okToEdit) 
		{
			pd.setDialogToReadOnlyMode();
		}		
	}

	/**
	 * Returning false keeps the dialog at a fixed size.
	 */
	protected boolean allowResizing()
	{
		return false;
	}

	/**
	 * The proxy is passed on unchanged as the panel's object, so it must already be a
	 * ProductInstance for loadOptions and setObject to cast it.
	 */
	protected Object loadObject(Proxy proxy) throws Exception
	{
		return proxy;
	}

	/**
	 * Resetting swaps in a fresh ProductInstance, so the check boxes take that instance's default
	 * escalation flags.
	 */
	protected void resetFields()
	{
		setObject(new ProductInstance());
	}

	public void setObject(Object data)
	{
		this.productInstance = (ProductInstance) data;

		attentionCheckBox.setSelected(productInstance.isEscalateAttention());
		warningCheckBox.setSelected(productInstance.isEscalateWarning());
		informationalCheckBox.setSelected(productInstance.isEscalateInformational());
	}

	public Object getObject()
	{
		// The current check box states are written into the held instance, not into a copy.
		productInstance.setEscalateAttention(attentionCheckBox.isSelected());
		productInstance.setEscalateWarning(warningCheckBox.isSelected());
		productInstance.setEscalateInformational(informationalCheckBox.isSelected());

		return productInstance;
	}

	/**
	 * If the access manager's host cannot be found, an error dialog is shown and the method
	 * returns normally without saving. Exceptions thrown by saveAndNotify itself propagate to the
	 * caller.
	 */
	protected void saveObject(Object data) throws Exception
	{
		ProductInstanceAM productInstanceAM = null;
		try
		{
			productInstanceAM = NetworkMRHelper.getProductInstanceAM(getRoutingID());
		}
		catch (RemoteManagerNotFoundException ex)
		{
			ThrowableDialog td = ThrowableDialog.create(2, this, rbh.getStdMsg("can_not_save"), rbh.getStdMsg("host_no_longer_available"), ex);
			td.showCentered();
			return;
		}
		productInstanceAM.saveAndNotify((ProductInstance) data);
	}

	private void jbInit() throws Exception
	{
		// The layout enforces a minimum of 400 by 220 pixels.
		setMinimumSize(new Dimension(400, 220));
		setLayout(new GridBagLayout());

		statusServerityPanel.setLayout(new GridBagLayout());
		statusServerityPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("status_severities")));

		// Check boxes go in column 0, rows 0 to 2, and the combo boxes in column 1 on the same
		// rows, so each severity's box sits beside its combo.
		statusServerityPanel.add(attentionCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		statusServerityPanel.add(warningCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		statusServerityPanel.add(informationalCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		statusServerityPanel.add(attentionComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		statusServerityPanel.add(warningComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		statusServerityPanel.add(informationalComboBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		add(metricLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		add(metricComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// The severity panel sits at row 5, spans both columns and takes all spare space (weights
		// 1.0), stretching horizontally. Rows 1 to 4 are empty, so it appears directly below the
		// metric row.
		add(statusServerityPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		
		setHelpMapID(NETHelpManager.NET_PRODUCT_INST_PROPS);
	}

}
