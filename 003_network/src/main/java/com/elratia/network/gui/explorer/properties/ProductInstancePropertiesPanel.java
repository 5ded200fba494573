/*
 * Shows one product instance's properties (name, description, library, release level, metrics
 * collection and three escalation check boxes) and decides whether the dialog may be edited.
 * loadObject fetches the instance by product IID from the data manager for this panel's routing
 * ID, and setObject copies its fields into the labels and boxes and keeps the instance. getObject
 * writes only the four check-box states back onto that same instance, and saveObject hands it to
 * the access manager's saveAndNotify. loadOptions finds the instance's node and leaves the dialog
 * editable only if the node is recent enough and, for release 10 or later, online in the runtime
 * node list. getObject needs setObject to have run first, since that is where the held instance is
 * set.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductInstancePropertiesPanel extends PropertiesPanel {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductInstancePropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(ProductInstancePropertiesPanel.class);
    private GridBagLayout thisLayout = new GridBagLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
    private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
    private JLabel libraryLabel = new JLabel(rbh.getStdMsg("product_library") + ":");
    private JLabel relmodLabel = new JLabel(rbh.getStdMsg("release_level") + ":");
    private JLabel metricsLabel = new JLabel(rbh.getStdMsg("metrics_collection") + ":");
    private DataLabel nameDataLabel = new DataLabel();
    private DataLabel descriptionDataLabel = new DataLabel();
    private DataLabel libraryDataLabel = new DataLabel();
    private DataLabel relmodDataLabel = new DataLabel();
    private JPanel escalationStatusesPanel = new JPanel();
    private JCheckBox attentionCheckBox = new JCheckBox(rbh.getStdMsg("attention_noun"));
    private JCheckBox warningCheckBox = new JCheckBox(rbh.getStdMsg("warning_noun"));
    private JCheckBox informationalCheckBox = new JCheckBox(rbh.getStdMsg("informational_noun"));
    private TitledBorder escalationStatusesBorder = BorderFactory.createTitledBorder(rbh.getText("allowed_statuses"));
    /**
     * Set by setObject and then changed in place by getObject, so any field not edited here keeps
     * the value that setObject received.
     */
    private ProductInstance productInstance;
    private JCheckBox metricsCheckBox = new JCheckBox();

    /**
     * A failure while building the layout is only logged at debug level, so the constructor still
     * returns a panel, which may be partly laid out.
     */
    public ProductInstancePropertiesPanel(BasicIdentifier routingID) {
        super(routingID);
        try {
            jbInit();
        }
        catch (Exception e) {
            logger.debug("Error creating dialog.", e);
        }
    }

    @Override
    protected String getPreferredTitle() {
        return rbh.getText("title");
    }

    @Override
    protected void loadOptions(Object object) throws Exception {
        // Here, we check for the host's product version to determine whether metrics support is available.
        ProductInstance hostPI = NetworkMRHelper.getProductInstanceDM(getRoutingID()).get((ProductIID) getRoutingID());
        // The cast above requires the routing ID to be a ProductIID. A missing host instance or a
        // host version below 11 disables the metrics box, and the same version check is repeated
        // below for the target's own node.
        if (hostPI == null || hostPI.getVersion() < 11) {
            this.metricsCheckBox.setEnabled(false);
        }

        ProductInstance productInstance = (ProductInstance) object;

        // okToEdit is basically a flag that defines whether edits are allowed, based on
        // the node release level (10, 11+, etc.)
        boolean okToEdit = false;
        // The node product instance is needed to obtain the node release level.
        ProductInstance nodeProductInstance = null;

        // A node instance is its own node. Any other product looks its node up by
        // getNodeProductIID, and a failed lookup is only logged, leaving nodeProductInstance null
        // so the last else branch makes the dialog read-only.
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

        if (nodeProductInstance != null) {
            if (nodeProductInstance.getVersion() < 11) {
                // Metrics support is not available for this node
                metricsCheckBox.setEnabled(false);
            }
            // Only the release part of the node's release level chooses the branch: for example,
            // release 10 or 11 goes to the runtime-state check, and release 9 goes to the
            // minimum-release check.
            RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());
            if (nodeRelMod.getRelease() >= 10) {
                // target product is release 10 or greater. we need to make sure the node is active
                try {
                    RuntimeNodeProxy[] runTimeNodeProxy = NetworkMRHelper.getRuntimeNodeInfoAM(getRoutingID()).getNodeInfo();
                    // The matching runtime entry is the one whose product IID equals the
                    // instance's own IID when it is a node, or its node IID otherwise. The first
                    // match ends the loop, and if nothing matches, okToEdit stays false.
                    for (int i = 0; i < runTimeNodeProxy.length; i++) {
                        if ((productInstance.getProductCode().equalsIgnoreCase("NOD") && productInstance.getProductIIDInt() == runTimeNodeProxy[i].getProductIIDInt()) || (!productInstance.getProductCode().equalsIgnoreCase("NOD") && productInstance.getNodeProductIID() == runTimeNodeProxy[i].getProductIIDInt())) {
                            okToEdit = runTimeNodeProxy[i].getState() == RuntimeNodeProxy.ONLINE || runTimeNodeProxy[i].getState() == RuntimeNodeProxy.ONLINE_SECURE;
                            break;
                        }
                    }
                }
                catch (RemoteManagerNotFoundException ex) {
                    // If the host can't be reached, an error dialog is shown and okToEdit stays
                    // false, so the dialog opens read-only instead of failing to load.
                    logger.debug("The Host is no longer available.", ex);
                    ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_no_longer_available"), ex);
                }
                catch (ResourceUnavailableException ex) {
                    // If the node status can't be fetched, the same applies: the user sees an
                    // error dialog and the dialog opens read-only.
                    logger.debug("Unable to retrieve node status", ex);
                    ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("node_status_error"), ex);
                }

            }
            else {
                // target product is not release 10 or greater. if the target product is the minimum supported
                // release, we allow the modification of the PROPERTIES dialog.
                if (nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease() && nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification()) {
                    // Editable only when the release equals the minimum supported release and the
                    // modification is at least the minimum's. For example, with a minimum of
                    // release 9 modification 2, release 9 modification 3 passes, while release 9
                    // modification 1 or release 8 does not.
                    okToEdit = true;
                }
                else {
                    okToEdit = false;
                }
            }
        }
        else {
            // Without a node instance neither check can run, so both editing and metrics
            // collection are switched off.
            okToEdit = false;
            metricsCheckBox.setEnabled(false);
        }

        // now, okToEdit is set and we can adjust the properties dialog mode accordingly
        PropertiesDialog pd = getPropertiesDialog();
        if (!okToEdit) {
            // Only the switch to read-only is made here. An editable result leaves the dialog in
            // whatever mode it already has.
            pd.setDialogToReadOnlyMode();
        }
    }

    @Override
    protected boolean allowResizing() {
        return false;
    }

    @Override
    protected Object loadObject(Proxy routeInfo) throws Exception {
        // Reads a fresh copy keyed by the proxy's product IID instead of reusing the proxy itself.
        return NetworkMRHelper.getProductInstanceDM(getRoutingID()).get(routeInfo.getProductIID());
    }

    @Override
    protected void resetFields() {
        // setObject calls equalsIgnoreCase on the product code, so the blank instance used to
        // clear the fields must return a non-null code.
        setObject(new ProductInstance());
    }

    @Override
    public void setObject(Object data) {
        productInstance = (ProductInstance) data; // keep reference for getObject

        // Fills every visible field from the instance. The check boxes take the stored escalation
        // and metrics flags, so an unchanged dialog writes the same flags back.
        nameDataLabel.setText(productInstance.getName());
        descriptionDataLabel.setText(productInstance.getDescription());
        attentionCheckBox.setSelected(productInstance.isEscalateAttention());
        warningCheckBox.setSelected(productInstance.isEscalateWarning());
        informationalCheckBox.setSelected(productInstance.isEscalateInformational());
        libraryDataLabel.setText(productInstance.getLocation());
        relmodDataLabel.setText(productInstance.getRelmod());
        metricsCheckBox.setSelected(productInstance.isCollectingMetrics());

        // If this is the USR product, there's no release level.
        if (productInstance.getProductCode().equalsIgnoreCase("USR")) {
            relmodLabel.setVisible(false);
            relmodDataLabel.setVisible(false);
            metricsLabel.setVisible(false);
            metricsCheckBox.setVisible(false);
        }
        else {
            // The metrics row is hidden only when the defaults say this product can't collect
            // metrics. A failed defaults lookup is only logged and leaves the row as it was.
            // Nothing here sets these rows visible again, so rows hidden for one product stay
            // hidden if the panel is reused.
            try {
                // Check the defaults to see if the selected product can collect metrics.
                ProductDefaults productDefaults = NetworkMRHelper.getProductDefaultsDM(getRoutingID()).getByProductCode(productInstance.getProductCode());
                if (!productDefaults.canCollectMetrics()) {
                    // No metrics support for this product. Don't show the check box.
                    metricsLabel.setVisible(false);
                    metricsCheckBox.setVisible(false);
                }
            }
            catch (ResourceUnavailableException e) {
                logger.debug("Not able to retrieve product metrics collection value.", e);
            }
            catch (DataException e) {
                logger.debug("Not able to retrieve product metrics collection value.", e);
            }
        }
    }

    @Override
    public Object getObject() {
        // Note: we are leaving the rest of the properties as initialized in setObject()
        productInstance.setEscalateAttention(attentionCheckBox.isSelected());
        productInstance.setEscalateWarning(warningCheckBox.isSelected());
        productInstance.setEscalateInformational(informationalCheckBox.isSelected());
        // Only the three escalation boxes and the metrics box are copied back, because the other
        // fields are shown in display-only labels.
        productInstance.setCollectMetrics(metricsCheckBox.isSelected());

        return productInstance;
    }

    @Override
    protected void saveObject(Object data) throws Exception {
        // If the access manager can't be found, the user is told the host is gone and the method
        // returns without saving and without throwing. Exceptions from saveAndNotify itself go to
        // the caller.
        ProductInstanceAM productInstanceAM = null;
        try {
            productInstanceAM = NetworkMRHelper.getProductInstanceAM(getRoutingID());
        }
        catch (RemoteManagerNotFoundException ex) {
            ThrowableDialog td = ThrowableDialog.create(2, this, rbh.getStdMsg("can_not_save"), rbh.getStdMsg("host_no_longer_available"), ex);
            td.showCentered();
            return;
        }
        productInstanceAM.saveAndNotify((ProductInstance) data);
    }

    private void jbInit() throws Exception {
        setMinimumSize(new Dimension(400, 220));

        // The panel is a two-column grid. Labels sit in column 0 with no weight, and values sit in
        // column 1 with all the horizontal weight. Rows 0 to 4 hold name, description, library,
        // release level and metrics, and row 5 holds the escalation panel across both columns.
        this.setLayout(thisLayout);
        escalationStatusesPanel.setLayout(gridBagLayout1);
        escalationStatusesPanel.setBorder(escalationStatusesBorder);

        // The three escalation boxes sit side by side in row 0 of their own titled panel, each
        // with equal horizontal weight, so they share the width evenly.
        escalationStatusesPanel.add(attentionCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationStatusesPanel.add(warningCheckBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationStatusesPanel.add(informationalCheckBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(nameDataLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        this.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(descriptionDataLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        this.add(libraryLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(libraryDataLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        this.add(relmodLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(relmodDataLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        this.add(metricsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(metricsCheckBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        // This is the only cell with vertical weight, so extra height goes to the escalation row.
        this.add(escalationStatusesPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        setHelpMapID(NETHelpManager.NET_PRODUCT_INST_PROPS);
    }
}
